/*
 * Checks gameInitPlugin against a local HTTP server that serves the game's config. The engine must
 * receive plugin init success, a login whose account is the SensorsData distinct id, and the
 * advertising id. GameAnalytics must be initialized with the game key. The server's log field
 * switches logging on or off and stores the choice in preferences. With the server stopped, one
 * get_server_error event must be tracked.
 */
package com.miremex.pro;

import static com.miremex.pro.TestSupport.await;
import static com.miremex.pro.TestSupport.cocos;
import static com.miremex.pro.TestSupport.idle;
import static com.miremex.pro.TestSupport.logs;
import static com.miremex.pro.TestSupport.startCocosHost;
import static com.miremex.pro.TestSupport.startGameServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.util.LogUtil;
import app.util.PrefsUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameConfigServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the game's first call. */
@RunWith(RobolectricTestRunner.class)
public class GameInitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameInitReportsToTheEngineStartsGameAnalyticsAndOpensLogging() throws Exception {
        HttpServer server = startGameServer(GameConfigServer.DEFAULT_BODY);
        try {
            startCocosHost();
            // The advertising id must be stored before init so the sdkIDs message carries it.
            await(() -> !PrefsUtil.getString(app, "googleAdvertisement").isEmpty());
            FouraceBridge.gameInitPlugin();
            idle();
            assertTrue(cocos().contains("cc.SDKCallbackManager.onPluginInitSuccess(\"1.0.0\")"));
            assertTrue(cocos().contains("cc.SDKCallbackManager.loginSuccess(\"{\\\"account\\\":\\\""
                    + SensorsDataAPI.sharedInstance().getDistinctId() + "\\\"}\")"));
            assertTrue(cocos().contains("cc.SDKCallbackManager.sdkIDs(\"{\\\"idfa\\\":\\\""
                    + PrefsUtil.getString(app, "googleAdvertisement") + "\\\"}\")"));
            assertTrue(logs("GameAnalytics").contains("initialize ga-game-key"));
            await(() -> LogUtil.getInstance().isEnabled());
            assertTrue(PrefsUtil.getBoolean(app, "log_enable"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void otherLogValuesTurnLoggingOffAndAnUnreachableServerIsReported() throws Exception {
        Path body = Files.createTempFile("gamec", ".json");
        // A body whose log value is close; logging is switched on first, so turning it off can be
        // seen.
        Files.write(body, "{\"code\":0,\"data\":{\"log\":\"close\"}}".getBytes());
        HttpServer server = startGameServer(body);
        startCocosHost();
        LogUtil.getInstance().setEnabled(true);
        try {
            FouraceBridge.gameInitPlugin();
            await(() -> !LogUtil.getInstance().isEnabled());
            // The default of true makes this fail if the flag was never written.
            assertFalse(PrefsUtil.getBoolean(app, "log_enable", true));
        } finally {
            server.stop(0);
        }

        // The server is stopped by now, so the config request fails; the count of one shows this
        // failure is tracked once and the successful call before it tracked none.
        FouraceBridge.gameInitPlugin();
        await(() -> logs("SensorsData").stream().anyMatch(m -> m.startsWith("track get_server_error")));
        assertEquals(1, logs("SensorsData").stream().filter(m -> m.startsWith("track get_server_error")).count());
    }
}
