/*
 * Builds the app's alert dialogs, dialog fragments and toasts, and skips every dialog when its
 * activity is finishing. Most two-button dialogs go through the private show, which sets a title
 * only when one is given and a second button only for a non-zero text id. show wraps each
 * View.OnClickListener through buttonListener. The say-hi and more-options dialogs build their own
 * AlertDialog and report the choice to SayHiListener.Callback or FeedActionListener. The coins and
 * flag sheets are DialogFragments shown on the activity's support fragment manager under a fixed
 * tag.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.IdListUtils;
import com.mingle.twine.coinsdialog.FlagOptionDialog;
import com.mingle.twine.coinsdialog.GetCoinsDialogFragment;
import com.mingle.twine.coinsdialog.SayHiListener;
import com.mingle.twine.conversation.FeedCallbacks;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

/**
 * The app's dialogs and toasts. A button's View.OnClickListener is given the button pressed.
 */
public class AlertHelper {

    /** A message with an OK button, which closes it and then runs onOk; nothing when the screen is gone. */
    public static void showAlert(Activity activity, String message, Runnable onOk) {
        // With a null or finishing activity nothing is shown, and onOk never runs.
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

    /** A question with Yes and No. */
    public static void showChoiceDialog(Activity activity, String title, String message, View.OnClickListener yes,
                                        View.OnClickListener no) {
        // The same buttons and labels as showConfirmDialog.
        show(activity, title, message, android.R.string.yes, yes, android.R.string.no, no);
    }

    /**
     * A single OK button that only closes the dialog: the null listener gives it no action, and 0
     * as the second text id leaves out the second button.
     */
    public static void showInfoDialog(Activity activity, CharSequence message) {
        show(activity, null, message, R.string.tw_ok, null, 0, null);
    }

    /** A choice to act (OK) or not (Cancel). */
    public static void showOptionDialog(Activity activity, String title, String message, View.OnClickListener ok,
                                        View.OnClickListener cancel) {
        // OK and Cancel come from the app's own strings, unlike the system Yes and No of the
        // choice and confirm dialogs.
        show(activity, title, message, R.string.tw_ok, ok, R.string.tw_cancel, cancel);
    }

    /** Asks to confirm an action (Yes) or not (No). */
    public static void showConfirmDialog(Activity activity, String title, String message, View.OnClickListener yes,
                                         View.OnClickListener no) {
        show(activity, title, message, android.R.string.yes, yes, android.R.string.no, no);
    }

    public static void showErrorDialog(Context context, String message, View.OnClickListener ok) {
        // Only an Activity can host the dialog, so for any other Context, such as the application
        // context, nothing is shown and ok is never called.
        if (context instanceof Activity) {
            show((Activity) context, null, message, R.string.tw_ok, ok, 0, null);
        }
    }

    /** Asks before saying hi to the user, which costs credits. */
    public static void showSayHiConfirm(Activity activity, FeedUser user, SayHiListener.Callback callback) {
        // Unlike show, there is no null check here, so activity must not be null.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.tw_say_hi_confirm, user.getName()))
                .setPositiveButton(R.string.tw_say_hi, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(R.string.tw_cancel, (dialog, which) -> callback.onDecline())
                .setOnCancelListener(dialog -> callback.onDecline())
                .show();
    }

    /** The user has too few credits for this (the cause, e.g. "say_hi"): offers to get coins. */
    public static void showLimitDialog(FragmentActivity activity, String cause) {
        if (!activity.isFinishing()) {
            // The tag joins the cause to a prefix, e.g. "limit_say_hi", to name the fragment in
            // the manager.
            GetCoinsDialogFragment.newInstance(cause).show(activity.getSupportFragmentManager(), "limit_" + cause);
        }
    }

    /** The flag sheet: the reason picked goes to the listener. */
    public static void showReportDialog(FragmentActivity activity, FlagOptionDialog.OptionListener listener) {
        if (!activity.isFinishing()) {
            FlagOptionDialog.newInstance(listener).show(activity.getSupportFragmentManager(), "flag_option");
        }
    }

    /** Report, and block or unblock (as the user is blocked or not), for the user. */
    public static void showMoreOptionsDialog(FragmentActivity activity, FeedUser user, FeedCallbacks.FeedActionListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        // Blocked only when a current user is known and their blocked ids contain this user's id;
        // with no current user the option reads Block.
        boolean blocked = currentUser != null && IdListUtils.contains(currentUser.getBlockedUserIds(), user.getId());
        // Report is at index 0 and block or unblock at index 1, which is the order the click
        // handler's which checks against.
        String[] options = {activity.getString(R.string.tw_report),
                activity.getString(blocked ? R.string.tw_unblock : R.string.tw_block)};
        new AlertDialog.Builder(activity)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        listener.onReportRequested();
                    } else {
                        // Both the Block and Unblock labels lead to showBlockDialog.
                        listener.showBlockDialog();
                    }
                })
                .show();
    }

    /** A toast at the bottom, yOffset pixels up and xOffset across. */
    public static void showToast(Activity activity, String message, int yOffset, int xOffset) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        // Offsets count from the bottom centre, so a yOffset of 100 lifts the toast 100 pixels
        // above its usual bottom place.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }

    private static void show(Activity activity, String title, CharSequence message, int positiveText,
                             View.OnClickListener positive, int negativeText, View.OnClickListener negative) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(positiveText, buttonListener(positive));
        // A null or empty title leaves the dialog with no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A text id of 0, as showInfoDialog and showErrorDialog pass, means there is no second
        // button.
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, buttonListener(negative));
        }
        builder.show();
    }

    private static DialogInterface.OnClickListener buttonListener(View.OnClickListener listener) {
        // The View the listener gets is the dialog's own button for which (positive or negative);
        // a null listener gives the button no action, so it only closes the dialog.
        return listener == null ? null : (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }
}
