/*
 * Application class that sets up process-wide services at startup and exposes a static context and
 * one background looper thread. onCreate stores the instance, starts the worker thread,
 * initialises analytics and SDK components, reports a launch event, registers receivers, handles
 * first launch and installs activity tracking, in that order. runInBackground and getWorkerHandler
 * share the lazily created HandlerThread, so tasks posted through the handler run one at a time in
 * posting order. Memory callbacks forward to Glide.
 */
package com.bralerix.plugin.manager;

import base.core.analytics.Analytics;
import base.core.util.DebugConfig;
import base.core.util.PackageUtils;
import base.kit.data.EventData;
import base.kit.ui.util.ActivityTracker;
import base.sdk.core.SdkManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.texture.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.FirstLaunchHandler;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.smartcross.app.CrossPromotion;

import shared.storage.prefs.util.PrefsHelper;

public class App extends MultiDexApplication {
    private static App instance;
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    /**
     * Null tasks are ignored; a new thread is used only if no worker handler is returned.
     */
    public static void runInBackground(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Handler workerHandler = getWorkerHandler();
        if (workerHandler != null) {
            workerHandler.post(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls create just one HandlerThread; later calls return the
     * cached handler.
     */
    public static synchronized Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    /**
     * The created activity is added to ActivityTracker and made current; destroyed ones are
     * removed, and the other lifecycle events are ignored.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.add(activity);
                ActivityTracker.setCurrent(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.remove(activity);
            }
        });
    }

    /**
     * The 'app_launch' preference defaults to true, so the first run logs 'app_launch' with name
     * and version extras and then clears the flag on the worker thread; later runs log 'app_start'
     * without extras.
     */
    public void reportAppLaunch() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean appLaunch = preferences.getBoolean("app_launch", true);
        if (appLaunch) {
            String selectedKeyboard = PackageUtils.getKeyboardPackage(this);
            EventData.Extras params = new EventData.Extras();
            params.put("name", getString(R.string.app_name));
            params.put("app_version", "" + PackageUtils.getAppVersion(this));
            params.put("kbd_version", "" + PackageUtils.getPackageVersion(this, selectedKeyboard));
            Analytics.logAppEvent(this, "app_launch", getPackageName(), params);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // commit blocks until the value is written, and running it here keeps that
                    // wait off the main thread.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("app_launch", false)
                            .commit();
                }
            });
        } else {
            Analytics.logAppEvent(this, "app_start", getPackageName(), null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers so anything they reach through App.getInstance gets a
        // non-null context.
        instance = this;
        new DebugConfig.Builder().setDebug(false);
        getWorkerHandler();
        Analytics.init(this, "YOUR_API_TOKEN", "YOUR_APP_KEY");
        CrossPromotion.init(getApplicationContext());
        SdkManager.getInstance().init(getApplicationContext());
        AppManager.getInstance().init();
        reportAppLaunch();
        BootReceiver.register(this);
        PackageInstallReceiver.register(this);
        // A stored 0 means no version has been written yet, which triggers first-launch handling;
        // the value is then rewritten only when it differs from 120, so normal starts skip the
        // write.
        int lastVersion = PrefsHelper.getInt(this, "last_version", 0);
        if (lastVersion == 0) {
            new FirstLaunchHandler(this).handle();
        }
        if (120 != lastVersion) {
            PrefsHelper.putInt(this, "last_version", 120);
        }
        registerActivityCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory cache.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system's trim level on to Glide's caches.
        Glide.get(this).trimMemory(level);
    }
}
