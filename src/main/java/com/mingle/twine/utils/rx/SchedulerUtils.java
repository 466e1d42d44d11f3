package com.mingle.twine.utils.rx;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Scheduler pairs for Rx chains.
 */
public class SchedulerUtils {

    /** Does the work on the background scheduler and delivers the result on the main thread. */
    public static <T> SingleTransformer<T, T> ioToMain() {
        // subscribeOn moves the upstream work off the main thread. observeOn comes after it, so
        // everything downstream, the subscriber included, runs on the main thread.
        return upstream -> upstream.subscribeOn(BackgroundScheduler.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
