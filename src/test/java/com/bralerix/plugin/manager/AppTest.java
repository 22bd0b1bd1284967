/*
 * Checks App's behaviour through the lines that Analytics writes under the "Analytics" log tag.
 * The first test reads the events from the application Robolectric created, then calls onCreate
 * again to see the event for a later start. awaitWorker relies on runInBackground running tasks in
 * posting order to wait for everything already queued. Other tests cover broadcasts reaching the
 * registered receivers, the worker's ordering with a null task in between, and Glide's pool being
 * emptied on low memory.
 */
package com.bralerix.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shared.storage.prefs.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Each message reads "category value", the form Analytics.logEvent writes.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        return events;
    }

    private static void awaitWorker() throws InterruptedException {
        // Because tasks run in posting order, every earlier task has finished by the time this
        // countdown runs.
        CountDownLatch done = new CountDownLatch(1);
        App.runInBackground(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void firstStartReportsLaunchAndLaterStartsReportStart() throws Exception {
        List<String> first = events();
        // Exactly two events come from the app Robolectric created: the app_launch record with its
        // extras, and the first-launch report, which is null because no keyboard is selected.
        assertEquals(2, first.size());
        assertTrue(first.get(0), first.get(0).startsWith("app_launch " + app.getPackageName() + " {"));
        assertTrue(first.get(0).contains("app_version=120") && first.get(0).contains("kbd_version=-1"));
        assertEquals("first_launch null", first.get(1));
        // The stored version matches the app_version in the launch event.
        assertEquals(120, PrefsHelper.getInt(app, "last_version", 0));

        // Waits for start-up work on the worker before clearing the log, so none of its events
        // land after the clear.
        awaitWorker();
        ShadowLog.clear();
        app.onCreate();
        assertEquals(List.of("app_start " + app.getPackageName() + " null"), events());
    }

    @Test
    public void registeredReceiversReportBroadcasts() {
        ShadowLog.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.keyboard")));
        // Idles the main looper so the receivers run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("boot " + Intent.ACTION_BOOT_COMPLETED, "package_added com.example.keyboard"), events());
    }

    @Test
    public void backgroundTasksRunInPostingOrderOnWorker() throws Exception {
        List<String> runs = Collections.synchronizedList(new ArrayList<>());
        App.runInBackground(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            runs.add("first " + Thread.currentThread().getName());
        });
        // A null task between the two must not stop the second one from running.
        App.runInBackground(null);
        App.runInBackground(() -> runs.add("second " + Thread.currentThread().getName()));
        awaitWorker();
        // Both run on the thread named "Worker", and the first finishes first despite its 50 ms
        // sleep.
        assertEquals(List.of("first Worker", "second Worker"), runs);
    }

    @Test
    public void lowMemoryEmptiesGlideMemory() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        app.onLowMemory();
        // onLowMemory must empty Glide's bitmap pool, so the pooled 10 by 10 bitmap is gone.
        assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
    }
}
