/*
 * Turns an image and its drawn labels as one wheel and lands a chosen slot under the pointer. The
 * caller sets the labels and the target index, then calls spin(). spin() works out a clockwise end
 * angle several full turns ahead and animates currentPosition towards it. Each frame goes through
 * setPosition, which rotates the image and redraws, and dispatchDraw paints every label at the
 * same rotation. State blocks a second spin until the animation ends, and then the listener gets
 * the index.
 */
package com.mingle.twine.views.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * The lucky-spin wheel: an image (the wheel's slots) with the slot labels drawn around it, turned
 * together. Slot j is centred j slot-widths clockwise from the top, where the pointer is, and
 * holds label count - 1 - j (the wheel runs the labels the other way round). {@link #spin()} turns
 * the wheel several times and stops with slot {@link #getCurrentIndex()} under the pointer.
 */
public class SpinView extends FrameLayout {
    private static final int FULL_TURNS = 5;
    private static final long SPIN_DURATION = 5000;

    public enum State {
        IDLE, SPINNING
    }

    public interface Listener {
        void onSpinStarted();

        void onSpinFinished(int index);
    }

    private final ImageView imageView;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The labels, one per slot; their count sets the slot angle for both spinning and drawing.
     */
    private List<String> resultString;
    private int currentIndex;
    private float currentPosition;
    private State state = State.IDLE;
    private Listener listener;

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(true);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public List<String> getResultString() {
        return resultString;
    }

    public void setResultString(List<String> resultString) {
        this.resultString = resultString;
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        // Not range-checked: an index at or past the label count wraps through the modulo in
        // spin(), though onSpinFinished reports it as given.
        this.currentIndex = currentIndex;
    }

    /** How far the wheel is turned clockwise, in degrees (0 to 360). */
    public float getCurrentPosition() {
        return currentPosition;
    }

    public State getState() {
        return state;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void spin() {
        // A running spin is never restarted, and slotAngle needs at least one label.
        if (state != State.IDLE || resultString == null || resultString.isEmpty()) {
            return;
        }
        state = State.SPINNING;
        if (listener != null) {
            listener.onSpinStarted();
        }
        float slotAngle = 360f / resultString.size();
        // Angle that brings slot currentIndex to the top. With 8 labels (45 degrees each) and
        // index 3: 360 - 135 = 225. The outer modulo turns index 0's 360 into 0.
        float target = (360f - currentIndex * slotAngle % 360f) % 360f;
        // The double modulo gives the forward distance in 0 to 360 even when target is behind.
        // From 300 to 45: -255 % 360 is -255, and adding 360 gives 105. From 100 to 225 it gives
        // 125, so end = 100 + 1800 + 125 = 2025, and 2025 % 360 is 225.
        float end = currentPosition + FULL_TURNS * 360f + ((target - currentPosition) % 360f + 360f) % 360f;
        ValueAnimator animator = ValueAnimator.ofFloat(currentPosition, end);
        animator.setDuration(SPIN_DURATION);
        // A factor of 2 slows the wheel sharply near the end, so the last turn creeps to a stop.
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(animation -> setPosition((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact target, so float drift in the last frame cannot leave the
                // slot off-centre.
                setPosition(target);
                state = State.IDLE;
                if (listener != null) {
                    listener.onSpinFinished(currentIndex);
                }
            }
        });
        animator.start();
    }

    private void setPosition(float position) {
        // Folding into 0 to 360 keeps the stored angle small, and the next spin starts its
        // animation from this value.
        currentPosition = position % 360f;
        imageView.setRotation(currentPosition);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (resultString == null || resultString.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY);
        // Text and label ring scale with the view: in a 300 px square the radius is 150, the text
        // about 16.7 px, and labels sit 93 px above centre before rotation.
        labelPaint.setTextSize(radius / 9f);
        int count = resultString.size();
        for (int slot = 0; slot < count; slot++) {
            canvas.save();
            // Rotating the canvas about the centre places slot j at j slot-widths past the wheel's
            // angle, matching the image's rotation.
            canvas.rotate(currentPosition + slot * 360f / count, centerX, centerY);
            canvas.drawText(resultString.get(count - 1 - slot), centerX, centerY - radius * 0.62f, labelPaint);
            canvas.restore();
        }
    }
}
