package com.bralerix.plugin.receiver;

import base.core.analytics.Analytics;
import base.core.util.PackageUtils;

import android.content.Context;

public class FirstLaunchHandler {
    private final Context context;

    public FirstLaunchHandler(Context context) {
        this.context = context;
    }

    /**
     * Reports the first launch with the selected keyboard's package ("null" when none).
     */
    public void handle() {
        Analytics.logEvent(context, "first_launch", PackageUtils.getKeyboardPackage(context));
    }
}
