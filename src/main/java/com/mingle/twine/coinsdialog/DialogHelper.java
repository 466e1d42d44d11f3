package com.mingle.twine.coinsdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;

/**
 * Messages shown over whatever screen is in front.
 */
public class DialogHelper {

    /** Shows the message with its icon over the screen in front (a toast when no screen is). */
    public static void showMessage(String message, @DrawableRes int icon, DialogInterface.OnClickListener listener) {
        Context context = TwineApplication.getInstance().getCurrentContext();
        // A dialog needs an activity that is not finishing. In every other case, including a
        // non-activity context, a toast shows the message without the icon or listener.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setIcon(icon)
                    .setMessage(message)
                    .setPositiveButton(R.string.tw_ok, listener)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
