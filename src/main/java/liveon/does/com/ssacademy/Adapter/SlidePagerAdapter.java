/*
 * Pages through a list of image URLs, inflating a slide layout for each page and loading that
 * page's URL into it with Glide. instantiateItem adds the page view to the container and returns
 * the same view as the page key. isViewFromObject matches pages by equality with that key, and
 * destroyItem removes the key view from the container, so all three must agree on it.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import liveon.does.com.ssacademy.R;

public final class SlidePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> images;
    private LayoutInflater inflater;

    public SlidePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.images = imageUrls;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.slide, viewGroup, false);
        Glide.with(this.context).load(this.images.get(i)).into((ImageView) inflate.findViewById(R.id.image));
        // A PagerAdapter must add its page view to the container itself; the pager does not do it.
        viewGroup.addView(inflate, 0);
        return inflate;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public final int getCount() {
        // One page per URL, so an empty list gives no pages.
        return this.images.size();
    }
}
