/*
 * Shows a dialog with one OK button and tells an optional listener when the user confirms. The
 * dialog uses the host activity and its style when attached, and the application context
 * otherwise. The view comes from view binding in onCreateDialogView and is wired up in
 * onViewCreated.
 */
package com.mingle.twine.coinsdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.ForgotEmailSentDialogBinding

class ForgotEmailSentDialog : BaseDialogFragment() {
    private lateinit var binding: ForgotEmailSentDialogBinding

    var listener: ConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        // Without an activity it falls back to the application instance, and the medium dialog
        // style is not applied.
        return if (activity != null) {
            Dialog(activity, R.style.MediumDialogFragmentStyle)
        } else {
            Dialog(TwineApplication.getInstance())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses before notifying, and allows state loss so a tap after the state is
                // saved does not throw.
                dismissAllowingStateLoss()
                listener?.onConfirmed()
            }
        })
    }

    override fun onCreateDialogView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is assigned here and read in onViewCreated, so this must run first.
        binding = ForgotEmailSentDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    interface ConfirmListener {
        fun onConfirmed()
    }
}
