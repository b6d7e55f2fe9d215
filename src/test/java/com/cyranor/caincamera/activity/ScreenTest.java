/*
 * Robolectric tests of the back key on the exit and main screens, which drive the paused main
 * looper by hand to check timing and read the next started activity.
 */
package com.cyranor.caincamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void exitIgnoresBackAndFinishesTheTaskAfter1500ms() {
        long created = SystemClock.uptimeMillis();
        exit activity = Robolectric.buildActivity(exit.class).setup().get();
        activity.onBackPressed();
        // Idles until 1499 ms after the clock read taken before setup. If setup took 20 ms, this
        // idles 1479 ms, so the screen must still not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1499 - SystemClock.uptimeMillis()));
        assertFalse(activity.isFinishing());
        // Another 1500 ms goes well past the 1500 ms mark, so by now the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnMainScreenWithoutAdsSetsRrAndOpensExit() {
        // ads is static, so another test may have left it set; false makes back skip the ad and
        // start exit.
        splashscreen.ads = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(1, activity.getSharedPreferences("rate", Context.MODE_PRIVATE).getInt("rr", 0));
        assertEquals(exit.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
