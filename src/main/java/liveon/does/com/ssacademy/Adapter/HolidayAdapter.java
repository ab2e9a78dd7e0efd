/*
 * Shows holidays with title, description, start date and picture, and plays the up_from_bottom
 * animation on rows as they are bound. A picture is loaded from a fixed host prefix joined with
 * the item's pic path, or from a bundled placeholder when there is none. Tapping a card opens
 * HolidayDetailActivity with the holiday's fields as extras. lastPosition carries the last
 * animated position across binds, so only a bind at a different position animates.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import liveon.does.com.ssacademy.Activity.HolidayDetailActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.HolidayItem;

public final class HolidayAdapter extends RecyclerView.Adapter {
    Context context;
    HolidayItem currentHoliday;
    List<HolidayItem> holidays;
    /**
     * Starts at -1 so that the first bind, at position 0, counts as a change and animates.
     */
    int lastPosition = -1;
    /**
     * Holds only the row inflated most recently; each onCreateViewHolder call overwrites it.
     */
    View view;

    final class HolidayViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView date;
        public TextView disc;
        public ImageView pic;
        public TextView title;

        public HolidayViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.holiday_title);
            this.disc = (TextView) view.findViewById(R.id.holiday_disc);
            this.date = (TextView) view.findViewById(R.id.holiday_date);
            this.pic = (ImageView) view.findViewById(R.id.holiday_pic);
            this.cardView = (CardView) view.findViewById(R.id.holiday_cardview);
        }
    }

    public HolidayAdapter(Context context, List<HolidayItem> list) {
        this.context = context;
        this.holidays = list;
    }

    @Override
    public final int getItemCount() {
        return this.holidays.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.holiday_item_view, viewGroup, false);
        return new HolidayViewHolder(this.view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        Animation loadAnimation;
        HolidayViewHolder holidayViewHolder = (HolidayViewHolder) viewHolder;
        this.currentHoliday = this.holidays.get(i);
        holidayViewHolder.title.setText(this.currentHoliday.title);
        holidayViewHolder.disc.setText(this.currentHoliday.disc);
        holidayViewHolder.date.setText(this.currentHoliday.dateFrom);
        // Null, the literal text "null" and empty all count as having no picture. The null test
        // comes first, so equals is never called on null.
        if (this.currentHoliday.pic == null || this.currentHoliday.pic.equals("null") || this.currentHoliday.pic.equals("")) {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.images_not_ava)).into(holidayViewHolder.pic);
        } else {
            // pic is a path appended to a fixed host prefix, not a full URL.
            Glide.with(this.context).load("http://media-host.example/" + this.currentHoliday.pic).into(holidayViewHolder.pic);
        }
        holidayViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HolidayAdapter.this.context, HolidayDetailActivity.class);
                // The key is spelled "holidat_pic", and the detail activity must read the same
                // spelling.
                intent.putExtra("holidat_pic", HolidayAdapter.this.holidays.get(i).pic);
                intent.putExtra("date_from", HolidayAdapter.this.holidays.get(i).dateFrom);
                intent.putExtra("date_to", HolidayAdapter.this.holidays.get(i).dateTo);
                intent.putExtra("holiday_disc", HolidayAdapter.this.holidays.get(i).disc);
                intent.putExtra("total_holiday", HolidayAdapter.this.holidays.get(i).totalHoliday);
                intent.putExtra("holiday_title", HolidayAdapter.this.holidays.get(i).title);
                view.getContext().startActivity(intent);
            }
        });
        // Animate rows whenever the bound position changes, in either scroll direction
        if (i > this.lastPosition) {
            loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.up_from_bottom);
            holidayViewHolder.itemView.startAnimation(loadAnimation);
            this.lastPosition = i;
        }
        // After the first test sets lastPosition to i, this test is false, so a single bind never
        // starts the animation twice.
        if (i < this.lastPosition) {
            loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.up_from_bottom);
            holidayViewHolder.itemView.startAnimation(loadAnimation);
            this.lastPosition = i;
        }
    }
}
