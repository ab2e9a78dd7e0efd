/*
 * Feeds an adapter-based list or grid with gallery categories stored as Timetable entries. subject
 * is the image source, period is the shown name and is also passed on as "gal_name", and weekday
 * is passed on as "gallery_id". getView inflates gallery_category_row only when no view is offered
 * for reuse, and stores the holder in the view's tag so reused views skip the lookups. Tapping a
 * card opens DetailGalleryActivity with those two extras.
 */
package liveon.does.com.ssacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import liveon.does.com.ssacademy.Activity.DetailGalleryActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Timetable;

public final class GalleryCategoryAdapter extends BaseAdapter {
    private ArrayList<Timetable> categories;
    private Context context;
    LayoutInflater inflater;
    /**
     * Overwritten on every getView call; it holds only the row bound most recently.
     */
    private Timetable currentCategory;

    static final class GalleryViewHolder {
        CardView cardView;
        ImageView image;
        TextView nameText;

        private GalleryViewHolder() {
        }
    }

    public GalleryCategoryAdapter(Activity activity, ArrayList<Timetable> categories) {
        this.context = activity;
        this.categories = categories;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return this.categories.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.categories.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // indexOf returns the first equal entry, so duplicate entries share the id of the earliest
        // one. For distinct entries, the id equals the position.
        return this.categories.indexOf(getItem(i));
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        GalleryViewHolder galleryViewHolder;
        if (view == null) {
            // Gets an inflater from the system service instead of using the inflater field; both
            // come from the same context.
            layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            galleryViewHolder = new GalleryViewHolder();
            // With a null parent, the row root's layout parameters are not resolved against the
            // list.
            view = layoutInflater.inflate(R.layout.gallery_category_row, null);
            galleryViewHolder.image = (ImageView) view.findViewById(R.id.itemIv);
            galleryViewHolder.nameText = (TextView) view.findViewById(R.id.itemNameTv);
            galleryViewHolder.cardView = (CardView) view.findViewById(R.id.categoryCv);
            view.setTag(galleryViewHolder);
        } else {
            // Every view this adapter builds gets a GalleryViewHolder tag, so a reused view always
            // has one.
            galleryViewHolder = (GalleryViewHolder) view.getTag();
        }
        try {
            this.currentCategory = this.categories.get(i);
            Glide.with(this.context).load(this.currentCategory.subject).into(galleryViewHolder.image);
            galleryViewHolder.nameText.setText(this.currentCategory.period);
            // The listener is replaced on every getView call, so a reused card always opens the
            // category at its current position i.
            galleryViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(GalleryCategoryAdapter.this.context, DetailGalleryActivity.class);
                    // The list is read again when tapped, so the extras come from whatever entry
                    // is at i at that moment.
                    intent.putExtra("gallery_id", GalleryCategoryAdapter.this.categories.get(i).weekday);
                    intent.putExtra("gal_name", GalleryCategoryAdapter.this.categories.get(i).period);
                    view.getContext().startActivity(intent);
                }
            });
        } catch (Exception e) {
        }
        return view;
    }
}
