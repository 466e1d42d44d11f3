package com.mingle.twine.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within the given time of the last one it took.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private final long minimumIntervalMillis;
    private long lastClickTime;
    /**
     * False until the first click, so the first click always goes through, however small
     * elapsedRealtime still is.
     */
    private boolean clicked;

    public DebouncedClickListener(long minimumIntervalMillis) {
        this.minimumIntervalMillis = minimumIntervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime rather than the wall clock, so changing the phone's time can't block
        // clicks or let them through.
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < minimumIntervalMillis) {
            return;
        }
        clicked = true;
        // Only taken clicks restart the window; ignored clicks don't extend it.
        lastClickTime = now;
        onDebouncedClick(v);
    }
}
