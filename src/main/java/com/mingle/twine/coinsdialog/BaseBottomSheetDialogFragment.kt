/*
 * onCreateView hands its three arguments straight to onCreateSheetView, so each sheet only builds
 * its content. The sheet's dialog and behaviour come from BottomSheetDialogFragment.
 */
package com.mingle.twine.coinsdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the app's bottom sheets: the sheet's content view comes from [onCreateSheetView].
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateSheetView(inflater, container, savedInstanceState)
    }

    abstract fun onCreateSheetView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
}
