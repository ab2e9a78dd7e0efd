/*
 * Supplies Attendance entries to a spinner-style widget, showing each entry's day field as the
 * label of a session_spinner row. getView builds the row and its holder only when no view is
 * offered for reuse, and keeps the holder in the view's tag. getCount and getView both write to
 * the error log on every call.
 */
package liveon.does.com.ssacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Attendance;

public final class SessionSpinnerAdapter extends BaseAdapter {
    /**
     * Overwritten on every getView call; it holds only the row bound most recently.
     */
    private Attendance currentType;
    private Context context;
    private ArrayList<Attendance> items;
    LayoutInflater inflater;

    static final class SpinnerViewHolder {
        TextView label;

        private SpinnerViewHolder() {
        }
    }

    public SessionSpinnerAdapter(Activity activity, ArrayList<Attendance> items) {
        this.context = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        Log.e("sam count", String.valueOf(this.items.size()));
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // indexOf returns the first equal entry, so duplicate entries share the earliest index.
        // For distinct entries, the id equals the position.
        return this.items.indexOf(getItem(i));
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        SpinnerViewHolder spinnerViewHolder;
        Log.e("sam", "aaaaaaa");
        if (view == null) {
            layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            spinnerViewHolder = new SpinnerViewHolder();
            // With a null parent, the row root's layout parameters are not resolved against the
            // spinner.
            view = layoutInflater.inflate(R.layout.session_spinner, null);
            spinnerViewHolder.label = (TextView) view.findViewById(R.id.class_text);
            view.setTag(spinnerViewHolder);
        } else {
            // Every view built here is tagged with a SpinnerViewHolder, so a reused one always has
            // a holder.
            spinnerViewHolder = (SpinnerViewHolder) view.getTag();
        }
        try {
            this.currentType = this.items.get(i);
            spinnerViewHolder.label.setText(this.currentType.day);
        } catch (Exception e) {
        }
        return view;
    }
}
