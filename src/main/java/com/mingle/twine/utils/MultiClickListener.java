package com.mingle.twine.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click of a quick series: clicks within half a second of the
 * last taken one are ignored.
 */
public abstract class MultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime;
    private boolean clicked;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        clicked = true;
        lastClickTime = now;
        onMultiClick(v);
    }
}
