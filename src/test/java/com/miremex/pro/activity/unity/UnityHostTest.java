/*
 * Checks the Unity MainActivity under Robolectric through the Unity log tag. The tests cover that
 * mUnityPlayer is the content view, that it receives lifecycle, focus and key input, and that only
 * one host may run at a time.
 */
package com.miremex.pro.activity.unity;

import static com.miremex.pro.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.miremex.pro.RewardedApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 3: the Unity host. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostTest {

    @Test
    public void playerIsTheContentAndGetsLifecycleFocusAndInput() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = controller.get();
        assertEquals("UNITY", RewardedApp.ENGINE);
        // The first child of the content frame must be the very object held in mUnityPlayer.
        assertSame(host.mUnityPlayer, ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0));

        controller.windowFocusChanged(true);
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        controller.pause();
        // The resume entry comes from setup; the pause entry shows the player follows the
        // controller's pause.
        assertTrue(logs("Unity").containsAll(Arrays.asList("resume", "windowFocusChanged true", "pause")));
        assertTrue(logs("Unity").stream().anyMatch(m -> m.startsWith("injectEvent KeyEvent { action=ACTION_DOWN")));
        controller.stop().destroy();
    }

    @Test
    public void aSecondHostFinishesAtOnceWhileOneRuns() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A second host built while the first is alive finishes during create.
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());

        first.pause().stop().destroy();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
        // Once the first host is destroyed a new one may run, so the single-host check depends on
        // destroy.
        assertFalse(next.get().isFinishing());
        next.destroy();
    }
}
