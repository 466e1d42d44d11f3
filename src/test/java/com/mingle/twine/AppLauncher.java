/*
 * Opens one screen of the app under Robolectric and reports what is on it. It signs in from a file
 * when one is given, then builds either the launcher intent or the named activity with typed
 * extras. It runs the main looper for the wait time, prints every visible text in the view tree,
 * and saves the window as a PNG.
 */
package com.mingle.twine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would (not part of the test suite; see README): the launcher
 * activity, or -Dlaunch.activity=CLASS with -Dlaunch.extras="key=value;key=int:5;key=bool:true",
 * for a phone signed in as -Dlaunch.user=FILE (the user's API JSON with its auth_token). It lets the
 * screen load for -Dlaunch.wait ms, prints the texts on screen and writes -Dlaunch.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String userFile = System.getProperty("launch.user");
        // Without launch.user the screen opens with whatever sign-in state the app has.
        if (userFile != null) {
            StandIn.signIn(Files.readString(Path.of(userFile)));
        }
        String activityName = System.getProperty("launch.activity");
        Intent intent = activityName == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityName);
        String extras = System.getProperty("launch.extras", "");
        // Pairs are split on ';' and empty ones skipped, so a trailing ';' is harmless.
        // "tab=int:2;from=push;new=bool:true" gives int 2, the string "push" and boolean true.
        for (String pair : extras.split(";")) {
            if (pair.isEmpty()) continue;
            // Each pair must contain '=': without one, indexOf is -1 and substring throws. The
            // value is everything after the first '=', so it may contain '=' itself.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The wait defaults to 3000 ms. The looper is idled every 20 ms so work the screen posts
        // during that time runs.
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        // Bitmap.createBitmap rejects a width or height of zero, so a view that was never laid out
        // still gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("launch.screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // A hidden view and its whole subtree are skipped. Visible texts print depth-first in
        // child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
