/*
 * Shows a sale event dialog with a banner image, a live countdown to the sale's end and two
 * actions handed to caller-set click listeners. newInstance stores the banner URL and end date as
 * arguments, and onCreate reads them back. Inflating the view loads the banner, starts a
 * SaleEventCountDownHelper bound to the countdown text and wires both buttons. The helper
 * dismisses the dialog when the end date is reached and is stopped in onDestroy. On dismiss the
 * dialog removes itself from CacheManager and then calls the dismiss listener.
 */
package com.mingle.twine.coinsdialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.databinding.DialogSaleEventCampaignBinding
import com.mingle.twine.utils.CacheManager
import com.mingle.twine.utils.ImageLoader
import com.mingle.twine.utils.MultiClickListener
import com.mingle.twine.utils.SaleEventCountDownHelper
import java.lang.ref.WeakReference

class SaleEventDialog : BaseDialogFragment() {

    private lateinit var binding: DialogSaleEventCampaignBinding

    /**
     * Filled from the arguments in onCreate and used later when the view is inflated.
     */
    private lateinit var bannerUrl: String
    private lateinit var endDate: String

    private lateinit var saleEventCountDownHelper: SaleEventCountDownHelper

    var primaryClickListener: View.OnClickListener? = null
    var secondaryClickListener: View.OnClickListener? = null

    var dismissListener: DismissListener? = null

    companion object {
        @JvmStatic
        fun newInstance(bannerUrl: String, endDate: String): SaleEventDialog {
            val dialog = SaleEventDialog()
            val args = Bundle()
            // These keys must match the ones read in onCreate.
            args.putString("banner_url", bannerUrl)
            args.putString("end_date", endDate)

            dialog.arguments = args
            return dialog
        }
    }

    /**
     * One listener serves both views and forwards a click by which view was tapped; taps on any
     * other view are ignored.
     */
    private val clickListener = object : MultiClickListener() {
        override fun onMultiClick(v: View) {
            if (v == binding.btnPrimary) {
                primaryClickListener?.onClick(v)
            } else if (v == binding.tvShowTomorrow) {
                secondaryClickListener?.onClick(v)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // A missing key yields an empty string rather than null.
            bannerUrl = arguments.getString("banner_url", "")
            endDate = arguments.getString("end_date", "")
        } else {
            // Invalid state
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached activity; the !! throws otherwise.
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is created in startCountdown during view inflation, and stopping it here ends
        // its updates when the fragment is destroyed.
        saleEventCountDownHelper.stop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removes this dialog from CacheManager before the caller's listener runs.
        CacheManager.getInstance().remove(this)

        dismissListener?.onDismiss()
    }

    override fun onCreateDialogView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSaleEventCampaignBinding.inflate(inflater, container, false)

        // Uses the primary color both while the banner loads and if the load fails.
        ImageLoader.with(binding.rivSaleEvent.context)
            .load(bannerUrl)
            .placeholder(R.color.tw_primaryColor)
            .error(R.color.tw_primaryColor)
            .centerCrop()
            .into(binding.rivSaleEvent)

        // Runs after binding is inflated because the helper writes into tvCountDown.
        startCountdown(endDate)

        val showTomorrowText = SpannableString(getString(R.string.tw_sale_event_show_tomorrow))
        // Underlines the whole text, from 0 to its length.
        showTomorrowText.setSpan(UnderlineSpan(), 0, showTomorrowText.length, 0)
        binding.tvShowTomorrow.text = showTomorrowText

        binding.btnPrimary.setOnClickListener(clickListener)
        binding.tvShowTomorrow.setOnClickListener(clickListener)
        return binding.root
    }

    private fun startCountdown(endDate: String) {
        // The context is passed as a WeakReference, so the helper does not hold it strongly.
        saleEventCountDownHelper = SaleEventCountDownHelper(
            WeakReference(context),
            endDate,
            object : SaleEventCountDownHelper.Listener {
                override fun onCountdownFinished() {
                    // Closes the dialog when the end date is reached, also when the app is in
                    // the background and its state has been saved.
                    dismissAllowingStateLoss()
                }
            },
            binding.tvCountDown,
            getString(R.string.tw_sale_event_sale_ends_in)
        )
        // Starts the countdown.
        saleEventCountDownHelper.start()
    }

    interface DismissListener {
        fun onDismiss()
    }

}
