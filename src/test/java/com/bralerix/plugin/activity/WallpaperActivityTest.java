/*
 * Checks WallpaperActivity end to end with frames paused. The install button's ripple plays and
 * keeps playing after the view is detached and reattached, and the view saves wallpaper.jpg once
 * its images load. Install then sets that file as the system wallpaper, records "apply_wallpaper"
 * and finishes the activity. It reuses MainActivityTest's frame, image and ripple helpers.
 */
package com.bralerix.plugin.activity;

import static com.bralerix.plugin.activity.MainActivityTest.awaitImage;
import static com.bralerix.plugin.activity.MainActivityTest.drawsRipple;
import static com.bralerix.plugin.activity.MainActivityTest.play;
import static com.bralerix.plugin.activity.MainActivityTest.reattach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;

import com.bralerix.plugin.view.WallpaperInstallView;
import com.ikeyboard.theme.texture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import shared.storage.prefs.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheSavedWallpaperAndSetsItOnInstall() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, WallpaperActivity.class).putExtra("source", "splash");
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        // About 1.1 s of frames, long enough for a ripple on install.
        play(1100);
        assertTrue(drawsRipple(activity.findViewById(R.id.install)));
        ((WallpaperInstallView) reattach(activity)).resumeAnimation();
        // After the reattach, resumeAnimation must start the cycle again, or no ripple would be
        // drawn.
        play(1100);
        assertTrue(drawsRipple(activity.findViewById(R.id.install)));

        awaitImage(activity.findViewById(R.id.keyboard_screenshot));
        awaitImage(activity.findViewById(R.id.iv_bg_blur));
        // The file must exist before the click, because setWallpaper decodes it and otherwise
        // returns without setting anything.
        assertTrue(new File(app.getExternalFilesDir(null), "wallpaper.jpg").isFile());

        activity.findViewById(R.id.install).performClick();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        // Reading the width back from the system slot shows that the decoded file reached
        // setBitmap.
        assertEquals(360, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertTrue(PrefsHelper.getBoolean(app, "apply_wallpaper"));
        // finish() is the last step of a successful setWallpaper.
        assertTrue(activity.isFinishing());
    }
}
