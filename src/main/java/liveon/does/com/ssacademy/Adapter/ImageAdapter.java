/*
 * Shows one remote image per URL, with cells meant for a Gallery. Each getView builds a new 200 by
 * 200 ImageView that stretches its image to fit, and asks Glide to load the URL into it.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageAdapter extends BaseAdapter {
    private Context context;
    private String[] imageUrls;

    public ImageAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // One cell per URL; getItem and getItemId simply echo the position.
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call creates a fresh view and starts a fresh Glide
        // load.
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(imageUrls[position]).into(imageView);
        imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

}
