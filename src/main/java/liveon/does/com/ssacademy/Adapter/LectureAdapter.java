/*
 * Feeds a RecyclerView of lessons page by page: each entry is a LectureItem row, or a progress row
 * when the entry is null. The constructor attaches a scroll listener that calls
 * loadMoreListener.onLoadMore near the end of the list and then sets loading to true. The owner
 * must append the new items, remove its null row, notify the adapter and set loading back to false
 * before another page can be asked for. getItemViewType picks the row type from whether the entry
 * is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the texts,
 * the picture and the tap handler.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import liveon.does.com.ssacademy.Activity.WebviewActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.listeners.OnLoadMoreListener;
import liveon.does.com.ssacademy.model.LectureItem;

/**
 * Paged list of lessons. A null entry in the list stands for the loading row, so callers add a null
 * while fetching and remove it when done.
 */
public final class LectureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; onCreateViewHolder builds
     * a loading row for any value other than TYPE_ITEM.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    Context context;
    ArrayList<LectureItem> items;
    /**
     * Public so the owner can set it after construction. While it is null, a scroll near the end
     * still sets loading to true, so no page is asked for until the owner clears loading.
     */
    public OnLoadMoreListener loadMoreListener;
    public boolean loading;
    /**
     * How many rows before the end the last visible row may be before more are requested.
     */
    static final int VISIBLE_THRESHOLD = 5;

    /**
     * Holds the five views of a lesson row, looked up once per inflated row.
     */
    final class LectureViewHolder extends RecyclerView.ViewHolder {
        public TextView lessonName;
        public TextView subjectName;
        public TextView assignDate;
        public TextView description;
        public ImageView lessonPic;

        public LectureViewHolder(View view) {
            super(view);
            this.lessonPic = view.findViewById(R.id.lesson_pic);
            this.lessonName = view.findViewById(R.id.lesson_name);
            this.subjectName = view.findViewById(R.id.subject_name);
            this.assignDate = view.findViewById(R.id.assign_date);
            this.description = view.findViewById(R.id.description);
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
        // Reads the list directly, so it needs items to be non-null. RecyclerView asks only for
        // positions below getItemCount, and getItemCount is 0 for a null list, so a null list
        // never reaches this call.
        return this.items.get(i) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    public LectureAdapter(RecyclerView recyclerView, ArrayList<LectureItem> list, Context context) {
        this.items = list;
        this.context = context;
        // The RecyclerView must already have a LinearLayoutManager (LectureFragment sets a
        // GridLayoutManager, which is one).
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Asks the listener for more lessons once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 20 rows and row 15 the last visible, 20 <= 15 + 5 holds and
                // a page is requested; with row 14 the last visible, 20 <= 19 fails and nothing
                // happens.
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The check runs on every scroll callback, so the loading flag is the only thing
                // that keeps one approach to the end from requesting the same page many times.
                if (!LectureAdapter.this.loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    if (LectureAdapter.this.loadMoreListener != null) {
                        LectureAdapter.this.loadMoreListener.onLoadMore();
                    }
                    // Whoever loads must reset loading to false, or no further request is made.
                    LectureAdapter.this.loading = true;
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        // Tolerates a null list by reporting no rows; every other method assumes items is set.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any type other than TYPE_ITEM falls through to a loading row.
        if (i == TYPE_ITEM) {
            return new LectureViewHolder(LayoutInflater.from(this.context).inflate(R.layout.lecture_view_item, viewGroup, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_loading, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof LectureViewHolder) {
            // Final so the click listener below uses the item bound now. Rebinding a recycled row
            // installs a new listener for its new item.
            final LectureItem currentItem = this.items.get(i);
            LectureViewHolder lectureViewHolder = (LectureViewHolder) viewHolder;
            lectureViewHolder.lessonName.setText(currentItem.lessonName);
            lectureViewHolder.subjectName.setText(currentItem.subjectName);
            lectureViewHolder.assignDate.setText(currentItem.assignDate);
            lectureViewHolder.description.setText(currentItem.description);
            // Expects image to be non-null. An empty string clears the view so that a recycled row
            // does not keep the previous lesson's picture.
            if (currentItem.image.equalsIgnoreCase("")) {
                Glide.with(this.context).clear(lectureViewHolder.lessonPic);
            } else {
                Glide.with(this.context).load(currentItem.image).into(lectureViewHolder.lessonPic);
            }
            // A tap plays the lesson's video in the web view; a lesson without a link has none.
            lectureViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Expects youtubeLink to be non-null. An empty link shows a toast and opens
                    // nothing.
                    if (currentItem.youtubeLink.equalsIgnoreCase("")) {
                        Toast.makeText(LectureAdapter.this.context, "Not Available", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The link goes into the Intent as the "url" extra, and the activity is
                    // started from the tapped view's context.
                    Intent intent = new Intent(LectureAdapter.this.context, WebviewActivity.class);
                    intent.putExtra("url", currentItem.youtubeLink);
                    view.getContext().startActivity(intent);
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }
}
