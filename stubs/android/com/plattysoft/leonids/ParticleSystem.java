// Replacement for the Leonids particle-system library (com.plattysoft.leonids, not served here): own code under its names, only the members the app calls.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A burst of particles drawn by one view added to a parent view: each particle starts at the
 * emitter's centre with a random speed and angle in the ranges set, turns at the rotation speed,
 * has a random scale in the scale range and is pulled by the acceleration, over the time to live.
 * Speeds are in dp per millisecond and accelerations in dp per millisecond squared, as in Leonids.
 */
public class ParticleSystem {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float dpToPx;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private float speedMin;
    private float speedMax;
    private int minAngle;
    private int maxAngle;
    private float rotationSpeed;
    private float minScale = 1f;
    private float maxScale = 1f;
    private float acceleration;
    private int accelerationAngle;
    private ParticleField field;
    private ValueAnimator animator;

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this.parentView = parentView;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        dpToPx = parentView.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin * dpToPx;
        this.speedMax = speedMax * dpToPx;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration * dpToPx;
        this.accelerationAngle = angle;
        return this;
    }

    /** Emits the particles at once from the centre of the emitter view and animates them. */
    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        double accelerationRadians = Math.toRadians(accelerationAngle);
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
            float scale = minScale + random.nextFloat() * (maxScale - minScale);
            particles.add(new Particle(x, y, (float) (speed * Math.cos(angle)), (float) (speed * Math.sin(angle)),
                    (float) (acceleration * Math.cos(accelerationRadians)), (float) (acceleration * Math.sin(accelerationRadians)), scale));
        }
        field = new ParticleField(parentView.getContext());
        parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        animator = ValueAnimator.ofInt(0, (int) timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            field.time = (Integer) animation.getAnimatedValue();
            field.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeField();
            }
        });
        animator.start();
    }

    /** Stops the animation and removes the particles from the parent view. */
    public void cancel() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        removeField();
    }

    private void removeField() {
        if (field != null) {
            parentView.removeView(field);
            field = null;
        }
        particles.clear();
    }

    private static final class Particle {
        final float startX, startY, speedX, speedY, accelerationX, accelerationY, scale;

        Particle(float startX, float startY, float speedX, float speedY, float accelerationX, float accelerationY, float scale) {
            this.startX = startX;
            this.startY = startY;
            this.speedX = speedX;
            this.speedY = speedY;
            this.accelerationX = accelerationX;
            this.accelerationY = accelerationY;
            this.scale = scale;
        }
    }

    private final class ParticleField extends View {
        int time;

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int halfWidth = Math.max(drawable.getIntrinsicWidth(), 1) / 2;
            int halfHeight = Math.max(drawable.getIntrinsicHeight(), 1) / 2;
            drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            for (Particle particle : particles) {
                canvas.save();
                canvas.translate(particle.startX + particle.speedX * time + particle.accelerationX * time * time / 2,
                        particle.startY + particle.speedY * time + particle.accelerationY * time * time / 2);
                canvas.rotate(rotationSpeed * time / 1000f);
                canvas.scale(particle.scale, particle.scale);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
