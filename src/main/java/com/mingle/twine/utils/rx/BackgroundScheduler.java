package com.mingle.twine.utils.rx;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The scheduler for the app's background work.
 */
public class BackgroundScheduler {

    /**
     * All background work takes its scheduler from here, so changing this one line moves all of
     * it.
     */
    public static Scheduler io() {
        return Schedulers.io();
    }
}
