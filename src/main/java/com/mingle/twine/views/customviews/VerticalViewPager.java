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
    /** The listener told of a page re-selected with setCurrentItem(..., always). */
    private OnPageChangeListener pageChangeListener;

    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Listens to page changes of this pager. */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        clearOnPageChangeListeners();
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    /**
     * Shows the page. velocity is not used: a smooth scroll takes the pager's own pace. With
     * always, the listener is told of the page even when it is the one shown already.
     */
    public void setCurrentItem(int item, boolean smoothScroll, int velocity, boolean always) {
        boolean same = item == getCurrentItem();
        setCurrentItem(item, smoothScroll);
        if (always && same) {
            dispatchPageSelected(item);
        }
    }

    @Override
    public void addOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        if (listener instanceof OnPageChangeListener) {
            pageChangeListener = (OnPageChangeListener) listener;
        }
    }

    @Override
    public void clearOnPageChangeListeners() {
        super.clearOnPageChangeListeners();
        pageChangeListener = null;
    }

    private void dispatchPageSelected(int item) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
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
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
