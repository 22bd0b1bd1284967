/*
 * Same screenshot, blur and keyboard-preview layout as the install view, plus an animated finger
 * that points at the button to tap next. The first onLayout calls startPreview, which positions
 * the preview area and runs updateFingerPosition; that method picks a target button from the
 * description visibility, the source string and two stored flags, places the finger, and creates
 * the looping animator on first use. FingerAnimatorListener links the animator to the chosen
 * button so each animation restart fires a ripple at the finger's spot. The attached flag gates
 * asynchronous results, and detaching unhooks the listener, cancels the animation and releases the
 * keyboard preview.
 */
package com.bralerix.plugin.view;

import base.core.analytics.Analytics;
import base.kit.ui.util.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.texture.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import shared.storage.prefs.util.PrefsHelper;

public class PreviewThemeView extends RelativeLayout {
    /**
     * Ensures startPreview runs on the first layout pass only.
     */
    private boolean initialized;
    private ImageView screenshotView;
    private ImageView blurBackground;
    private ImageView iconView;
    private TextView description;
    private TextView ctaButton;
    private RippleTextView wallpaperButton;
    private RippleTextView installButton;
    private boolean attached;

    private KeyboardPreview keyboardPreview;

    /**
     * Created lazily by updateFingerPosition and reused afterwards; cancel followed by start
     * restarts it from the beginning.
     */
    private ValueAnimator fingerAnimator;
    private ImageView fingerView;
    /**
     * Null before the first updateFingerPosition and again after detach.
     */
    private FingerAnimatorListener fingerListener;
    private String source;
    private View installContainer;
    private RelativeLayout previewContainer;


    public PreviewThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the current target button and finger view and turns each animation repeat into a
     * ripple on the button; its references are swapped through bindButton and setFinger instead of
     * building a new listener.
     */
    public static class FingerAnimatorListener extends AnimatorListenerAdapter {
        RippleTextView button;
        ImageView finger;

        public FingerAnimatorListener(RippleTextView button, ImageView finger) {
            this.button = button;
            this.finger = finger;
        }

        public void setFinger(ImageView finger) {
            this.finger = finger;
        }

        /**
         * Stops any ripple on the previous button before switching, so only one button ripples at
         * a time; passing null stops it and leaves no target.
         */
        public void bindButton(RippleTextView button) {
            if (this.button != null) {
                this.button.stopRipple();
            }
            this.button = button;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // The ripple origin is the finger's left/top minus the button's, e.g. finger at
            // 810,100 and button at 40,60 gives a ripple at 770,40. This runs only on repeats, so
            // the first ripple comes after one full cycle.
            int fingerX = finger.getLeft();
            int fingerY = finger.getTop();
            int buttonX = button.getLeft();
            int buttonY = button.getTop();
            button.startRipple(fingerX - buttonX, fingerY - buttonY);
        }
    }

    /**
     * Only the first call creates a listener, capturing fingerView then; later calls rebind its
     * button. fingerAnimator must already exist, since the listener is registered on it.
     */
    private void attachFingerListener(RippleTextView button) {
        if (fingerListener != null) {
            fingerListener.bindButton(button);
        } else {
            fingerListener = new FingerAnimatorListener(button, fingerView);
        }
        // Keep the listener registered only once
        fingerAnimator.removeListener(fingerListener);
        fingerAnimator.addListener(fingerListener);
    }

