package com.miremex.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miremex.pro.activity.cocos.MainActivity;
import com.miremex.pro.model.ConfigurationModel;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameConfigServer;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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
            scripts.add(message.substring("evalString ".length()));
        }
        return scripts;
    }

    /** Runs the main looper's due tasks until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The Cocos host, started and settled. */
    public static MainActivity startCocosHost() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return host;
    }

    /** The game's config server stand-in on the configured baseUrl, answering with the given file. */
    public static HttpServer startGameServer(Path body) throws IOException {
        URL baseUrl = new URL(ConfigurationModel.getConfig().getProject().getBaseUrl());
        return GameConfigServer.start(baseUrl.getPort(), body);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
