package com.mingle.twine.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.innovate.BlackPeopleMingle.R;

/**
 * Alerts shown over a screen.
 */
public class AlertHelper {

    /** A message with an OK button, which closes it and then runs onOk; nothing when the screen is gone. */
    public static void showAlert(Activity activity, String message, Runnable onOk) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.tw_ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .show();
    }
}
