package com.bralerix.plugin.keyboard;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * The keyboard preview inflated from the theme_preview stub, played as one looping animation
 * that fades the preview in and out.
 */
public class KeyboardPreview {
    private final View view;
    private ValueAnimator animator;

    public KeyboardPreview(View view) {
        this.view = view;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    /**
     * Builds the animation once; later calls keep it.
     */
    public void prepare() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f);
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
    }

    /**
     * Starts the animation, or resumes it where it was paused. Nothing before prepare().
     */
    public void resume() {
        if (animator == null) {
            return;
        }
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.end();
        }
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
