/*
 * Shows a full-screen, cancelable purchase-success dialog that fires confetti from five anchor
 * views shortly after it appears. onCreateContentView inflates the binding and makes the window
 * background transparent. onViewCreated then wires the close button and posts a 200 ms delayed
 * task that starts five one-shot particle systems in a shared container. Each system is kept in a
 * field so onDismiss can cancel it. The fragment is added to CacheManager when recreated from
 * saved state and removed on dismiss.
 */
package com.mingle.twine.coinsdialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.LayoutSuccessfullyPurchasedBinding
import com.mingle.twine.utils.CacheManager
import com.plattysoft.leonids.ParticleSystem

class PurchaseSuccessDialog : BaseDialogFragment() {
    private lateinit var binding: LayoutSuccessfullyPurchasedBinding
    private var confettiTopLeft: ParticleSystem? = null
    private var confettiTopRight: ParticleSystem? = null
    private var confettiMiddle: ParticleSystem? = null
    private var confettiBottomLeft: ParticleSystem? = null
    private var confettiBottomRight: ParticleSystem? = null
    private var handler: Handler? = null
    /**
     * Kept as one instance so the Runnable posted in onViewCreated always calls the same task.
     */
    private val startConfettiCallback: () -> Unit = StartConfettiTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fragment restored from saved state registers here; a fresh instance does not.
        if (savedInstanceState != null) {
            CacheManager.getInstance().add(this, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity, the dialog falls back to the application context, and that
        // fallback skips the cancelable settings.
        return getActivity()?.let { activity ->
            Dialog(activity, R.style.FullscreenDialogFragmentStyle).apply {
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }
        } ?: Dialog(TwineApplication.getInstance(), R.style.FullscreenDialogFragmentStyle)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        CacheManager.getInstance().remove(this)
        // Safe calls skip systems that were never created, for example when dismissed within the
        // 200 ms delay.
        confettiTopLeft?.cancel()
        confettiTopRight?.cancel()
        confettiMiddle?.cancel()
        confettiBottomRight?.cancel()
        confettiBottomLeft?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnClose.setOnClickListener { dismiss() }
        // Handler() binds to the calling thread's looper, which is the main thread during
        // onViewCreated.
        handler = Handler().also {
            it.postDelayed(Runnable(startConfettiCallback), 200L)
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding = LayoutSuccessfullyPurchasedBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Returns null once detached. Particles live 8000 ms, start at speed 0–0.1 toward angle 0,
     * spin at 144 degrees per second and scale to 10–25%. They accelerate toward 90 degrees, and
     * all particleCount particles are emitted at once from root.
     */
    private fun createConfetti(root: View, parent: ViewGroup, particleCount: Int, drawable: Int): ParticleSystem? {
        return getActivity()?.let { activity ->
            ParticleSystem(parent, particleCount, activity.getDrawable(drawable), 8000L).also {
                it.setSpeedModuleAndAngleRange(0.0f, 0.1f, 0, 0)
                it.setRotationSpeed(144f)
                it.setScaleRange(0.10f, 0.25f)
                it.setAcceleration(0.000017f, 90)
                it.oneShot(root, particleCount, AccelerateInterpolator(0.5f))
            }
        }
    }

    private fun callStartConfettiTask() {
        // A failure while building the confetti is printed and swallowed, so the dialog stays open
        // without the animation.
        try {
            startConfetti()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startConfetti() {
        // Checked once here, and createConfetti rechecks for each anchor.
        if (getActivity() != null) {
            confettiTopLeft = createConfetti(binding.viewTopLeft, binding.layoutConfetti, 95, R.drawable.tw_confetti_3)
            confettiTopRight = createConfetti(binding.viewTopRight, binding.layoutConfetti, 95, R.drawable.tw_confetti_1)
            confettiMiddle = createConfetti(binding.viewMiddle, binding.layoutConfetti, 105, R.drawable.tw_confetti_4)
            confettiBottomLeft = createConfetti(binding.viewBottomLeft, binding.layoutConfetti, 95, R.drawable.tw_confetti_2)
            confettiBottomRight = createConfetti(binding.viewBottomRight, binding.layoutConfetti, 100, R.drawable.tw_confetti_5)
        }
    }

    // Runs once the layout is ready, shortly after the view is created
    private inner class StartConfettiTask : () -> Unit {
        override fun invoke() = callStartConfettiTask()
    }
}
