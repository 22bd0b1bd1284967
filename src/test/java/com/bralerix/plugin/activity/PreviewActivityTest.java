/*
 * Checks PreviewActivity launched with a "keyboard" source. Install sets "apply_kb", the wallpaper
 * button opens WallpaperActivity with the same source, and an install description set on the view
 * shows in the description field. Frames are not paused here, so no animation state is checked.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.view.PreviewInstallView;
import com.ikeyboard.theme.texture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shared.storage.prefs.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installAppliesThemeAndWallpaperOpensWallpaperScreenWithSource() {
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("source", "keyboard");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        activity.findViewById(R.id.install).performClick();
        assertTrue(PrefsHelper.getBoolean(app, "apply_kb"));

        activity.findViewById(R.id.setAsWallpaperTV).performClick();
        // getNextStartedActivity returns the earliest start not yet read, so this expects install
        // to have started no keyboard activity here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("keyboard", started.getStringExtra("source"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        ((PreviewInstallView) content.getChildAt(0)).setInstallDescription("Apply, then set the wallpaper");
        // The description view is looked up after the setter, which is expected to make it visible
        // with that text.
        TextView description = activity.findViewById(R.id.description);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Apply, then set the wallpaper", description.getText().toString());
    }
}
