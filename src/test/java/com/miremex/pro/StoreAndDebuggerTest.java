/*
 * Checks two FouraceBridge calls on a Robolectric MainActivity. The ad debugger call reaches the
 * AppLovin log only once the activity has been started, resumed and idled. The store call launches
 * a market view intent bound to the Play Store package.
 */
package com.miremex.pro;

import static com.miremex.pro.TestSupport.idle;
import static com.miremex.pro.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miremex.pro.activity.cocos.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 14: the store page and the ad debugger. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndDebuggerTest {

    @Test
    public void storeOpensThePlayStorePageAndTheDebuggerWaitsForAppLovin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // With the activity only created, this call must leave no debugger entry in the AppLovin
        // log.
        FouraceBridge.showADDebug();
        assertFalse(logs("AppLovin").contains("showMediationDebugger"));
        MainActivity host = controller.start().resume().get();
        idle();
        FouraceBridge.showADDebug();
        assertTrue(logs("AppLovin").contains("showMediationDebugger"));

        FouraceBridge.toStore();
        // Takes the intent that toStore started from the host, as Robolectric recorded it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.miremex.pro", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
