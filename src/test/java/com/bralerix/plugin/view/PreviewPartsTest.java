/*
 * Tests KeyboardPreview and RippleTextView outside any activity, with frames paused so that play
 * advances the main looper. The KeyboardPreview test walks the life cycle: resume before prepare
 * does nothing, playing lowers alpha, pause holds it, resume continues the fade and stop freezes
 * it. The ripple test checks that a circle is drawn shortly after startRipple and none after
 * stopRipple.
 */
package com.bralerix.plugin.view;

import static com.bralerix.plugin.activity.MainActivityTest.drawsRipple;
import static com.bralerix.plugin.activity.MainActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.bralerix.plugin.keyboard.KeyboardPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;


@RunWith(RobolectricTestRunner.class)
public class PreviewPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Frames wait for the clock, so that animations can be seen part way.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void keyboardPreviewPlaysPausesResumesAndStops() {
        View view = new View(app);
        KeyboardPreview preview = new KeyboardPreview(view);
        preview.resume();
        play(300);
        // Before prepare there is no animator, so resume leaves alpha at 1.
        assertEquals(1f, view.getAlpha(), 0f);

        preview.prepare();
        preview.resume();
        play(300);
        float playing = view.getAlpha();
        assertTrue(playing < 1f);

        preview.pause();
        play(300);
        assertEquals(playing, view.getAlpha(), 0f);

        preview.resume();
        play(300);
        // Resume carries on down toward 0.4 instead of starting again from 1: at 600 ms of a 1500
        // ms fade, alpha is below its paused value.
        assertTrue(view.getAlpha() < playing);

        preview.stop();
        float stopped = view.getAlpha();
        play(300);
        assertEquals(stopped, view.getAlpha(), 0f);
    }

    @Test
    public void rippleStartsAtAPointAndStops() {
        RippleTextView button = new RippleTextView(app, null);
        // The view needs a size first, because startRipple grows the radius to the larger side,
        // 200 here; unlaid out that side is 0, and no circle would be drawn.
        button.layout(0, 0, 200, 60);
        button.startRipple(150, 30);
        play(100);
        assertTrue(drawsRipple(button));

        button.stopRipple();
        // stopRipple sets the radius to 0 at once, so no circle is drawn as frames pass.
        play(100);
        assertFalse(drawsRipple(button));
    }
}
