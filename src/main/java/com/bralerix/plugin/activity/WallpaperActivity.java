/*
 * Shows the theme's wallpaper in a WallpaperInstallView and, when either install button is
 * pressed, reads wallpaper.jpg from the app's external files directory and sets it as the system
 * wallpaper. On success it records "apply_wallpaper", logs "wallpaper_set" with the intent's
 * "source" extra and finishes. A missing file or a WallpaperManager failure leaves the screen open
 * with nothing recorded. The view's animation follows resume and pause.
 */
package com.bralerix.plugin.activity;

import base.core.analytics.Analytics;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.texture.R;
import com.bralerix.plugin.view.WallpaperInstallView;

import java.io.File;
import java.io.IOException;

import shared.storage.prefs.util.PrefsHelper;

/**
 * Shows the theme's wallpaper and sets it as the system wallpaper on install.
 */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView wallpaperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.activity_wallpaper, null);
        setContentView(wallpaperView);
        wallpaperView.setOnInstallListener(this::setWallpaper);
        wallpaperView.setOnPreviewInstallListener(this::setWallpaper);
    }

    /**
     * Sets the wallpaper.jpg that the view saved. Nothing is set when it can't be read.
     */
    private void setWallpaper(View view) {
        // decodeFile returns null when the file is absent or can't be decoded, which the next
        // check catches.
        Bitmap wallpaper = BitmapFactory.decodeFile(new File(getExternalFilesDir(null), "wallpaper.jpg").getPath());
        if (wallpaper == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(this).setBitmap(wallpaper);
        } catch (IOException e) {
            return;
        }
        // Reached only after setBitmap succeeded, so the flag and the event mean the wallpaper was
        // applied.
        PrefsHelper.putBoolean(this, "apply_wallpaper", true);
        Analytics.logEvent(this, "wallpaper_set", getIntent().getStringExtra("source"));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpaperView.resumeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wallpaperView.pauseAnimation();
    }
}
