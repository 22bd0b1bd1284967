/*
 * Full-screen layout that shows a theme screenshot over a blurred copy of itself, with an icon,
 * description, call-to-action and an optional live keyboard preview. onFinishInflate looks up the
 * child views and wires the wallpaper button; the first onLayout then positions the preview area,
 * because the margin math needs measured heights. Screenshots load through Glide, and a loaded
 * bitmap is blurred off the main thread while the view is attached before it fills the background
 * view. The attached flag, kept by the window callbacks, gates asynchronous results, and detaching
 * pauses and releases the keyboard preview.
 */
package com.bralerix.plugin.view;

import base.core.analytics.Analytics;
import base.kit.ui.util.BlurUtils;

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

public class PreviewInstallView extends RelativeLayout {
    /**
     * Guards onLayout so the preview is set up only on the first layout pass.
     */
    private boolean initialized;
    private ImageView screenshotView;
    private ImageView blurBackground;
    private ImageView iconView;
    private TextView description;
    private TextView ctaButton;
    private RippleTextView wallpaperButton;
    private RippleTextView installButton;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; read on the blur worker thread as
     * well as the main thread.
     */
    private boolean attached;

    /**
     * Null until inflateKeyboard is called; each preview method checks for null, so they do
     * nothing before then.
     */
    private KeyboardPreview keyboardPreview;

    private String source;
    private View installContainer;
    private RelativeLayout previewContainer;


    public PreviewInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call makes its own single-thread executor, and shutdown after submitting lets the
     * queued blur finish and then ends the thread. The result is posted to the UI thread, and
     * attached is checked both before posting and inside the posted task because the view can be
     * detached in between. Any exception from the blur leaves the background unchanged.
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
     * The analytics event is logged on every click, but the wallpaper screen opens only when the
     * view is attached and shown. Starting an activity from the application context requires
     * FLAG_ACTIVITY_NEW_TASK.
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
        }
    }

    /**
     * Sets the preview's top margin to half the space between the install container's bottom and
     * the view's bottom: height 1600 and bottom 1200 give 200. If the container runs past the
     * view, say bottom 1800, the half would be -100, so the scroll view is scrolled by 200 px and
     * the margin becomes 0.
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

    public void pausePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.pause();
        }
    }

    /**
     * Unlike pausePreview, also stops the preview after pausing it.
     */
    public void stopPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.pause();
            keyboardPreview.stop();
        }
    }

    /**
     * The null check makes repeat calls harmless; a ViewStub replaces itself in the hierarchy when
     * inflated, so looking it up a second time would not find it.
     */
    public void inflateKeyboard() {
        if (null == keyboardPreview) {
            final ViewStub themeStub = findViewById(R.id.theme_preview);
            final View themeView = themeStub.inflate();
            keyboardPreview = new KeyboardPreview(themeView);
        }
    }

    /**
     * The margin is recomputed between prepare and resume; with no keyboard preview only the
     * margin is updated.
     */
    public void refreshPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.prepare();
        }
        adjustPreviewMargin();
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

    public void resumePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.resume();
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
        // Pauses before releasing so the preview is no longer running when its resources are
        // freed.
        if (null != keyboardPreview) {
            keyboardPreview.pause();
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
            // Deferred to the first layout because adjustPreviewMargin reads getHeight and
            // getBottom, which are zero before layout.
            refreshPreview();
            initialized = true;
        }
    }

    public void setCta(int resId) {
        if (null != ctaButton) {
            ctaButton.setText(resId);
        }
    }

    public void setInstallDescription(CharSequence desc) {
        // Null or empty text leaves the view untouched, so its visibility from the layout stands.
        if (null != description && !TextUtils.isEmpty(desc)) {
            description.setText(desc);
            description.setVisibility(VISIBLE);
        }
    }

    /**
     * Both listener callbacks return false, so Glide still handles the result and puts the bitmap
     * into screenshotView; a ready bitmap is also sent to applyBlur while attached.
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
