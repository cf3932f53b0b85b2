/*
 * Covers offline page configs at two levels. OfflineConfigManager saves, reads, lists and removes
 * configs through the files ConfigFileStore keeps, and picks up files written by another store
 * instance. OfflineConfig has its own rules for merging a new config with a stored one, for
 * upserting assets by url, and for when a config counts as complete.
 */
package com.fenreria.sdk;

import static com.miremex.pro.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: offline page configs, and the rules of OfflineConfig. */
@RunWith(RobolectricTestRunner.class)
public class OfflineConfigTest {

    private static final String PAGE = "https://game.example/event/index.html";

    private final Application app = RuntimeEnvironment.getApplication();

    private static OfflineConfig.AssetConfig asset(String url, String path, long responseTime, long updateTime) {
        OfflineConfig.AssetConfig asset = new OfflineConfig.AssetConfig();
        asset.setUrl(url);
        asset.setPath(path);
        asset.setResponseTime(responseTime);
        asset.setUpdateTime(updateTime);
        return asset;
    }

    /**
     * A config for PAGE holding its html and one js resource, with both assets sharing one
     * updateTime and a responseTime of 0.
     */
    private static OfflineConfig page(String htmlPath, long updateTime) {
        OfflineConfig config = new OfflineConfig();
        config.setHtmlUrl(PAGE);
        config.setHtml(asset(PAGE, htmlPath, 0, updateTime));
        config.addResource(asset("https://game.example/event/app.js", "js/app.js", 0, updateTime));
        return config;
    }

    @Test
    public void configsAreSavedReadListedAndRemoved() throws Exception {
        OfflineConfigManager manager = new OfflineConfigManager(app);
        assertTrue(manager.saveConfig(page("html/index.html", 100)));

        // UrlKeys.toKey drops the #rewards fragment before the name is hashed, so this reads the
        // config saved for PAGE.
        OfflineConfig read = manager.getConfig(PAGE + "#rewards");
        assertEquals("html/index.html", read.getHtml().getPath());
        assertEquals("js/app.js", read.findAsset("https://game.example/event/app.js").getPath());
        assertEquals(1, manager.getConfigs().size());

        assertTrue(manager.removeConfig(PAGE));
        assertNull(manager.getConfig(PAGE));
        assertTrue(manager.getConfigs().isEmpty());
        // A second remove finds no file, so the delete reports false.
        assertFalse(manager.removeConfig(PAGE));
    }

    @Test
    public void configFilesWrittenBySomeoneElseAreLoaded() throws Exception {
        // Written by a separate ConfigFileStore before the manager exists; await polls until the
        // manager lists it.
        new ConfigFileStore(app).save(page("html/old.html", 100));
        OfflineConfigManager manager = new OfflineConfigManager(app);
        await(() -> manager.getConfigs().size() == 1);

        AtomicInteger changes = new AtomicInteger();
        manager.setListener(changes::incrementAndGet);
        // This save merges with the stored file because the new config has an html asset. The new
        // html path wins, while its updateTime of 0 does not replace the stored 100. The change
        // reaches the manager through the store's FileObserver, so both the listener call and the
        // new path are awaited.
        new ConfigFileStore(app).save(page("html/new.html", 0));
        await(() -> changes.get() > 0 && "html/new.html".equals(manager.getConfigs().iterator().next().getHtml().getPath()));
        assertEquals(100, manager.getConfigs().iterator().next().getHtml().getUpdateTime());
    }

    @Test
    public void mergeKeepsTheStoredResponseTimeAndTheNewerUpdateTime() {
        // The stored html has responseTime 100 and updateTime 300, and the update's html has 0 and
        // 500. The merge keeps the update's path, the stored 100 because the update has none, and
        // 500 as the newer update time. The css the stored config lacks keeps its own 700.
        OfflineConfig stored = page("html/index.html", 300);
        stored.getHtml().setResponseTime(100);
        OfflineConfig update = page("html/index2.html", 500);
        update.addResource(asset("https://game.example/event/new.css", "css/new.css", 700, 0));

        OfflineConfig merged = update.mergeWith(stored);
        assertEquals("html/index2.html", merged.getHtml().getPath());
        assertEquals(100, merged.getHtml().getResponseTime());
        assertEquals(500, merged.getHtml().getUpdateTime());
        assertEquals(700, merged.findAsset("https://game.example/event/new.css").getResponseTime());

        // Asset-level merge: the new asset's path p is kept, and since its own update time is 0,
        // it takes the stored 300.
        OfflineConfig.AssetConfig noTimes = asset("u", "p", 0, 0).mergeWith(asset("u", "q", 0, 300));
        assertEquals(300, noTimes.getUpdateTime());
        assertEquals("p", noTimes.getPath());
    }

    @Test
    public void assetsAreUpsertedAndAConfigIsCompleteOnlyWithEveryPath() {
        OfflineConfig config = new OfflineConfig();
        // A config with no html and no resources counts as complete.
        assertTrue(config.isComplete());

        // Two upserts on one url: the first call's 10 stays as responseTime, the second call's 20
        // becomes updateTime, and the path is replaced.
        config.upsertAssetFile("https://game.example/a.png", "img/a.png", 10);
        config.upsertAssetFile("https://game.example/a.png", "img/a2.png", 20);
        OfflineConfig.AssetConfig a = config.findAsset("https://game.example/a.png");
        assertEquals(Arrays.asList("img/a2.png", 10L, 20L), Arrays.asList(a.getPath(), a.getResponseTime(), a.getUpdateTime()));

        // putAsset is keyed by its url argument rather than the asset's own url. For a known url
        // it updates the same AssetConfig object in place, which is why a, fetched earlier, now
        // shows the new values. The b asset, added with a null path, makes the config incomplete.
        config.putAsset("https://game.example/a.png", asset("ignored", "img/a3.png", 30, 40));
        config.putAsset("https://game.example/b.png", asset("ignored", null, 50, 60));
        assertEquals(Arrays.asList("img/a3.png", 30L, 40L), Arrays.asList(a.getPath(), a.getResponseTime(), a.getUpdateTime()));
        assertEquals(2, config.getResources().size());
        assertFalse(config.isComplete());

        // Once b has a path the config is complete again. An html with an empty path makes it
        // incomplete, so an empty path counts like a missing one.
        config.upsertAssetFile("https://game.example/b.png", "img/b.png", 70);
        assertTrue(config.isComplete());
        config.setHtml(asset("https://game.example/index.html", "", 0, 0));
        assertFalse(config.isComplete());
    }
}
