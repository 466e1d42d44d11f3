/*
 * Shows a full-screen lucky spin wheel, loads the spin settings and, once the spin is due, the
 * rewards, then lets the user spin and claims the reward from the server. onViewCreated wires the
 * views and calls loadSpinSettings. That fetches the settings and, when the spin time has passed,
 * loads the wheel image and the rewards in parallel. displayLuckySpin stores the result in
 * spinData, shows the wheel image, and then either enables the spin or starts a countdown. When a
 * spin finishes, the reward is claimed, the countdown to the next spin starts, and a reward dialog
 * is shown; when the countdown ends, the rewards are fetched again and spinning is re-enabled.
 * EventBus events refresh the lucky point label.
 */
package com.mingle.twine.coinsdialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.ApiRepository
import com.mingle.twine.data.PreferenceStore
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.DialogLuckySpinBinding
import com.mingle.twine.models.eventbus.LuckySpinReadyEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.response.BaseError
import com.mingle.twine.models.response.LuckySpinRewards
import com.mingle.twine.models.response.LuckySpinSettings
import com.mingle.twine.net.RetrofitHelper
import com.mingle.twine.utils.AlertHelper
import com.mingle.twine.utils.CacheManager
import com.mingle.twine.utils.DateUtils
import com.mingle.twine.utils.DebouncedClickListener
import com.mingle.twine.utils.ImageLoader
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.analytics.AnalyticsLogger
import com.mingle.twine.utils.rx.BackgroundScheduler
import com.mingle.twine.views.customviews.SpinView
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

class LuckySpinDialog : BaseDialogFragment() {

    private lateinit var binding: DialogLuckySpinBinding
    /**
     * The first value holds the settings (wheel image URL and result strings) and the second the
     * rewards, which are null while the next spin is not yet due. displayLuckySpin and the end of
     * the countdown set it; updateSpinWheel, the spin-finished handler and the countdown refresh
     * read it.
     */
    private var spinData: Pair<LuckySpinSettings, LuckySpinRewards?>? = null

    /**
     * One shared listener for all four buttons, matched by view identity; a view that matches none
     * of the branches does nothing.
     */
    private val clickListener = object : DebouncedClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            if (v === binding.imgClose) {
                dismiss()
            } else if (v === binding.btnSpin) {
                startSpin()
            }
            else if (v === binding.layoutPoint) {
                setPointDescriptionVisible(true)
            }
            else if (v === binding.btnHelp) {
                toggleSpinReminder()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set here because the dialog's window exists only after the dialog has been created,
        // which happens before this callback.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
        // On recreation from saved state the fragment is added back to the CacheManager; onDismiss
        // removes it again.
        if (savedInstanceState != null) {
            CacheManager.getInstance().add(this, false)
        }
    }

