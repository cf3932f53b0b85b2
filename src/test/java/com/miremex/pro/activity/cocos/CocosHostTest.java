/*
 * Drives the Cocos MainActivity under Robolectric and checks what it hands on: scripts given to
 * the Cocos engine, AppLovin calls, receivers, the clipboard and vibration. Most tests start the
 * host through startCocosHost and then make a FouraceBridge, EngineCallbackSender or MainActivity
 * static call. They then idle the main looper so posted ad and callback work runs before the
 * assertions. The services test gives a subclass host its own assets holding project.json.
 */
package com.miremex.pro.activity.cocos;

import static com.miremex.pro.TestSupport.cocos;
import static com.miremex.pro.TestSupport.idle;
import static com.miremex.pro.TestSupport.logs;
import static com.miremex.pro.TestSupport.startCocosHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.EngineCallbackSender;
import app.services.lifecycle.LifecycleService;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.miremex.pro.FouraceBridge;
import com.miremex.pro.RewardedApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2, 4, 7, 8, 12 and 15: what runs in and through the Cocos host. */
@RunWith(RobolectricTestRunner.class)
public class CocosHostTest {

    @Test
    public void hostStartsTheSdksLoadsAdsAndWatchesTheNetwork() {
        MainActivity host = startCocosHost();
        assertEquals("COCOS", RewardedApp.ENGINE);
        assertTrue(AppLovinSdk.getInstance(host).isInitialized());
        // The expected script is eventCallback("{\"ad_event\":\"request\",...}"): the JSON is
        // passed as a quoted script string, so its own quotes arrive escaped with backslashes.
        assertTrue(cocos().contains("cc.SDKCallbackManager.eventCallback(\"{\\\"ad_event\\\":\\\"request\\\","
                + "\\\"ad_type\\\":\\\"video\\\",\\\"media\\\":\\\"max\\\",\\\"media_unit_id\\\":\\\"video-unit\\\"}\")"));
        assertTrue(cocos().contains("cc.SDKCallbackManager.eventCallback(\"{\\\"ad_event\\\":\\\"request\\\","
                + "\\\"ad_type\\\":\\\"inter\\\",\\\"media\\\":\\\"max\\\",\\\"media_unit_id\\\":\\\"inter-unit\\\"}\")"));
        // MaxAdView.loadAd logs this as soon as the banner load is asked for, before its fill is
        // posted.
        assertTrue(logs("AppLovin").contains("loadAd BANNER banner-unit"));
        // Exactly one connectivity receiver must be registered; a second registration would fail
        // this.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }

    /** Records each lifecycle call it gets. */
    public static class RecordingService implements LifecycleService {
        /**
         * Static, so every instance appends to the same list, in call order.
         */
        static final List<String> calls = new ArrayList<>();

        public void initialize(Context context) { calls.add("initialize"); }
        public void initWithView(GLSurfaceView view) { calls.add("initWithView"); }
        public void onCreate(Bundle bundle) { calls.add("onCreate"); }
        public void onStart() { calls.add("onStart"); }
        public void onResume() { calls.add("onResume"); }
        public void onPause() { calls.add("onPause"); }
        public void onStop() { calls.add("onStop"); }
        public void onRestart() { calls.add("onRestart"); }
        public void onDestroy() { calls.add("onDestroy"); }
        public void onLowMemory() { calls.add("onLowMemory"); }
        public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
        public void onRestoreInstanceState(Bundle savedInstanceState) { calls.add("onRestoreInstanceState"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
        public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        public void onConfigurationChanged(Configuration configuration) { calls.add("onConfigurationChanged"); }
    }

    /** The Cocos host whose assets hold this test's project.json. */
    public static class ServiceHost extends MainActivity {
        /**
         * Set before the activity is built, so every getAssets call the host makes returns the
         * test's archive.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void listedServicesHearEveryLifecycleEventAndABadNameKeepsThoseBefore() throws Exception {
        // A temp zip laid out like an APK: once its path is added, its assets/ entries become the
        // AssetManager's assets.
        File apk = File.createTempFile("services", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/project.json"));
            String service = RecordingService.class.getName();
            // The third entry names the same class again, after the bad name. The expected calls,
            // each listed once, show that loading stops at no.such.Service and only the first
            // service is kept.
            zip.write(("{\"serviceClassPath\": [\"" + service + "\", \"no.such.Service\", \"" + service + "\"]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Built by reflection through the no-argument constructor, then pointed at the temp
        // archive.
        ServiceHost.assets = AssetManager.class.getDeclaredConstructor().newInstance();
        ServiceHost.assets.addAssetPath(apk.getPath());

        ActivityController<ServiceHost> host = Robolectric.buildActivity(ServiceHost.class).setup();
        Bundle state = new Bundle();
        // Robolectric's restart runs onRestart and then onStart, so the restore lands after the
        // second onStart.
        host.pause().stop().saveInstanceState(state).restart().restoreInstanceState(state);
        host.get().onLowMemory();
        host.pause().stop().destroy();
        // initWithView comes before initialize and no onCreate is recorded. onActivityResult,
        // onNewIntent and onConfigurationChanged are never triggered here.
        assertEquals(Arrays.asList("initWithView", "initialize", "onStart", "onResume", "onPause", "onStop",
                "onSaveInstanceState", "onRestart", "onStart", "onRestoreInstanceState", "onLowMemory",
                "onPause", "onStop", "onDestroy"), RecordingService.calls);
    }

    @Test
    public void interstitialShowsAndReportsEachStepToTheEngine() {
        startCocosHost();
        // The ad is ready with no further idle, so the load begun during setup has already been
        // filled by startCocosHost's idle.
        assertTrue(FouraceBridge.interstitialAdReady("level_end"));
        FouraceBridge.showInterstitialAd("level_end");
        idle();
        List<String> scripts = cocos();
        assertTrue(scripts.contains("cc.SDKCallbackManager.onInterstitialAdShow(\"level_end\")"));
        assertTrue(scripts.contains("cc.SDKCallbackManager.onInterstitialAdClose(\"level_end\")"));
        // Each step must appear as an inter eventCallback; the prefix check ignores the rest of
        // the JSON, such as media and unit id.
        for (String step : new String[]{"request", "fill", "impression", "close"}) {
            assertTrue(step, scripts.stream().anyMatch(s -> s.startsWith("cc.SDKCallbackManager.eventCallback(\"{\\\"ad_event\\\":\\\""
                    + step + "\\\",\\\"ad_type\\\":\\\"inter\\\"")));
        }

        // One that fails to show, here behind a rewarded video, closes for the game and loads anew.
        FouraceBridge.showRewardAD("shop");
        // There is no idle after the rewarded show. MaxRewardedAd extends MaxInterstitialAd and
        // shares its static showing flag, which is already set, so this interstitial's display
        // fails instead of showing.
        FouraceBridge.showInterstitialAd("pause");
        idle();
        assertFalse(cocos().contains("cc.SDKCallbackManager.onInterstitialAdShow(\"pause\")"));
        assertTrue(cocos().contains("cc.SDKCallbackManager.onInterstitialAdClose(\"pause\")"));
        // Ready again, so the failure started a new load, which the idle above has already filled.
        assertTrue(FouraceBridge.interstitialAdReady("pause"));
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndReportsClicks() {
        MainActivity host = startCocosHost();
        FouraceBridge.showBanner();
        idle();
        ViewGroup content = host.findViewById(android.R.id.content);
        // The banner is expected as the last child of the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The banner callbacks carry an empty string as their argument.
        assertTrue(cocos().contains("cc.SDKCallbackManager.onBannerShow(\"\")"));

        // This works only after the idle above: the view reports a click only once its posted load
        // has set an ad.
        banner.performClick();
        idle();
        assertTrue(cocos().contains("cc.SDKCallbackManager.onBannerClicked(\"\")"));

        FouraceBridge.hideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(cocos().contains("cc.SDKCallbackManager.onBannerClose(\"\")"));
    }

    @Test
    public void callbacksGoToTheSetEngineEscapedOrToBothWhenNoneIsSet() {
        startCocosHost();
        EngineCallbackSender.getInstance().dispatch("onNote", "say \"hi\" \\ \nnext\r");
        idle();
        // The text say "hi" \ newline next carriage-return reaches the script as say \"hi\" \\
        // \nnext\r. Quote and backslash gain a leading backslash, and newline and carriage return
        // become \n and \r.
        assertEquals("cc.SDKCallbackManager.onNote(\"say \\\"hi\\\" \\\\ \\nnext\\r\")", last(cocos()));
        assertTrue(logs("Unity").isEmpty());

        // ENGINE is a static field, so setting it here redirects later dispatches without
        // rebuilding the host.
        RewardedApp.ENGINE = "UNITY";
        EngineCallbackSender.getInstance().dispatch("onUnityOnly", "1");
        idle();
        assertEquals("UnitySendMessage SDKCallbackManager onUnityOnly 1", last(logs("Unity")));
        assertFalse(last(cocos()).contains("onUnityOnly"));

        // With no engine set, the same call goes out both as a Unity message and as a Cocos
        // script.
        RewardedApp.ENGINE = null;
        EngineCallbackSender.getInstance().dispatch("onBoth", "2");
        idle();
        assertEquals("UnitySendMessage SDKCallbackManager onBoth 2", last(logs("Unity")));
        assertEquals("cc.SDKCallbackManager.onBoth(\"2\")", last(cocos()));
    }

    @Test
    public void helpersCopyFollowConnectivityAndVibrate() {
        MainActivity host = startCocosHost();
        MainActivity.JavaCopy("invite-42");
        // The copy needs this idle before the clipboard holds the text.
        idle();
        ClipboardManager clipboard = host.getSystemService(ClipboardManager.class);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(MainActivity.isNetworkAvailable());
        // Dropping every network from Robolectric's ConnectivityManager makes the check return
        // false.
        shadowOf(host.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        assertFalse(MainActivity.isNetworkAvailable());

        MainActivity.vibrate(120);
        // The millisecond count reaches the Vibrator unchanged.
        assertEquals(120, shadowOf(host.getSystemService(Vibrator.class)).getMilliseconds());
    }

    /**
     * Returns the last item; an empty list throws IndexOutOfBoundsException.
     */
    private static String last(List<String> items) {
        return items.get(items.size() - 1);
    }
}
