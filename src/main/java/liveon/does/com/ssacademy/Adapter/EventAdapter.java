/*
 * Shows a paged list of events, with a trailing loading row, and asks for more as the user scrolls
 * near the end. A null entry in the shared list marks the loading row: getItemViewType maps it to
 * type 1 and onCreateViewHolder gives it the item_loading layout, while real entries get type 0
 * and event_view_item. The scroll listener set up in the constructor calls loadMoreListener and
 * then sets loading, which blocks further requests until the owner clears it after adding items.
 * Tapping an event's picture or card opens EventDetailActivity with its fields as extras.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import liveon.does.com.ssacademy.Activity.EventDetailActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.listeners.OnLoadMoreListener;
import liveon.does.com.ssacademy.model.EventItem;

public final class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These match the literal 0 and 1 that getItemViewType returns and onCreateViewHolder tests.
     * Those methods use the literals, so changing a value here means changing them too.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    Context context;
    /**
     * Holds only the event most recently bound. Each bind overwrites it, and the click handlers do
     * not use it.
     */
    EventItem currentEvent;
    List<EventItem> events;
    /**
     * Both are refreshed from the layout manager on every scroll callback before the threshold
     * check.
     */
    int lastVisiblePosition;
    int totalItemCount;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Public so the owner can clear it. Nothing in this class ever sets it back to false.
     */
    public boolean loading;
    /**
     * How close to the end, in items, the last visible row may be before more are requested.
     */
    int visibleThreshold = 5;

    final class EventViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView count;
        public TextView dateDay;
        public TextView dateMonth;
        public ImageView eventPic;
        public ImageView readMore;
        public TextView title;

        public EventViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.count = (TextView) view.findViewById(R.id.count);
            this.eventPic = (ImageView) view.findViewById(R.id.event_pic);
            this.readMore = (ImageView) view.findViewById(R.id.read_more);
            this.dateDay = (TextView) view.findViewById(R.id.date_day);
            this.dateMonth = (TextView) view.findViewById(R.id.date_month);
            this.cardView = (CardView) view.findViewById(R.id.card_view_2);
        }
    }

    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    // A null entry stands for the loading row
    @Override
    public final int getItemViewType(int i) {
        return this.events.get(i) == null ? 1 : 0;
    }

    public EventAdapter(RecyclerView recyclerView, List<EventItem> list, Context context) {
        this.events = list;
        this.context = context;
        // The RecyclerView must already have a LinearLayoutManager set; any other manager type
        // fails this cast.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Asks the listener for more events once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                EventAdapter eventAdapter = EventAdapter.this;
                eventAdapter.totalItemCount = linearLayoutManager.getItemCount();
                eventAdapter = EventAdapter.this;
                eventAdapter.lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // More is requested when totalItemCount is within visibleThreshold of
                // lastVisiblePosition. For example, with 20 items and the last visible position 15,
                // 20 <= 20 triggers.
                if (!EventAdapter.this.loading && EventAdapter.this.totalItemCount <= EventAdapter.this.lastVisiblePosition + EventAdapter.this.visibleThreshold) {
                    if (EventAdapter.this.loadMoreListener != null) {
                        EventAdapter.this.loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so with no listener present no
                    // later scroll reaches the request either, until loading is cleared.
                    EventAdapter.this.loading = true;
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return this.events == null ? 0 : this.events.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new EventViewHolder(LayoutInflater.from(this.context).inflate(R.layout.event_view_item, viewGroup, false));
        }
        // getItemViewType only produces 0 or 1, so the null branch is never reached.
        return i == 1 ? new LoadingViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_loading, viewGroup, false)) : null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof EventViewHolder) {
            // Only non-null entries get an EventViewHolder, so currentEvent is non-null here.
            this.currentEvent = this.events.get(i);
            EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
            eventViewHolder.title.setText(this.currentEvent.title);
            eventViewHolder.count.setText(this.currentEvent.disc);
            eventViewHolder.dateDay.setText(this.currentEvent.dateDay);
            eventViewHolder.dateMonth.setText(this.currentEvent.dateMonth);
            // pic must not be null. An empty pic skips the load, and the image view is not cleared
            // here.
            if (!this.currentEvent.pic.equalsIgnoreCase("")) {
                Glide.with(this.context).load(this.currentEvent.pic).into(eventViewHolder.eventPic);
            }
            // The handler reads the list at the bound index when tapped, so it opens whatever
            // entry sits at that index at click time.
            eventViewHolder.eventPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(EventAdapter.this.context, EventDetailActivity.class);
                    intent.putExtra("pic", EventAdapter.this.events.get(i).pic);
                    intent.putExtra("date_day", EventAdapter.this.events.get(i).dateDay);
                    intent.putExtra("date_month", EventAdapter.this.events.get(i).dateMonth);
                    intent.putExtra("title", EventAdapter.this.events.get(i).title);
                    intent.putExtra("disc", EventAdapter.this.events.get(i).disc);
                    intent.putExtra("imgArray", EventAdapter.this.events.get(i).images);
                    view.getContext().startActivity(intent);
                }
            });
            // Sends the same extras under the same keys as the picture handler;
            // EventDetailActivity reads these keys, so both handlers must change together.
            eventViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(EventAdapter.this.context, EventDetailActivity.class);
                    intent.putExtra("pic", EventAdapter.this.events.get(i).pic);
                    intent.putExtra("date_day", EventAdapter.this.events.get(i).dateDay);
                    intent.putExtra("date_month", EventAdapter.this.events.get(i).dateMonth);
                    intent.putExtra("title", EventAdapter.this.events.get(i).title);
                    intent.putExtra("disc", EventAdapter.this.events.get(i).disc);
                    intent.putExtra("imgArray", EventAdapter.this.events.get(i).images);
                    view.getContext().startActivity(intent);
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }
}
