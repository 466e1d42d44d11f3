/*
 * Shows a screenshot how-to dialog that only closes through its close button. It uses the host
 * activity and medium style when attached, and the application context otherwise. The view is
 * inflated with view binding, and onViewCreated attaches a DebouncedClickListener that dismisses
 * it.
 */
package com.mingle.twine.coinsdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.DialogHowToTakeScreenshotBinding
import com.mingle.twine.utils.DebouncedClickListener

class ScreenshotHowToDialog : BaseDialogFragment() {

    private lateinit var binding: DialogHowToTakeScreenshotBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        // Without an activity the dialog is built on the application instance and gets no style.
        val dialog = if (activity != null) {
            Dialog(activity, R.style.MediumDialogFragmentStyle)
        } else {
            Dialog(TwineApplication.getInstance())
        }
        // Neither back nor an outside touch cancels it, which leaves btnClose as the way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is built with 300L and dismisses with state loss allowed, so a tap after
        // the state is saved does not throw.
        binding.btnClose.setOnClickListener(object : DebouncedClickListener(300L) {
            override fun onDebouncedClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onCreateDialogView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned here and read in onViewCreated, so this must run first.
        binding = DialogHowToTakeScreenshotBinding.inflate(inflater, container, false)
        return binding.root
    }
}
