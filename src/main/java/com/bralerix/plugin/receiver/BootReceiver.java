/*
 * Logs a "boot" analytics event with the broadcast's action for each boot-completed broadcast it
 * gets; register adds a new instance at runtime through the given context.
 */
package com.bralerix.plugin.receiver;

import base.core.analytics.Analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BootReceiver extends BroadcastReceiver {
    public static void register(Context context) {
        context.registerReceiver(new BootReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.logEvent(context, "boot", intent.getAction());
    }
}
