/*
 * A ViewPager that ignores swipe gestures until setPagingEnabled(true) is called. While paging is
 * disabled, both touch handlers return false without passing the event to ViewPager, so swipes
 * never move pages. setCurrentItem can still change the page from code.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Off by default, so a freshly inflated pager cannot be swiped.
     */
    private boolean pagingEnabled=false;


    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(this.pagingEnabled){

            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.pagingEnabled){

            return super.onTouchEvent(event);
        }

        return false;
    }


    public void setPagingEnabled(boolean enabled){
        this.pagingEnabled = enabled;
    }

}
