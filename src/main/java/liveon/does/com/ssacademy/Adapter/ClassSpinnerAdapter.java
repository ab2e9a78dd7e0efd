/*
 * Binds a list of Event sessions to spinner rows, showing each eventTitle in a text view, and
 * reuses row views through a holder kept in the view's tag.
 */
package liveon.does.com.ssacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Event;

public final class ClassSpinnerAdapter extends BaseAdapter {

	/**
	 * Caches the label lookup so that recycled rows skip findViewById.
	 */
	final static class SpinnerViewHolder {

		TextView label;
        
    }
	
	private Context context;
	/**
	 * Set on each getView call to the row being bound, so it means nothing between calls.
	 */
	private Event currentSession;
	private ArrayList<Event> sessions;
	LayoutInflater inflater;
	
	public ClassSpinnerAdapter(Activity context, ArrayList<Event> sessions) {
		this.context = context;
		this.sessions = sessions;

		inflater = LayoutInflater.from(this.context);

	}

    @Override
    public final int getCount() {
        return sessions.size();
    }

    @Override
    public final Object getItem(int pos) {
        return sessions.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        return sessions.indexOf(pos);
    }
          
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        SpinnerViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is attached with setTag; otherwise the holder is read back from the tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.leave_spinner, null);

            holder = new SpinnerViewHolder();

            holder.label = (TextView) convertView
                    .findViewById(R.id.class_text);

            convertView.setTag(holder);
            
        } else 
        {
            holder = (SpinnerViewHolder) convertView.getTag();
        }
        
        // Any exception while binding is swallowed, so an out-of-range position leaves the row
        // with its inflated or earlier text.
        try {

            currentSession = sessions.get(position);
            holder.label.setText(currentSession.eventTitle);

        } catch (NullPointerException e) {
        } catch (Exception e) {
        }

        return convertView;
    }


}
