/*
 * Shows the theme preview in a PreviewInstallView, set up the same way as the launcher screen,
 * with install calling AppManager.applyTheme. The preview pauses and resumes with the activity and
 * is stopped only in onDestroy, so a paused screen picks up where it left off.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ikeyboard.theme.texture.R;
import com.bralerix.plugin.manager.AppManager;
import com.bralerix.plugin.view.PreviewInstallView;

/**
 * The theme preview that the keyboard app opens, with a "source" extra.
 */
public class PreviewActivity extends Activity {
    private PreviewInstallView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewView = (PreviewInstallView) getLayoutInflater().inflate(R.layout.activity_preview, null);
        setContentView(previewView);
        previewView.setSource(getIntent().getStringExtra("source"));
        previewView.setLogo(R.drawable.logo);
        previewView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
        previewView.setCta(R.string.cta);
        previewView.inflateKeyboard();
        // Only install gets a listener here; this activity does not set up the wallpaper button.
        previewView.setOnInstallListener(view -> AppManager.getInstance().applyTheme());
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewView.resumePreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewView.pausePreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        previewView.stopPreview();
    }
}
