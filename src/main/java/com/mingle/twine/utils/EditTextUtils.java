/*
 * Runs the inherited prepareEditText on an EditText, then moves its cursor after the last
 * character; for the text "hello" the selection becomes index 5.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.widget.EditText;

import com.mingle.global.tokenhash.EditTextHelper;

public class EditTextUtils extends EditTextHelper {

    public static void setCursorToEnd(Context context, EditText editText) {
        prepareEditText(context, editText);
        editText.setSelection(editText.getText().length());
    }
}
