package com.mingle.twine.coinsdialog;

import android.content.DialogInterface;

/**
 * The say-hi confirmation's buttons: the positive one confirms, the negative one (or cancelling
 * the dialog) declines.
 */
public class SayHiListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final Callback callback;

    public SayHiListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onConfirm();
        } else {
            callback.onDecline();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.onDecline();
    }

    public interface Callback {
        void onConfirm();

        void onDecline();
    }
}
