/*
 * Drives MainActivity under Robolectric with frames paused, so the main looper is advanced in 16
 * ms steps and animations can be inspected part way. The helpers play, awaitImage, drawsRipple and
 * reattach are shared with the wallpaper and preview-parts tests. One test checks where the finger
 * points depending on "apply_kb" and the source, and that the ripple cycle survives a detach. The
 * other checks the image loads and what the two buttons start.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralerix.plugin.view.PreviewThemeView;
import com.ikeyboard.theme.texture.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import shared.storage.prefs.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Frames wait for the clock, so that animations can be seen part way.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private MainActivity launch(String source) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("source", source);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        play(100);
        return activity;
    }

    private static int fingerBelow(Activity activity) {
        View finger = activity.findViewById(R.id.finger);
        // The id of the view the finger is laid out below, or 0 when no BELOW rule is set.
        return ((RelativeLayout.LayoutParams) finger.getLayoutParams()).getRules()[RelativeLayout.BELOW];
    }

    /**
     * Runs the main looper frame by frame for millis.
     */
    public static void play(int millis) {
        // Steps 16 ms at a time, about one frame: play(100) runs at times 0, 16, …, 96, which is
        // seven steps or 112 ms in all.
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Plays frames until the image view has a drawable: Glide decodes on its own threads and
     * delivers on the main looper.
     */
    public static void awaitImage(ImageView view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // Gives up after ten seconds of real time, and the assertion then fails; the sleep lets
        // the loader threads run between frames.
        while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
            play(16);
            Thread.sleep(20);
        }
        assertNotNull(view.getDrawable());
    }

    /**
     * Whether the view draws a ripple circle now.
     */
    public static boolean drawsRipple(View view) {
        // A 100 by 100 bitmap is enough, since the check is only whether a circle was drawn, not
        // where.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).hasDrawnCircle();
    }

    /**
     * Takes the activity's content view out of its window and puts it back.
     */
    public static View reattach(Activity activity) {
        // Removing and re-adding the child detaches it from the window and attaches it again, so
        // the tests can check that animations restart after a detach.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildAt(0);
        content.removeView(view);
        content.addView(view);
        return view;
    }

    @Test
    public void fingerPointsAtTheNextStepWithARippleEachCycle() {
        // With "apply_kb" unset, the finger sits below the icon.
        assertEquals(R.id.ic_icon, fingerBelow(launch(null)));

        // Once the theme is marked applied the finger moves below the install row, and about 1.1 s
        // later the wallpaper button draws a ripple while install does not.
        PrefsHelper.putBoolean(app, "apply_kb", true);
        MainActivity activity = launch(null);
        assertEquals(R.id.install_container, fingerBelow(activity));
        play(1100);
        assertTrue(drawsRipple(activity.findViewById(R.id.setAsWallpaperTV)));
        assertFalse(drawsRipple(activity.findViewById(R.id.install)));
        ((PreviewThemeView) reattach(activity)).restartFingerAnimation();
        // After the reattach and restartFingerAnimation the ripple shows again, so the cycle comes
        // back after a detach.
        play(1100);
        assertTrue(drawsRipple(activity.findViewById(R.id.setAsWallpaperTV)));

        // Prefs persist within the test, yet a "splash" source puts the finger back under the
        // icon.
        assertEquals(R.id.ic_icon, fingerBelow(launch("splash")));
    }

    @Test
    public void screenshotIsBlurredAndButtonsOpenKeyboardAndWallpaperScreen() throws Exception {
        // Registers a keyboard with a launcher activity and selects it as the default input
        // method, so getKeyboardPackage unflattens "com.example.keyboard/.Ime" to its package and
        // applyTheme finds a launch intent.
        ComponentName keyboard = new ComponentName("com.example.keyboard", "com.example.keyboard.Settings");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Ime");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(keyboard);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(keyboard, launcher);
        MainActivity activity = launch("keyboard");
        // Waits for both images that load off the main thread: the screenshot and its blurred
        // background.
        awaitImage(activity.findViewById(R.id.keyboard_screenshot));
        awaitImage(activity.findViewById(R.id.iv_bg_blur));

        activity.findViewById(R.id.install).performClick();
        assertTrue(PrefsHelper.getBoolean(app, "apply_kb"));
        // applyTheme starts the keyboard's launch activity with this app's package as
        // "theme_package".
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(keyboard, started.getComponent());
        assertEquals(app.getPackageName(), started.getStringExtra("theme_package"));

        // The wallpaper button passes the activity's "source" extra on to WallpaperActivity.
        activity.findViewById(R.id.setAsWallpaperTV).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("keyboard", started.getStringExtra("source"));
    }
}
