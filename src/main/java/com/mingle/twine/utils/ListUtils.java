package com.mingle.twine.utils;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small list, comparison and threading helpers used across the app.
 */
public class ListUtils {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Runs the task on the app's single background thread, so tasks run in the order given. */
    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }
}
