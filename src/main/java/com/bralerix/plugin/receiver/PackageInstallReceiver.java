/*
 * Logs a "package_added" event naming the added package for each package-added broadcast. The
 * filter needs the "package" data scheme because these broadcasts carry package:<name> data, whose
 * scheme-specific part is the name.
 */
package com.bralerix.plugin.receiver;

import base.core.analytics.Analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PackageInstallReceiver extends BroadcastReceiver {
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.logEvent(context, "package_added", intent.getData().getSchemeSpecificPart());
    }
}
