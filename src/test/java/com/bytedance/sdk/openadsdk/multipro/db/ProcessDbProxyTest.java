/*
 * Drives ProcessDbProxy's insert, query, update and delete against a table created directly on
 * AdDbHelper's local database. It also checks that an empty table name turns each call into a
 * no-op: nothing is inserted, delete returns 0 and query returns null.
 */
package com.bytedance.sdk.openadsdk.multipro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import com.bytedance.sdk.openadsdk.core.AdDbHelper;

import java.util.Arrays;
import java.util.Map;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the ad database proxy on the local database. */
@RunWith(RobolectricTestRunner.class)
public class ProcessDbProxyTest {

    private static ContentValues row(String id, int count) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("count", count);
        return values;
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeletedAndAnEmptyTableNameDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The table is made through the helper's own database, so the proxy's calls below only see
        // these rows if they reach that same database.
        AdDbHelper.get(app).getDb().execSQL("CREATE TABLE ad_event (id TEXT, count INTEGER)");
        ProcessDbProxy.insert(app, "ad_event", row("a", 1));
        ProcessDbProxy.insert(app, "ad_event", row("b", 2));
        // Sent under an empty table name, so row c must be missing from the query that follows.
        ProcessDbProxy.insert(app, "", row("c", 3));

        // The result maps each column name to that column's values in row order, all as strings,
        // so the count 1 reads back as "1".
        Map<String, List<String>> rows = ProcessDbProxy.query(app, "ad_event", null, null, null, null, null, "id");
        assertEquals(Arrays.asList("a", "b"), rows.get("id"));
        assertEquals(Arrays.asList("1", "2"), rows.get("count"));

        assertEquals(1, ProcessDbProxy.update(app, "ad_event", row("a", 5), "id = ?", new String[]{"a"}));
        assertEquals(1, ProcessDbProxy.delete(app, "ad_event", "id = ?", new String[]{"b"}));
        assertEquals(0, ProcessDbProxy.delete(app, "", null, null));
        assertNull(ProcessDbProxy.query(app, "", null, null, null, null, null, null));

        // After the update and the delete, only row a is left, with its new count 5.
        rows = ProcessDbProxy.query(app, "ad_event", null, null, null, null, null, null);
        assertEquals(Arrays.asList("a"), rows.get("id"));
        assertEquals(Arrays.asList("5"), rows.get("count"));
    }
}
