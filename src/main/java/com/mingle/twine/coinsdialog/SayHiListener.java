package com.mingle.twine.coinsdialog;

/**
 * The say-hi confirmation's answer (see AlertHelper.showSayHiConfirm).
 */
public class SayHiListener {

    /**
     * Both answers must be implemented, so a caller always learns of a decline.
     */
    public interface Callback {
        /** The say-hi button was pressed. */
        void onConfirm();

        /** Cancel was pressed, or the dialog cancelled. */
        void onDecline();
    }
}
