package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mingle.twine.TwineApplication;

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

    /**
     * Reloads the app's screens, e.g. so that they show a newly applied language. With
     * onlyCurrentScreen the screen in front is recreated; without it every screen is closed and the
     * launcher screen starts again in a new task.
     */
    public static void reload(boolean onlyCurrentScreen) {
        TwineApplication application = TwineApplication.getInstance();
        Context current = application.getCurrentContext();
        if (onlyCurrentScreen && current instanceof Activity) {
            ((Activity) current).recreate();
            return;
        }
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }
}