    /**
     * Blurs on a throwaway single-thread executor that shutdown ends once its one task finishes.
     * attached is checked on the worker and again on the UI thread, since the view can be detached
     * between posting and running; exceptions from blurring are swallowed.
     */
    private void applyBlur(final Bitmap image) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BlurUtils.blur(image, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    blurBackground.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Moves the view diagonally up-left by distance px from 0 and jumps back each cycle, forever.
     * Every restart fires onAnimationRepeat and so a ripple.
     */
    private ValueAnimator createFingerAnimator(View fingerView, int distance, int duration) {
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fingerView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -distance),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -distance));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /**
     * After the launch attempt, re-runs updateFingerPosition so the finger and ripple follow the
     * target chosen by the current flags; both happen only while attached and shown.
     */
    private void onWallpaperClick(View view) {
        Analytics.logEvent(App.getInstance(), "set_wallpaper_button", "set_click");
        if (attached && isShown()) {
            try {
                Intent setActivity = new Intent();
                setActivity.setClass(getContext(), WallpaperActivity.class);
                setActivity.putExtra("source", source);
                setActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(setActivity);
            } catch (Exception ignored) {

            }
            updateFingerPosition();
        }
    }

    /**
     * Targets are chosen in priority order: a visible description anchors the finger below it and
     * keeps the install button; otherwise a 'splash' source or a false 'apply_kb' flag targets the
     * install button below the icon; a false 'apply_wallpaper' flag targets the wallpaper button
     * below the install container; with both flags true, the install button is targeted.
     */
    private void updateFingerPosition() {
        RippleTextView targetButton = installButton;
        MarginLayoutParams targetLayoutParams = (MarginLayoutParams) targetButton.getLayoutParams();
        RelativeLayout.LayoutParams fingerLayoutParams = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        if (description.getVisibility() == View.VISIBLE) {
            fingerLayoutParams.addRule(RelativeLayout.BELOW, R.id.description);
        } else {
            if (TextUtils.equals("splash", source)) {
                targetLayoutParams = (MarginLayoutParams) installButton.getLayoutParams();
                targetButton = installButton;
                fingerLayoutParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            } else if (!PrefsHelper.getBoolean(App.getInstance(), "apply_kb")) {
                targetLayoutParams = (MarginLayoutParams) installButton.getLayoutParams();
                targetButton = installButton;
                fingerLayoutParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            } else if (!PrefsHelper.getBoolean(App.getInstance(), "apply_wallpaper")) {
                targetButton = wallpaperButton;
                targetLayoutParams = (MarginLayoutParams) wallpaperButton.getLayoutParams();
                fingerLayoutParams.addRule(RelativeLayout.BELOW, R.id.install_container);
            } else {
                // After this reset the next call picks the wallpaper button again, unless the flag
                // is set back to true first.
                PrefsHelper.putBoolean(App.getInstance(), "apply_wallpaper", false);
                targetLayoutParams = (MarginLayoutParams) installButton.getLayoutParams();
                targetButton = installButton;
                fingerLayoutParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            }
        }
        // targetLayoutParams.height is the layout-param value, not the measured height. Example:
        // width 1080, height 120 and topMargin 40 place the finger at left 810, top 100.
        fingerLayoutParams.setMargins(getWidth() * 3 / 4, targetLayoutParams.height / 2 + targetLayoutParams.topMargin, 0, 0);
        fingerView.setLayoutParams(fingerLayoutParams);
        fingerView.setVisibility(VISIBLE);
        // The first call creates and starts the animator; later calls only rebind the listener, so
        // an animator cancelled by stopPreview stays stopped until restartFingerAnimation.
        if (fingerAnimator == null) {
            // The distance scales with screen height using integer division: 1920 px gives
            // 15360/1080 = 14 px.
            fingerAnimator = createFingerAnimator(fingerView, getResources().getDisplayMetrics().heightPixels * 8 / 1080, 1000);
            attachFingerListener(targetButton);
            fingerAnimator.start();
        } else {
            attachFingerListener(targetButton);
        }
    }

    /**
     * Gives the preview a top margin of half the space between the install container's bottom and
     * the view's bottom: height 2000 and bottom 1400 give 300. If the container overflows, say
     * bottom 2200, the half would be -100, so the scroll view scrolls by 200 px and the margin
     * becomes 0.
     */
    private void adjustPreviewMargin() {
        MarginLayoutParams previewLayoutParams = (MarginLayoutParams) previewContainer.getLayoutParams();
        int topMargin = getHeight();
        topMargin -= installContainer.getBottom();
        topMargin /= 2;
        if (topMargin < 0) {
            ScrollView contentContainerScroll = findViewById(R.id.scrollView);
            int scrollY = installContainer.getBottom() - getHeight();
            contentContainerScroll.scrollTo(0, scrollY);
            topMargin = 0;
        }
        previewLayoutParams.topMargin = topMargin;
        previewContainer.setLayoutParams(previewLayoutParams);
    }

    /**
     * Cancels the finger animation and pauses the keyboard preview without releasing it, so
     * restartFingerAnimation can bring both back.
     */
    public void stopPreview() {
        if (null != fingerAnimator) {
            fingerAnimator.cancel();
        }
        if (null != keyboardPreview) {
            keyboardPreview.pause();
        }
    }

    /**
     * The null check makes repeat calls harmless; a ViewStub replaces itself in the hierarchy once
     * inflated.
     */
    public void inflateKeyboard() {
        if (null == keyboardPreview) {
            final ViewStub themeStub = findViewById(R.id.theme_preview);
            final View themeView = themeStub.inflate();
            keyboardPreview = new KeyboardPreview(themeView);
        }
    }

    /**
     * The margin and finger placement run after prepare and before resume, and both read measured
     * sizes, which is why the first onLayout calls this.
     */
    public void startPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.prepare();
        }
        adjustPreviewMargin();
        updateFingerPosition();
        if (null != keyboardPreview) {
            keyboardPreview.resume();
        }
    }

    public void hidePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.hide();
        }
    }

    public void showPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.show();
        }
    }

    /**
     * updateFingerPosition may create and start the animator on its first run; cancel then start
     * sends it back to the beginning either way. The keyboard preview paused by stopPreview is
     * resumed too.
     */
    public void restartFingerAnimation() {
        updateFingerPosition();
        if (null != fingerAnimator) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
        if (null != keyboardPreview) {
            keyboardPreview.resume();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * Drops the listener's view references and takes the listener off the animator. The next
     * updateFingerPosition builds a fresh one.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // fingerAnimator is non-null here, since a listener exists only after attachFingerListener
        // registered it on the animator.
        if (null != fingerListener) {
            fingerListener.setFinger(null);
            fingerListener.bindButton(null);
            fingerAnimator.removeListener(fingerListener);
            fingerListener = null;
        }
        if (null != fingerView) {
            // clearAnimation affects only view animations; the property animator is stopped by the
            // cancel below.
            fingerView.clearAnimation();
        }
        if (null != fingerAnimator) {
            fingerAnimator.cancel();
        }
        if (null != keyboardPreview) {
            keyboardPreview.pause();
            // Paused first so the preview is no longer running when its resources are freed.
            keyboardPreview.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        blurBackground = findViewById(R.id.iv_bg_blur);
        description = findViewById(R.id.description);
        screenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewContainer = findViewById(R.id.rlPreview);
        iconView = findViewById(R.id.ic_icon);
        ctaButton = findViewById(R.id.ctaBtn);

        fingerView = findViewById(R.id.finger);
        // The no-op listener makes this view clickable, so it consumes touches that would
        // otherwise reach the views beneath it.
        findViewById(R.id.blockView).setOnClickListener(view -> {
            /* Do nothing */
        });
        wallpaperButton = findViewById(R.id.setAsWallpaperTV);
        wallpaperButton.setOnClickListener(this::onWallpaperClick);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            // Deferred to the first layout because adjustPreviewMargin and updateFingerPosition
            // read sizes that are zero before layout.
            startPreview();
            initialized = true;
        }
    }

    public void setCta(int resId) {
        if (null != ctaButton) {
            ctaButton.setText(resId);
        }
    }

    public void setInstallDescription(CharSequence desc) {
        // Null or empty text leaves the view untouched. A description shown before the first
        // layout makes updateFingerPosition anchor the finger below it.
        if (null != description && !TextUtils.isEmpty(desc)) {
            description.setText(desc);
            description.setVisibility(VISIBLE);
        }
    }

    /**
     * Both listener callbacks return false, so Glide still puts the bitmap into screenshotView; a
     * ready bitmap is also sent to applyBlur while attached.
     */
    public void setKeyboardScreenshotImageUrl(String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            applyBlur(resource);
                        }
                        return false;
                    }
                })
                .into(screenshotView);
    }

    /**
     * Same flow as setKeyboardScreenshotImageUrl, loading from a drawable resource id instead.
     */
    public void setKeyboardScreenshotRes(int resId) {
        Glide.with(getContext())
                .load(resId)
                .asBitmap()
                .listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            applyBlur(resource);
                        }
                        return false;
                    }
                })
                .into(screenshotView);
    }

    public void setLogo(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * A null listener is ignored rather than clearing one already set.
     */
    public void setOnInstallListener(View.OnClickListener listener) {
        if (null == listener) return;
        if (null != installButton) {
            installButton.setOnClickListener(listener);
        }
    }

    /**
     * Makes the whole preview area respond to clicks with the given listener; null is ignored.
     */
    public void setOnPreviewInstallListener(View.OnClickListener listener) {
        if (null == listener) return;
        if (null != previewContainer) {
            previewContainer.setOnClickListener(listener);
        }
    }

    /**
     * Read by updateFingerPosition, where 'splash' selects the install target, and sent as the
     * 'source' extra to the wallpaper screen; it must be set before the first layout for the
     * initial finger choice to use it.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Unlike setLogo(int), adds padding around the icon before Glide loads it from the URL.
     */
    public void setLogo(String url) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        iconView.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(url).into(iconView);
    }

    public void setCta(String cta) {
        if (null != ctaButton) {
            ctaButton.setText(cta);
        }
    }

}
