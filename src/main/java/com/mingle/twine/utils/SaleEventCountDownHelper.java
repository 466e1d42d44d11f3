package com.mingle.twine.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

/**
 * Counts down to a sale's end date in a text view, once a second, with the given format (one %s
 * for the time left), and tells the listener when the end date is reached. An end date that is
 * missing, unparsable or past counts as reached at once.
 */
public class SaleEventCountDownHelper {
    private final WeakReference<Context> context;
    private final String endDate;
    private final Listener listener;
    private final TextView textView;
    private final String format;
    private CountDownTimer timer;

    public SaleEventCountDownHelper(WeakReference<Context> context, String endDate, Listener listener, TextView textView, String format) {
        this.context = context;
        this.endDate = endDate;
        this.listener = listener;
        this.textView = textView;
        this.format = format;
    }

    public void start() {
        Date end = DateUtils.parseDate(endDate);
        long millisLeft = end == null ? 0 : end.getTime() - System.currentTimeMillis();
        if (millisLeft <= 0) {
            // Told after the caller's setup has finished, as a finished countdown would be
            new Handler(Looper.getMainLooper()).post(listener::onCountdownFinished);
            return;
        }
        // CountDownTimer calls back on the thread that created it, which needs a Looper; the text
        // view needs that thread to be the main one.
        timer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the last second still shows 00:00:01
                long seconds = (millisUntilFinished + 999) / 1000;
                // With the rounding above, e.g. 1500 ms left shows 00:00:02.
                textView.setText(String.format(Locale.US, format, DateUtils.formatDuration(context.get(), seconds)));
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so a stop() or a new start() from the listener
                // finds no stale timer.
                timer = null;
                listener.onCountdownFinished();
            }
        }.start();
    }

    public void stop() {
        // Cancelling stops both ticks and onFinish, so the listener isn't told. The immediate post
        // from start() for a past end date is not withdrawn by stop().
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface Listener {
        void onCountdownFinished();
    }
}
