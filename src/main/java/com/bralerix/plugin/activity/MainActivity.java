/*
 * Hosts the launcher screen in a PreviewThemeView, fed with the launch intent's "source" extra,
 * the logo, the keyboard screenshot and the call-to-action text before its keyboard is inflated.
 * Both the install and the preview-install listeners call AppManager.applyTheme. Each resume
 * restarts the finger animation and each pause stops the preview.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ikeyboard.theme.texture.R;
import com.bralerix.plugin.manager.AppManager;
import com.bralerix.plugin.view.PreviewThemeView;

/**
 * The launcher screen: the theme preview with the finger that points at the next step.
 */
public class MainActivity extends Activity {
    private PreviewThemeView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's root must be a PreviewThemeView, or the cast throws.
        previewView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(previewView);
        // A missing extra passes null.
        previewView.setSource(getIntent().getStringExtra("source"));
        previewView.setLogo(R.drawable.logo);
        previewView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
        previewView.setCta(R.string.cta);
        previewView.inflateKeyboard();
        previewView.setOnInstallListener(view -> AppManager.getInstance().applyTheme());
        previewView.setOnPreviewInstallListener(view -> AppManager.getInstance().applyTheme());
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewView.restartFingerAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewView.stopPreview();
    }
}
