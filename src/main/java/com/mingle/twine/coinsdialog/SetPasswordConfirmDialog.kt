/*
 * Shows a confirm dialog for setting a password, with confirm and cancel buttons. newInstance
 * marks it cancelable, and the caller sets listener directly. A single MultiClickListener routes
 * both buttons: confirm notifies the listener and then dismisses, while cancel only dismisses. The
 * view is inflated with view binding, and the window background is made transparent.
 */
package com.mingle.twine.coinsdialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.LayoutSetPasswordConfirmBinding
import com.mingle.twine.utils.MultiClickListener

class SetPasswordConfirmDialog : BaseDialogFragment() {
    private lateinit var binding: LayoutSetPasswordConfirmBinding

    /**
     * A plain property that is not kept in arguments, so it must be set again on any new instance.
     */
    var listener: ConfirmListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): SetPasswordConfirmDialog {
            val dialog = SetPasswordConfirmDialog()
            // Lets back and outside touches close the dialog without notifying the listener.
            dialog.isCancelable = true
            return dialog
        }
    }

    private val clickListener = object : MultiClickListener() {
        // Matches by view identity; the listener is called before dismiss, so it runs while the
        // fragment is still attached.
        override fun onMultiClick(view: View?) {
            if (view == binding.btnCancel) {
                dismiss()
            } else if (view == binding.btnConfirm) {
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog{
        val activity = activity
        // Falls back to the application instance, without the medium style, when no activity is
        // attached.
        return if (activity != null){
            Dialog(activity, R.style.MediumDialogFragmentStyle)
        } else {
            Dialog(TwineApplication.getInstance())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnConfirm.setOnClickListener(clickListener)
        binding.btnCancel.setOnClickListener(clickListener)
    }

    override fun onCreateDialogView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutSetPasswordConfirmBinding.inflate(inflater, container, false)
        // Clears the window background so only the layout's own shapes show; the safe calls skip
        // this when the dialog or window is null.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
