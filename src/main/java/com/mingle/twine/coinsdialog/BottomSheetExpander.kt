/*
 * Forces a bottom sheet dialog to open fully expanded when it is shown. Used as the show listener,
 * it finds the sheet's container view and sets its behavior state to expanded.
 */
package com.mingle.twine.coinsdialog

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.innovate.BlackPeopleMingle.R

internal object BottomSheetExpander : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // Any dialog that is not a BottomSheetDialog becomes null here, so the call does nothing;
        // it also does nothing if the design_bottom_sheet view is not found.
        when (dialog) {
            is BottomSheetDialog -> dialog
            else -> {
                null
            }
        }?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheetView ->
            BottomSheetBehavior.from(bottomSheetView).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