    override fun onDestroyView() {
        // Pairs with the register call in createView, so the subscriber lives only as long as the
        // view; the check keeps a second unregister from running.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        CacheManager.getInstance().remove(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent) {
        val user = UserDataManager.getInstance().currentUser
        // With no current user the label keeps its previous value.
        if (user != null) {
            binding.tvPoint.text = user.luckyPoint.toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LuckySpinReadyEvent) {
        // Unlike the UserReloadedEvent handler, this one skips the update when the fragment is no
        // longer attached.
        if (activity != null && isAdded) {
            val user = UserDataManager.getInstance().currentUser
            if (user != null) {
                binding.tvPoint.text = user.luckyPoint.toString()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        binding.imgClose.setOnClickListener(clickListener)
        binding.btnSpin.setOnClickListener(clickListener)
        binding.layoutPoint.setOnClickListener(clickListener)
        binding.btnHelp.setOnClickListener(clickListener)

        // Everything spin-related stays hidden until displayLuckySpin has loaded the wheel image.
        binding.layoutPoint.visibility = View.GONE
        // Shows 0 when there is no user.
        binding.tvPoint.text = UserDataManager.getInstance().currentUser?.luckyPoint?.toString() ?: "0"
        binding.imgAnchor.visibility = View.GONE
        binding.btnSpin.visibility = View.GONE

        binding.imgShowUntilTomorrowApply.visibility = View.GONE
        binding.tvShowUntilTomorrowApply.visibility = View.GONE

        val user = UserDataManager.getInstance().currentUser
        if (user != null) {
            // The reminder icon starts in the state the session manager currently reports for this
            // user.
            setSpinIcon(TwineSessionManager.getInstance().isReminderScheduled(context, user.id))
        }

        // Spinning stays disabled until rewards are known, so a wheel whose spin is not yet due
        // cannot be spun.
        binding.btnSpin.isEnabled = false
        binding.imgSpin.isEnabled = false

        binding.imgSpin.setListener(object : SpinView.Listener {
            override fun onSpinStarted() {
                // Disabling both controls keeps a second spin from starting while the wheel turns.
                binding.btnSpin.isEnabled = false
                binding.imgSpin.isEnabled = false

                // Hide button close during spinning
                binding.imgClose.visibility = View.GONE
                // Disallow the dialog dismiss during spinning
                isCancelable = false
            }

            override fun onSpinFinished(index: Int) {
                // The animation can end after the dialog has been detached, and the handler then
                // touches nothing.
                if (!isAdded || activity == null) return

                // Show button close
                binding.imgClose.visibility = View.VISIBLE
                isCancelable = true

                // The claim runs only when rewards were loaded; spinData with null rewards never
                // enabled the spin.
                spinData?.second?.let {
                    // Claim spin reward
                    val disposable = ApiRepository.getInstance()
                            .claimSpin(it.spinId)
                            .doOnSubscribe { binding.progress.visibility = View.VISIBLE }
                            .doOnEvent { _, _ -> binding.progress.visibility = View.GONE }
                            .subscribe(Consumer { response ->
                                // The time remaining until the next spin; a missing or unparsable
                                // time only skips the countdown.
                                val timeRemaining = DateUtils.parseDate(response.nextSpinTime)?.time
                                // Example: if nextSpinTime parses to a moment 90,500 ms from now,
                                // startCountdown receives 90500 and counts from 90 seconds.
                                val timeRemainInMillis = if (timeRemaining == null) null else timeRemaining - System.currentTimeMillis()
                                // Start counting down
                                startCountdown(timeRemainInMillis)

                                // The reward is recorded before the popup is shown, while binding
                                // still holds the wheel's final position.
                                recordSpinReward(it)

                                // Show rewards popup, once the claim has been granted
                                val fragment = RewardDialogFragment.newInstance(it.rewardType, it.rewardAmount)
                                // The popup goes into the activity's fragment manager, not this
                                // dialog's child manager.
                                val transaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                                transaction.add(fragment, fragment::class.java.name)
                                // State loss is allowed because the claim can end after the activity
                                // has saved its state.
                                transaction.commitAllowingStateLoss()
                            }, Consumer {
                                // A failed claim shows an alert whose callback dismisses this
                                // dialog.
                                AlertHelper.showAlert(activity, extractErrorMessage(it)) { dismiss() }
                            })
                    // Kept through the base class's addDisposable rather than an autoDisposable
                    // lifecycle scope like the other requests.
                    addDisposable(disposable)
                }
            }
        })

        // Hide the point description when touching outside of it
        binding.viewTouch.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                setPointDescriptionVisible(false)
            }
            // Returning true consumes every touch, so while viewTouch is visible, taps never reach
            // the views under it.
            true
        }

        // Load spin data and spin rewards before display dialog
        loadSpinSettings()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this)

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_lucky_spin, container, false)
        return binding.root
    }

    /**
     * Counts down once per second in tvNextSpin, then reloads the rewards and re-enables the spin.
     * Example: 90,500 ms becomes 90 s. The interval emits 0, 1, 2 and so on, mapped to 90, 89,
     * down to 0. takeUntil lets the first value ≤ 0 through and then completes, so the completion
     * Action runs after 91 ticks. A null value, or one under 1000 ms (integer division gives 0),
     * starts nothing.
     */
    private fun startCountdown(timeRemainInMillis: Long?) {
        if (timeRemainInMillis == null) return

        val timeRemainInSec = timeRemainInMillis / 1000
        if (timeRemainInSec <= 0) return

        // Start countdown
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .map {
                    timeRemainInSec - it
                }
                .takeUntil(Predicate { it <= 0 })
                .map {
                    // Each remaining-seconds value is formatted with DateUtils.formatDuration into
                    // the next-spin string, using a fixed US locale.
                    String.format(Locale.US, getString(R.string.tw_lucky_spin_next_spin),
                            DateUtils.formatDuration(null, it))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumer {
                    binding.tvNextSpin.text = it
                }, Consumer<Throwable> { }, Action {
                    // Finally, once the countdown has finished, refresh the spin data to display them as soon as possible
                    binding.tvNextSpin.text = ""
                    // The refresh happens only if settings were loaded; it asks for rewards up to
                    // the session manager's nextSpinTime.
                    spinData?.first?.let { settings ->
                        ApiRepository.getInstance()
                                .getSpinRewards(TwineSessionManager.getInstance().nextSpinTime)
                                .map { rewards -> Pair(settings, rewards) }
                                .doOnSubscribe { binding.progress.visibility = View.VISIBLE }
                                .doOnEvent { _, _ -> binding.progress.visibility = View.GONE }
                                .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(Consumer {
                                    // The new pair always has non-null rewards, so the
                                    // spin-finished handler can claim again.
                                    spinData = it

                                    // Enable to spin again
                                    binding.btnSpin.isEnabled = true
                                    binding.imgSpin.isEnabled = true

                                    // Re-applies the result strings and sets the wheel index from
                                    // the new rewards.
                                    updateSpinWheel()
                                }, Consumer {
                                    AlertHelper.showAlert(activity, extractErrorMessage(it)) { dismiss() }
                                })
                    }
                })
    }

    /**
     * The subscription returned is not stored; autoDisposable ties its disposal to ON_DESTROY.
     */
    @SuppressLint("CheckResult")
    private fun loadSpinSettings() {
        // Without a known spin time there is nothing to count towards or claim, so the dialog
        // stays in its hidden loading state.
        val millisUntilNextSpin = TwineSessionManager.getInstance().millisUntilNextSpin ?: return
        // Example: 45,000 ms gives 45, so only the settings are fetched and a countdown follows;
        // 500 ms or a negative value gives 0 or less, so the spin is treated as due.
        val secondsUntilNextSpin = millisUntilNextSpin / 1000

        ApiRepository.getInstance().spinSettings
                .flatMap<Pair<LuckySpinSettings, LuckySpinRewards?>> { settings ->
                    // If the spin time has not come yet
                    if (secondsUntilNextSpin > 0) {
                        // Not yet due: settings only, with null rewards, which displayLuckySpin
                        // turns into a countdown.
                        return@flatMap Single.just(settings to null)
                    } else {
                        // Pre-fetch spin images to insert into memory cache
                        val fetchImageTask = Single.create<Int> { emitter ->
                            activity?.let {
                                // Blocks the io thread on Glide's submit().get() to warm the
                                // cache. With no activity the load is skipped and 0 is still
                                // emitted. An exception from the load becomes an error of the
                                // Single and ends in the error alert.
                                ImageLoader.with(it)
                                        .load(settings.imageUrl)
                                        .submit()
                                        .get()
                            }
                            emitter.onSuccess(0)
                        }.subscribeOn(BackgroundScheduler.io())

                        val endSlotTime = TwineSessionManager.getInstance().nextSpinTime
                        // Waits for both the image prefetch and the rewards request; the image
                        // result is discarded and only the rewards go on.
                        return@flatMap Single.zip(fetchImageTask, ApiRepository.getInstance().getSpinRewards(endSlotTime),
                                BiFunction<Int, LuckySpinRewards, LuckySpinRewards> { _, rewards -> rewards })
                                .map { rewards: LuckySpinRewards ->
                                    settings to rewards
                                }
                    }
                }
                // The zip above emits on the thread of whichever source finishes last
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                .subscribe(::displayLuckySpin, {
                    // A failed load shows an alert whose callback dismisses the dialog.
                    AlertHelper.showAlert(activity, extractErrorMessage(it)) { dismiss() }
                })
    }

    private fun displayLuckySpin(rewardsData: Pair<LuckySpinSettings, LuckySpinRewards?>) {
        val activity = activity
        // The result can arrive after detachment, and it is then dropped without being stored.
        if (!isAdded || activity == null) return
        spinData = rewardsData

        // Show spin wheel
        val imageView = binding.imgSpin.imageView ?: return
        ImageLoader.with(activity)
                .asDrawable()
                .load(spinData?.first?.imageUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // Returning false leaves failure handling to Glide, so the spin UI stays
                        // hidden and disabled.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        val rewards = spinData?.second
                        // Null rewards means the spin time has not come yet, so the countdown
                        // runs instead of enabling the spin.
                        if (rewards == null) {
                            // Uses the session manager's remaining time as of the moment the image
                            // loads, not as of when the settings request began.
                            startCountdown(TwineSessionManager.getInstance().millisUntilNextSpin)
                        } else {
                            binding.btnSpin.isEnabled = true
                            binding.imgSpin.isEnabled = true
                        }

                        // Show lucky point view
                        binding.btnSpin.visibility = View.VISIBLE
                        binding.layoutPoint.visibility = View.VISIBLE
                        // Measuring with UNSPECIFIED gives the width before layout, so the panel
                        // can start exactly one width off to the left and slide in over 2000 ms.
                        binding.layoutPoint.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        binding.layoutPoint.translationX = -binding.layoutPoint.measuredWidth.toFloat()
                        binding.layoutPoint.animate().translationX(0f).setDuration(2000).start()
                        binding.progress.visibility = View.GONE

                        // Show the anchor
                        binding.imgAnchor.visibility = View.VISIBLE

                        // Show spin reward reminder icon
                        binding.imgShowUntilTomorrowApply.visibility = View.VISIBLE
                        binding.tvShowUntilTomorrowApply.visibility = View.VISIBLE

                        // The wheel's strings and index are set before the drawable appears.
                        updateSpinWheel()
                        binding.imgSpin.imageView?.setImageDrawable(resource)
                        // Returning true tells Glide the resource was handled, which is why the
                        // drawable is set on the image view by hand on the line above.
                        return true
                    }
                })
                .into(imageView)
    }

    private fun updateSpinWheel() {
        // Cleared to null when there are no settings, and the index is then left unchanged.
        binding.imgSpin.resultString = spinData?.first?.resultStrings

        // Update the current spin index
        val count = binding.imgSpin.resultString?.size ?: return
        // The reward index counts from the other end of the strings. Example: with 8 strings and
        // reward index 2, the wheel index is 8 - 1 - 2 = 5; null rewards use 1 and give 6.
        val index = count - 1 - (spinData?.second?.index ?: 1)
        binding.imgSpin.currentIndex = index
    }

    private fun recordSpinReward(rewards: LuckySpinRewards?) {
        val activity = activity
        activity?.let {
            // The wheel position is saved only while an activity is attached, with the application
            // instance passed to the store.
            PreferenceStore.getInstance().saveSpinPosition(TwineApplication.getInstance(), binding.imgSpin.currentPosition)
        }

        val user = UserDataManager.getInstance().currentUser
        // Logs the reward name along with whether the user's power account has not expired.
        AnalyticsLogger.logLuckySpinReward(rewards?.rewardName, !user.isPowerAccountExpired)
    }

    private fun setSpinIcon(show: Boolean) {
        if (show)
            binding.imgShowUntilTomorrowApply.setImageResource(R.drawable.ic_spin_reminder_active)
        else
            binding.imgShowUntilTomorrowApply.setImageResource(R.drawable.ic_spin_reminder_inactive)
     }

    private fun setPointDescriptionVisible(visible: Boolean) {
        // viewTouch appears and disappears with the description, so a touch anywhere on it hides
        // the description again.
        binding.layoutPointDescription.visibility = if (visible) View.VISIBLE else View.GONE
        binding.viewTouch.visibility = if (visible) View.VISIBLE else View.GONE
        // Visibility changes at once; the alpha animation runs over 500 ms alongside it.
        binding.layoutPointDescription.animate().alpha(if (visible) 1f else 0f).setDuration(500).start()
    }

    /**
     * Spin only when the spin wheel is idle.
     */
    private fun startSpin() {
        // Taps while the wheel is turning are ignored.
        if (binding.imgSpin.state == SpinView.State.IDLE) {
            binding.imgSpin.spin()
        }
    }

    private fun toggleSpinReminder() {
        UserDataManager.getInstance().currentUser?.let {
            // Toggles the spin reminder alarm, then redraws the icon from whatever the scheduler now
            // reports.
            TwineSessionManager.getInstance().setNotificationAlarm(context, it.id)
            // The icon is read back from the scheduler rather than flipped locally, so it matches
            // the scheduled state.
            setSpinIcon(TwineSessionManager.getInstance().isReminderScheduled(context, it.id))
        }
    }

    // Falls back to the generic error text unless the server sent a message
    private fun extractErrorMessage(e: Throwable): String {
        var message = getString(R.string.tw_error_unknown)
        // Only HTTP errors are checked for a server message; a network failure, for example, keeps
        // the generic text.
        if (e is HttpException) {
            val retrofitHelper: RetrofitHelper = TwineApplication.getInstance().retrofitHelper
            val error: BaseError? = retrofitHelper.parseError(e.response()?.errorBody())
            // A parsed body with a null or empty message also keeps the generic text.
            if (error != null && !TextUtils.isEmpty(error.message)) {
                message = error.message
            }
        }
        return message
    }

}
