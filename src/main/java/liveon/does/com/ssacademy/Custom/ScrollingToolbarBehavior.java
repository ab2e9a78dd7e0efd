/*
 * CoordinatorLayout behavior that moves a Toolbar child whenever a sibling AppBarLayout moves,
 * setting the toolbar's translation to the negative of the app bar's y.
 */
package liveon.does.com.ssacademy.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingToolbarBehavior extends CoordinatorLayout.Behavior {

    public ScrollingToolbarBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        // The cast assumes the view this behavior is attached to is a Toolbar.
        final Toolbar toolbar = (Toolbar) child;
        if (dependency instanceof AppBarLayout) {
            final int distToScroll = toolbar.getHeight();
            final int scrollRange = toolbar.getHeight();
            final float currentOffset = dependency.getY();
            // Both factors equal the toolbar height, so they cancel: with a height of 56 and a y
            // of -28, the translation is -56 × (-0.5) = 28.
            toolbar.setTranslationY(-distToScroll * (currentOffset / scrollRange));
        }
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
