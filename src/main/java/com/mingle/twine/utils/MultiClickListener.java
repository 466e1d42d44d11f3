package com.mingle.twine.utils;

import android.view.View;

/**
 * A click listener that takes one click of a quick series: clicks within half a second of the
 * last taken one are ignored.
 */
public abstract class MultiClickListener extends DebouncedClickListener {

    public MultiClickListener() {
        // Fixed at 500 ms; for another interval, extend DebouncedClickListener directly.
        super(500);
    }

    public abstract void onMultiClick(View v);

    @Override
    public void onDebouncedClick(View v) {
        onMultiClick(v);
    }
}
