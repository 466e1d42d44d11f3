package com.mingle.global.tokenhash;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Helpers for text fields.
 */
public class EditTextHelper {

    /** Readies the field for typing: focuses it and shows the keyboard. */
    public static void prepareEditText(Context context, EditText editText) {
        // The field is focused first because the keyboard attaches to the focused view.
        // SHOW_IMPLICIT lets the system hide it again.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the service is missing, only the focus is set.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
