/*
 * Builds a keyboard wallpaper install screen. After inflation it finds its child views and writes
 * the package's "wallpaper" drawable, or a bundled fallback, to a JPEG in app-specific external
 * storage. It loads that file into the screenshot view with Glide and blurs the loaded bitmap on a
 * worker thread for the backdrop. On the first layout it positions the preview and starts an
 * endlessly repeating diagonal finger animation, whose FingerRippleListener fires a ripple on the
 * install button at each repeat. The attached flag, kept by the window attach callbacks, gates
 * delivery of the blur, and detaching drops the listener and cancels the animator.
 */
package com.bralerix.plugin.view;

import app.graphics.common.util.BitmapFileUtils;
import base.kit.ui.util.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.texture.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {
    private TextView description;
    private RippleTextView installButton;
    private ImageView keyboardScreenshot;
    private ImageView backgroundBlurView;
    private ValueAnimator fingerAnimator;
    private RelativeLayout previewLayout;
    private ImageView fingerView;
    /**
     * Makes onLayout run setupPreview only on the first pass, even though setupPreview changes
     * layout params.
     */
    private boolean laidOut = false;
    /**
     * Written by the attach and detach callbacks, and read both on the blur worker thread and in
     * the task it posts back.
     */
    private boolean attached = false;
    /**
     * Created on first use by attachRippleListener and reused after that; set to null on detach,
     * so a later show builds a new one.
     */
    private FingerRippleListener rippleListener;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs fingerAnimator to be non-null. Swapping the ripple view stops any ripple on the old
     * view. Removing before adding keeps the animator from holding this listener twice, since this
     * runs on every show.
     */
    private void attachRippleListener(RippleTextView view) {
        if (rippleListener != null) {
            rippleListener.setRippleView(view);
        } else {
            rippleListener = new FingerRippleListener(view, fingerView);
        }
        fingerAnimator.removeListener(rippleListener);
        fingerAnimator.addListener(rippleListener);
    }

    /**
     * Each call makes its own single-thread executor. Attached is checked before posting and again
     * inside the posted task, because the view can detach while the radius-25 blur runs. A failing
     * blur is swallowed and leaves the backdrop unchanged.
     */
    private void blurBackground(final Bitmap originBitmap) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blur = BlurUtils.blur(originBitmap, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    backgroundBlurView.setImageBitmap(blur);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {

                }
            }
        });
        // Lets the queued blur finish, then ends the thread instead of keeping it idle.
        executor.shutdown();
    }

    /**
     * Moves the view up and left by distance pixels on both axes over duration ms, then jumps back
     * and repeats forever. Each jump calls onAnimationRepeat on the listeners.
     */
    private ValueAnimator createFingerAnimator(View view, int distance, int duration) {
        PropertyValuesHolder propertyTranX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X, 0, -distance);
        PropertyValuesHolder propertyTranY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -distance);
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, propertyTranX,
                propertyTranY);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /**
     * getIdentifier gives 0 when the package has no drawable named wallpaper. An exception also
     * leaves 0, and either way the bundled keyboard_background is used.
     */
    private int getWallpaperResId(Resources resources, String pkgName) {
        int resId = 0;
        try {
            resId = resources.getIdentifier("wallpaper", "drawable", pkgName);
        } catch (Exception ignored) {

        }
        if (resId == 0) {
            resId = R.drawable.keyboard_background;
        }
        return resId;
    }

    /**
     * Returns null when external storage is unavailable, when saveBitmap reports failure or when
     * anything throws; otherwise returns the wallpaper.jpg file.
     */
    private File saveWallpaper(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return null;
            }

            Resources resources = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    getWallpaperResId(resources, context.getPackageName()));
            File destFile = new File(dir, "wallpaper.jpg");
            if (BitmapFileUtils.saveBitmap(bitmap, destFile)) {
                return destFile;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private void showFingerAnimation() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.description);
        MarginLayoutParams layoutParams = (MarginLayoutParams) installButton.getLayoutParams();
        // Multiplying before dividing keeps the integer result exact enough: a width of 1080 gives
        // a left margin of 810.
        lp.setMargins(getWidth() * 3 / 4, layoutParams.topMargin + layoutParams.height / 2, 0, 0);
        fingerView.setLayoutParams(lp);
        fingerView.setVisibility(VISIBLE);
        // The animator is built and started only once. Later calls only re-register the listener,
        // so a cancelled animator stays stopped until restartAnimation starts it.
        if (fingerAnimator == null) {
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            // Scales 8 px per 1080 px of screen height, so a screen 2160 px tall gives a 16 px
            // travel.
            fingerAnimator = createFingerAnimator(fingerView, 8 * heightPixels / 1080, 1000);
            // Must follow the assignment above, because attachRippleListener uses fingerAnimator.
            attachRippleListener(installButton);
            fingerAnimator.start();
        } else {
            attachRippleListener(installButton);
        }

    }

    // Centers the preview in the space below the install button, scrolling if it does not fit.
    private void layoutPreview() {
        MarginLayoutParams lp = (MarginLayoutParams) previewLayout.getLayoutParams();
        // With a height of 1800 and a button bottom at 1200 the margin is 300. A negative value
        // means the button ends below this view, so the ScrollView scrolls by that overflow and
        // the margin becomes 0.
        int topMargin = (getHeight() - installButton.getBottom()) / 2;
        if (topMargin < 0) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installButton.getBottom() - getHeight());
            topMargin = 0;
        }
        lp.topMargin = topMargin;
        previewLayout.setLayoutParams(lp);
    }

    public void stopAnimation() {
        // Null before the first layout. Cancel keeps the animator so it can be restarted later.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    public void setupPreview() {
        layoutPreview();
        showFingerAnimation();
    }

    public void pauseAnimation() {
        stopAnimation();
    }

    public void resumeAnimation() {
        // Goes through showFingerAnimation again, so the finger is repositioned for the current
        // width.
        restartAnimation();
    }

    public void loadKeyboardScreenshot() {
        // saveWallpaper decodes and writes the file on the calling thread before Glide loads it.
        // Both callbacks return false, so Glide still handles keyboardScreenshot itself.
        Glide.with(getContext())
                .load(saveWallpaper(getContext()))
                .asBitmap()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target,
                                               boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, File model,
                                                   Target<Bitmap> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        // Blurs only while attached, since the load can finish after the view has
                        // left the window.
                        if (attached) {
                            blurBackground(resource);
                        }
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    public void restartAnimation() {
        // Creates and starts the animator if it is missing. The cancel-then-start below restarts
        // it from the beginning in every case.
        showFingerAnimation();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Drops the listener's view references, stops any ripple in progress and takes the listener
        // off the animator before cancelling it.
        if (rippleListener != null) {
            rippleListener.setFingerView(null);
            rippleListener.setRippleView(null);
            // rippleListener only exists after attachRippleListener has run, and that needs the
            // animator, so fingerAnimator is non-null here.
            fingerAnimator.removeListener(rippleListener);
            rippleListener = null;
        }

        if (fingerView != null) {
            fingerView.clearAnimation();
        }

        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundBlurView = findViewById(R.id.iv_bg_blur);
        description = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        fingerView = findViewById(R.id.finger);
        // Runs after the lookups because Glide loads into keyboardScreenshot.
        loadKeyboardScreenshot();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // setupPreview reads getWidth, getHeight and the button's bottom, so it waits until a
        // layout has sized them.
        if (!laidOut) {
            setupPreview();
            laidOut = true;
        }
    }

    /**
     * Null or empty text is ignored and does not hide a description that is already shown. Calls
     * made before inflation do nothing.
     */
    public void setInstallDescription(CharSequence content) {
        if (description == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            description.setText(content);
            description.setVisibility(VISIBLE);
        }
    }

    public void setOnInstallListener(OnClickListener listener) {
        // A null listener leaves any existing click listener in place instead of clearing it.
        if (listener == null) {
            return;
        }
        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewInstallListener(OnClickListener listener) {
        // As with the install button, a null listener is ignored.
        if (listener == null) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    /**
     * Holds the button and the finger so repeat callbacks can place ripples. Both references are
     * nulled on detach.
     */
    public static class FingerRippleListener extends AnimatorListenerAdapter {
        ImageView fingerView;
        RippleTextView rippleView;

        public FingerRippleListener(RippleTextView rippleView, ImageView fingerView) {
            this.rippleView = rippleView;
            this.fingerView = fingerView;
        }

        public void setFingerView(ImageView fingerView) {
            this.fingerView = fingerView;
        }

        public void setRippleView(RippleTextView rippleView) {
            if (this.rippleView != null) {
                this.rippleView.stopRipple();
            }
            this.rippleView = rippleView;
        }

        // Each animation cycle starts a ripple at the finger's position relative to the button.
        @Override
        public void onAnimationRepeat(Animator animation) {
            // Uses layout positions, not translated ones, so the ripple lands at the finger's
            // resting spot. For example, finger left 810 and button left 60 give x = 750.
            rippleView.startRipple(
                    fingerView.getLeft() - rippleView.getLeft(),
                    fingerView.getTop() - rippleView.getTop());
        }
    }

}
