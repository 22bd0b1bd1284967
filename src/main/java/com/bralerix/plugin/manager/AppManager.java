package com.bralerix.plugin.manager;

import base.core.util.PackageUtils;

import android.content.Context;
import android.content.Intent;

import shared.storage.prefs.util.PrefsHelper;

public class AppManager {
    private static final AppManager instance = new AppManager();
    private Context context;

    public static AppManager getInstance() {
        return instance;
    }

    public void init() {
        context = App.getInstance();
    }

    /**
     * Marks "apply_kb" and opens the selected keyboard, naming this theme's package, so that the
     * keyboard applies it. Nothing opens when no keyboard is selected or it has no launch intent.
     */
    public void applyTheme() {
        PrefsHelper.putBoolean(context, "apply_kb", true);
        String keyboard = PackageUtils.getKeyboardPackage(context);
        Intent intent = keyboard == null ? null : context.getPackageManager().getLaunchIntentForPackage(keyboard);
        if (intent != null) {
            intent.putExtra("theme_package", context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
