package com.miremex.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.content.ContextWrapper;
import android.os.Looper;


import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;

import com.miremex.pro.activity.cocos.MainActivity;
import com.miremex.pro.model.ConfigurationModel;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameConfigServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Reads what the app logged and lets its background work finish. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The messages logged under a tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The scripts the Cocos engine was given. */
    public static List<String> cocos() {
        List<String> scripts = new ArrayList<>();
        for (String message : logs("Cocos")) {
            // Each Cocos line starts with "evalString ". A shorter line makes substring throw.
            scripts.add(message.substring("evalString ".length()));
        }
        return scripts;
    }

    /** Runs the main looper's due tasks until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms give the five seconds. Each round sleeps before idling, so work on
        // other threads can post to the main looper first.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Grants the manifest's permissions, as a device does when it installs the app, then lets
     * Robolectric create RewardedApp from the manifest. For test classes marked
     * {@code @LazyApplication(LazyLoad.ON)}, whose app is made only when asked for.
     */
    public static RewardedApp installAndStartApp() {
        shadowOf(new ContextWrapper(ActivityThread.currentActivityThread().getSystemContext())).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
        return (RewardedApp) RuntimeEnvironment.getApplication();
    }

    /** What Adjust hands its activity handler, caught through Adjust's testing hook. */
    public static final class AdjustRecord {
        public AdjustConfig config;
        public final List<String> calls = new ArrayList<>();
    }

    /** From now on Adjust starts anew, with a handler that records what it gets. */
    public static AdjustRecord recordAdjust() {
        // Teardown drops the running Adjust instance, so the next start builds one that takes the
        // recording handler from AdjustFactory.
        Adjust.getDefaultInstance().teardown();
        AdjustRecord record = new AdjustRecord();
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(IActivityHandler.class.getClassLoader(),
                new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                    record.calls.add(method.getName());
                    if (method.getName().equals("init")) {
                        // init gets the config as its first argument. A later init overwrites an
                        // earlier one.
                        record.config = (AdjustConfig) args[0];
                    }
                    // A proxy that returns null for a primitive return type throws
                    // NullPointerException, so boolean methods get false. All others get null.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        return record;
    }

    /** The Cocos host, started and settled. */
    public static MainActivity startCocosHost() {
        // setup runs create, start, postCreate, resume and visible. idle then runs what those
        // steps posted.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return host;
    }

    /** The game's config server stand-in on the configured baseUrl, answering with the given file. */
    public static HttpServer startGameServer(Path body) throws IOException {
        // The server listens on the port of the configured baseUrl. A URL with no explicit port
        // gives -1.
        URL baseUrl = new URL(ConfigurationModel.getConfig().getProject().getBaseUrl());
        return GameConfigServer.start(baseUrl.getPort(), body);
    }

    /**
     * Runs the tasks already due on the main looper. Delayed tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
