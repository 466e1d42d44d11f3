package com.mingle.twine.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: pages are stacked vertically and a vertical drag (the touch
 * coordinates swapped for the pager's horizontal logic) turns them.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transformer cancels the pager's horizontal slide, and the pages move vertically
        // instead.
        setPageTransformer(true, new VerticalPageTransformer());
        // Turns off the edge glow, which would show on the horizontal edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Listens to page changes of this pager. */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces every listener, including ones added with addOnPageChangeListener. A null
        // listener just clears them.
        clearOnPageChangeListeners();
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    /**
     * Shows the page. velocity and always are not used (the app passes always false): a smooth
     * scroll takes the pager's own pace.
     */
    public void setCurrentItem(int item, boolean smoothScroll, int velocity, boolean always) {
        setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The pager sees swapped coordinates.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Swaps again to restore the event, since the same event goes on to the children. Two
        // swaps return the original: on 1080x1920, y 960 becomes x 540, and x 540 becomes y 960
        // again.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    /** Swaps the event's x and y, scaled to the other side's length. */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0, so the event is left as it is rather than divided by zero.
        if (width > 0 && height > 0) {
            float newX = (event.getY() / height) * width;
            float newY = (event.getX() / width) * height;
            event.setLocation(newX, newY);
        }
        return event;
    }

    /** The page listener of the vertical pager. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /** Undoes the horizontal slide and slides the pages vertically instead. */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // Pages more than one page away are hidden.
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                // Cancels the pager's own horizontal offset.
                page.setTranslationX(page.getWidth() * -position);
                // At position -1 the page sits one height above, and at 1 one height below.
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
