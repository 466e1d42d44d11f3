/*
 * Shows a dialog that sells coin packs through Google Play Billing and can also offer a rewarded
 * video ad. Creating the content view builds a BillingHelper, and when its setup finishes the
 * country code is resolved. Credit products for that country are then fetched from the API, their
 * SKU details are queried, and one purchase row is rendered for each active product. Clicking a
 * row launches the billing flow with an encoded account id; each returned purchase whose account
 * id matches is logged, submitted as an IAP job and consumed, and the dialog closes. Dismissal
 * tears down the billing helper.
 */
package com.mingle.twine.coinsdialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appodeal.ads.Appodeal
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.activities.GetCoinsActivity
import com.mingle.twine.billing.BillingHelper
import com.mingle.twine.data.ApiRepository
import com.mingle.twine.data.PreferenceStore
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.DialogGetCoinsBinding
import com.mingle.twine.databinding.ViewPurchaseItemDialogBinding
import com.mingle.twine.models.CreditProduct
import com.mingle.twine.models.FlurryLogPurchase
import com.mingle.twine.models.IapTransaction
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent
import com.mingle.twine.net.jobs.IapProcessJob
import com.mingle.twine.utils.CacheManager
import com.mingle.twine.utils.DebouncedClickListener
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.analytics.AnalyticsLogger
import com.mingle.twine.utils.rx.SchedulerUtils
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetCoinsDialogFragment : BaseDialogFragment() {
    private lateinit var binding: DialogGetCoinsBinding

    /**
     * Icons by row position: the first three positions get their own icon, and every later
     * position reuses the last one.
     */
    private val iconResIds = intArrayOf(R.drawable.ic_coin_intro1, R.drawable.ic_coin_intro2, R.drawable.ic_coin_intro3)

    /**
     * Set only from a non-empty SKU query result and read by both row rendering and purchase
     * logging, so until it is set, logging finds nothing and skips.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    private var creditProducts: List<CreditProduct>? = null
    private var billingHelper: BillingHelper? = null
    /**
     * Becomes true only once setup finishes while a helper still exists; purchase clicks before
     * that are dropped, not queued.
     */
    private var billingReady: Boolean = false

    private var cause: String? = null

    inner class BillingListener : BillingHelper.BillingListener {
        /**
         * Without a BillingResult this returns with no alert and no crash report. A user cancel
         * shows no alert but is still recorded to Crashlytics, with the response code appended to
         * the message.
         */
        override fun onPurchaseError(errorMsg: String?, billingResult: BillingResult?) {
            val responseCode = billingResult?.responseCode ?: return
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.tw_plus_error_purchasing) + responseCode)
                        .setNeutralButton(getString(R.string.tw_ok), null)
                        .create().show()
            }
            FirebaseCrashlytics.getInstance().recordException(Exception("Google billing purchase fail with error code: $responseCode"))
        }

        /**
         * Purchases are handled only for an OK response code, and only while both a helper and a
         * current user exist.
         */
        override fun onPurchasesChanged(responseCode: Int, purchases: List<Purchase>) {
            val helper = billingHelper ?: return
            val user = UserDataManager.getInstance().currentUser ?: return
            for (p in purchases) {
                if (p == null) continue


                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val accountId = p.accountIdentifiers
                    // The id encoded here must equal the one passed to launchBillingFlow in
                    // onPurchaseClicked; purchases with a missing or different account id are
                    // neither logged, submitted nor consumed.
                    if (accountId == null
                            || TextUtils.isEmpty(accountId.obfuscatedAccountId)
                            || TwineUtils.encodeAccountId(user.id.toString()) != accountId.obfuscatedAccountId) {
                        // User account id check is failed
                        continue
                    }
                    logPurchase(p)
                    val package_name = p.packageName
                    val product_id = p.sku
                    val product_token = p.purchaseToken
                    val transaction_id = p.orderId
                    val type = "consumable"
                    submitIapTransaction(type, package_name, product_id, product_token, transaction_id)
                    // The coin purchase is consumed right after the transaction job is scheduled,
                    // before the server has verified it.
                    helper.consumePurchase(product_token)
                    // The loop is not broken here, so later matching purchases in the same list
                    // are still submitted and consumed after the dismiss call.
                    dismissAllowingStateLoss()
                }
            }
        }

        override fun onTokenResult(token: String?, result: BillingResult?) {}

        /**
         * Does nothing if onDismiss already destroyed the helper. A failed country lookup is
         * swallowed, which leaves the progress bar showing and no rows rendered.
         */
        override fun onSetupFinished() {
            billingHelper ?: return
            billingReady = true

            // load credit product list and sku details
            addDisposable(resolveCountryCode()
                    .subscribe(Consumer { countryCode -> loadCreditProducts(countryCode) }, SkipErrorConsumer))
        }
    }

    /**
     * A failing country chain ends here quietly instead of reaching RxJava's global error handler.
     */
    private object SkipErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // Ignore error
        }
    }

    private val billingListener = BillingListener()

    /**
     * Handles only the cancel and watch-ad buttons; purchase rows get their own click lambdas in
     * renderPurchaseItems.
     */
    internal inner class ClickListener : DebouncedClickListener(300L) {
        override fun onDebouncedClick(v: View?) {
            if (v === binding.btnCancel) {

                AnalyticsLogger.logGetCoinsAction("cancel", cause)
                dismissAllowingStateLoss()
            } else if (v === binding.btnWatchAd) {
                // The ad is shown only while an activity is attached, but the analytics calls and
                // the dismissal run either way.
                activity?.let {
                    Appodeal.show(it, Appodeal.REWARDED_VIDEO)
                }

                AnalyticsLogger.logWatchRewardedVideo()

                AnalyticsLogger.logGetCoinsAction("watch_ad", cause)
                dismissAllowingStateLoss()
            }
        }
    }

    private val clickListener = ClickListener()

    /**
     * Only ever shows the section and never hides it. It reruns on each ReloadRewardVideoEvent, so
     * the coin balance is refreshed and the section appears once a video becomes available.
     */
    private fun updateVideoAdSection() {
        if (GetCoinsActivity.isRewardedVideoAvailable()) {
            binding.layoutVideoAd.visibility = View.VISIBLE
            binding.tvCoins.text = UserDataManager.getInstance().coins.toString()

            binding.btnWatchAd.setOnClickListener(clickListener)
        }
    }

    private fun loadCreditProducts(countryCode: String) {
        // The product list is stored before the SKU query so renderPurchaseItems can pair rows
        // with details. Only active products add ids: the primary id plus any non-empty secondary
        // id. For example, two active products, one with a secondary id, query three SKUs.
        addDisposable(ApiRepository.getInstance().getCreditProducts(countryCode, "coin")
                // receive list of credit products
                .flatMap { productRecords ->
                    creditProducts = productRecords
                    val skuIds = mutableListOf<String>()
                    for (pr in productRecords) {
                        if (pr.isActive) {
                            skuIds.add(pr.productId)
                            if (!TextUtils.isEmpty(pr.secondaryProductId)) {
                                skuIds.add(pr.secondaryProductId)
                            }
                        }
                    }
                    querySkuDetails(skuIds)
                }
                // receive sku details of each credit products
                // and update purchase views
                .subscribe(Consumer { skuDetails ->
                    if (!skuDetails.isEmpty()) {
                        skuDetailsList = skuDetails
                        renderPurchaseItems()
                    }
                }, IgnoreErrorConsumer))
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // Ignore error
        }
    }

    /**
     * Returns null for a null or empty sku or list; otherwise it returns the first entry with an
     * equal sku, so a duplicate resolves to the earliest entry.
     */
    private fun findSkuDetails(sku: String?, details: List<SkuDetails>?): SkuDetails? {
        if (sku.isNullOrEmpty()) return null
        if (details.isNullOrEmpty()) return null

        return details.firstOrNull { skuDetails -> skuDetails.sku == sku }
    }

    /**
     * Emits the cached country code when it is non-empty. Otherwise it tries, in order: the
     * country for the currency of the user's default rich package SKU, the telephony country, then
     * the user's stored code. Whichever value results is written back to preferences before it is
     * emitted.
     */
    private fun resolveCountryCode(): Single<String> {
        val user = UserDataManager.getInstance().currentUser

        return Single.fromCallable {
            PreferenceStore.getInstance().getCountryCode(activity)
        }.flatMap { countryCode ->
            if (countryCode.isEmpty()) {
                // If not cached, query country code by using one of sku product ids
                val predefinedSkuIds = user?.defaultRichPackage?.productId?.let { listOf(it) } ?: emptyList()
                return@flatMap querySkuDetails(predefinedSkuIds)
                        .flatMap { skuDetails ->
                            var cc = if (!skuDetails.isEmpty()) TwineUtils.getCountryCodeFromCurrency(skuDetails[0].priceCurrencyCode) else ""
                            if (TextUtils.isEmpty(cc)) {
                                // get from telephony
                                cc = TwineUtils.getCountryCodeFromTelephony(activity)
                            }
                            if (TextUtils.isEmpty(cc)) {
                                // last chance: get from user data
                                cc = user?.countryCode.orEmpty()
                            }
                            PreferenceStore.getInstance().setCountryCode(activity, cc)
                            return@flatMap Single.just(cc)
                        }
            }
            Single.just(countryCode)
        }.compose(SchedulerUtils.ioToMain())
    }

    private fun logPurchase(p: Purchase?) {
        p ?: return
        // Nothing is logged when details for this SKU were never loaded.
        val skuDetails = findSkuDetails(p.sku, skuDetailsList) ?: return
        val params = HashMap<String, String>()
        params["type"] = skuDetails.type
        // The price is converted from micros to currency units, so 4990000 micros logs as 4.99,
        // and the quantity is fixed at 1.
        AnalyticsLogger.logPurchase(FlurryLogPurchase(skuDetails.title, skuDetails.sku, 1,
                skuDetails.priceAmountMicros.toDouble() / 1000000, skuDetails.priceCurrencyCode,
                p.orderId, params))
        AnalyticsLogger.logPurchaseSuccess(skuDetails.sku)
    }

    private fun onPurchaseClicked(skuDetails: SkuDetails?) {
        if (skuDetails == null) {
            return
        }

        AnalyticsLogger.logPurchaseClick(skuDetails.sku, "ooc_popup")
        // Before billing is ready, or with no current user, the click only records the analytics
        // event above.
        if (billingReady) {
            val user = UserDataManager.getInstance().currentUser ?: return
            // The encoded user id attached here is what onPurchasesChanged later compares against
            // the purchase's account identifiers.
            billingHelper?.launchBillingFlow(activity, skuDetails, TwineUtils.encodeAccountId(user.id.toString()))
        }
    }

    /**
     * Adapts the callback-based loadSkuDetails into a Single for "inapp" products, turning a null
     * list into an empty one. With a null helper the callback is never invoked, so the Single
     * emits nothing, and a synchronous exception from loadSkuDetails becomes an error.
     */
    private fun querySkuDetails(skuIds: List<String>): Single<List<SkuDetails>> {
        return Single.fromObservable(ObservableSource<List<SkuDetails>> { subscriber ->
            try {
                billingHelper?.loadSkuDetails("inapp", skuIds) { _, skuDetailsList ->
                    subscriber.onNext(skuDetailsList ?: emptyList())
                    subscriber.onComplete()
                }
            } catch (err: Throwable) {
                subscriber.onError(err)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the cause set by newInstance and defaults it to empty.
        cause = arguments?.getString("cause", "")
        // After recreation from saved state the fragment re-adds itself to CacheManager; onDismiss
        // removes it.
        if (savedInstanceState != null) {
            CacheManager.getInstance().add(this, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses, outside touches and cancel are all disabled, so within this class the
        // dialog closes through the cancel button, the watch-ad button or an accepted purchase.
        val dialog = object : Dialog(requireActivity(), R.style.OutOfCoinsDialogStyle) {
            override fun onBackPressed() {
                // ignore
            }
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDestroyView() {
        // Pairs with the registration in onCreateContentView, so each view lifetime registers
        // exactly once.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        CacheManager.getInstance().remove(this)
        // Destroying and nulling the helper makes late billing callbacks return early at their
        // null checks.
        billingHelper?.destroy()
        billingHelper = null
        super.onDismiss(dialog)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadRewardVideoEvent?) {
        updateVideoAdSection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen("ooc_popup")
        AnalyticsLogger.logGetCoinsAction("get coins", cause)
        updateVideoAdSection()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_get_coins, container, false)

        // Registering here rather than in onCreate keeps registration matched to the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this)

        binding.btnCancel.setOnClickListener(clickListener)

        // A new helper is built for each content view, and its onSetupFinished callback starts
        // loading the country code, products and prices.
        billingHelper = BillingHelper(activity?.application, billingListener)
        return binding.root
    }

    /**
     * Appends one row per active product in list order. A row without loaded SKU details shows the
     * server price and gets no click handler.
     */
    private fun renderPurchaseItems() {
        val context = context ?: return
        val credits = creditProducts ?: return
        for (position in credits.indices) {
            val pr = credits[position]
            if (pr.isActive) {
                val inflater = LayoutInflater.from(context)
                val item = ViewPurchaseItemDialogBinding.inflate(inflater, binding.layoutPurchase, false)

                // The icon index is the position in the full list, so inactive products still use
                // up icon slots.
                item.ivIcon.setImageResource(if (position < iconResIds.size) iconResIds[position % iconResIds.size] else iconResIds[iconResIds.size - 1])

                val skuDetails = findSkuDetails(pr.productId, skuDetailsList)
                if (skuDetails != null) {
                    item.tvPrice.text = skuDetails.price
                } else {
                    item.tvPrice.text = pr.price
                }
                item.tvCoins.text = pr.coins.toString()
                val bonusText = pr.label
                if (!bonusText.isNullOrEmpty()) {
                    item.tvLabel.visibility = View.VISIBLE
                    item.tvLabel.text = pr.label
                } else {
                    item.tvLabel.visibility = View.GONE
                }
                item.tvPrice.tag = pr
                if (skuDetails != null) {
                    item.root.setOnClickListener { v -> onPurchaseClicked(skuDetails) }
                }
                binding.layoutPurchase.addView(item.root)
            }
        }
        binding.progressBar.visibility = View.GONE
    }

    fun submitIapTransaction(type: String, package_name: String, product_id: String, product_token: String, transaction_id: String) {
        // The wait message appears before the job is scheduled, and the transaction carries the
        // country code cached by resolveCountryCode.
        DialogHelper.showMessage(getString(R.string.tw_plus_wait_verify), R.drawable.ic_excl, null)

        val iapTransaction = IapTransaction()
        iapTransaction.setPackageName(package_name)
        iapTransaction.setProductId(product_id)
        iapTransaction.setTransactionId(transaction_id)
        iapTransaction.setType(type)
        iapTransaction.setProductToken(product_token)
        iapTransaction.setCountryCode(PreferenceStore.getInstance().getCountryCode(activity))

        IapProcessJob.schedule(iapTransaction)
    }

    companion object {
        @JvmStatic
        fun newInstance(cause: String): GetCoinsDialogFragment {
            val dialogFragment = GetCoinsDialogFragment()
            val args = Bundle()
            args.putString("cause", cause)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
