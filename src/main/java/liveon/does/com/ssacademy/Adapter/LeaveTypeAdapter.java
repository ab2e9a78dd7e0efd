/*
 * Supplies the rows of a leave-type spinner from a list of Fee objects, inflating leave_spinner
 * for each row and showing the item's amount. getView reuses a recycled row through the
 * SpinnerViewHolder kept in the row's tag, so findViewById runs only when a row is first inflated.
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
import liveon.does.com.ssacademy.model.Fee;

/**
 * Spinner adapter for the leave types. Fee is reused as the holder: amount is the leave type name
 * shown in the row, term its id.
 */
public final class LeaveTypeAdapter extends BaseAdapter {

    /**
     * Cached reference to the row's text view, stored with setTag so a recycled row skips the view
     * lookup.
     */
    static final class SpinnerViewHolder {
        TextView label;
    }

    private Context context;
    /**
     * Kept by reference and not copied, so the caller's later changes show only after a notify
     * call on this adapter.
     */
    private ArrayList<Fee> leaveTypes;

    public LeaveTypeAdapter(Activity activity, ArrayList<Fee> leaveTypes) {
        this.context = activity;
        this.leaveTypes = leaveTypes;
    }

    @Override
    public final int getCount() {
        return leaveTypes.size();
    }

    @Override
    public final Object getItem(int pos) {
        return leaveTypes.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return pos;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leave_spinner, parent, false);
            holder = new SpinnerViewHolder();
            holder.label = convertView.findViewById(R.id.class_text);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }
        // Only amount is displayed; term stays on the Fee returned by getItem.
        holder.label.setText(leaveTypes.get(position).amount);
        return convertView;
    }
}
