/*
 * Routes insert, delete, update and query calls for a named table to one of two backends: a
 * binder-backed DbOperator when MultiProcessConfig reports multi-process mode, or the local
 * database from AdDbHelper otherwise. Each operation first rejects an empty table name. It then
 * holds the lock object that getLock hands out for that table, so calls on one table in this
 * process run one at a time while different tables can proceed in parallel. In multi-process mode
 * the table is addressed as a Uri built from a fixed provider prefix plus the table name.
 * Exceptions are swallowed, so a failed delete, update or query returns 0 or null.
 */
package com.bytedance.sdk.openadsdk.multipro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.component.database.api.DbOperator;
import com.bytedance.sdk.openadsdk.core.AdDbHelper;
import com.bytedance.sdk.openadsdk.core.SdkContext;
import com.bytedance.sdk.openadsdk.utils.SdkLog;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConfig;
import com.bytedance.sdk.openadsdk.multipro.ProviderConstants;
import com.bytedance.sdk.openadsdk.multipro.aidl.BinderPool;
import com.bytedance.sdk.openadsdk.multipro.aidl.impl.DbOperatorImpl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes database operations either through the multi-process binder or directly to the local database.
 */
public class ProcessDbProxy {

    /**
     * Holds one lock object per table name, created on first use by getLock and shared by every
     * operation on that table.
     */
    private static final ConcurrentHashMap<String, Object> keyLocks = new ConcurrentHashMap<String, Object>();

    /**
     * Cached operator, filled lazily by getDbService; once it is non-null, later calls reuse it
     * whatever context they pass.
     */
    public static DbOperator dbService;

    public static DbOperator getDbService(Context context) {
        try {

            // A null context falls back to the SDK-wide context, which the binder pool lookup
            // needs.
            Context appContext = context == null ? SdkContext.getContext() : context;

            // While dbService is still null, for example after an earlier failed lookup, each call
            // tries again.
            if (dbService == null) {
                if (MultiProcessConfig.isMultiProcess()) {
                    // binder code 5 is the database service
                    dbService = DbOperatorImpl.asInterface(BinderPool.getInstance(appContext).queryBinder(5));
                } else {
                    // The single-process path of insert, delete, update and query uses AdDbHelper
                    // directly and does not call this method.
                    dbService = DbOperatorImpl.getInstance();
                }
            }
        } catch (Throwable e) {
            // The error is only logged, and the method returns whatever dbService holds, possibly
            // null, so callers check for null.
            SdkLog.error("binder error");
        }
        return dbService;
    }

    private static String getDbUriPrefix() {
        // For table "ads" the result is BASE_URI + "/t_db/ttopensdk.db/ads", the Uri the remote
        // operator receives.
        return ProviderConstants.BASE_URI + "/t_db/ttopensdk.db/";
    }

    public static void insert(Context context, String tableName, ContentValues value) {
        if (value == null || TextUtils.isEmpty(tableName)) return;
        // Serializes only against other calls on the same table name in this process.
        synchronized (getLock(tableName)) {
            try {
                if (MultiProcessConfig.isMultiProcess()) {
                    DbOperator dbService = getDbService(context);
                    // With no binder available the insert is silently dropped.
                    if (dbService != null) {
                        dbService.insert(Uri.parse(getDbUriPrefix() + tableName), value);
                    }
                } else {
                    AdDbHelper.get(context).getDb().insert(tableName, null, value);
                }
            } catch (Throwable e) {
            }
        }
    }

    public static int delete(Context context, String tableName, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) return 0;
        synchronized (getLock(tableName)) {
            try {
                if (MultiProcessConfig.isMultiProcess()) {
                    DbOperator dbService = getDbService(context);
                    if (dbService != null) {
                        return dbService.delete(Uri.parse(getDbUriPrefix() + tableName), whereClause, whereArgs);
                    }
                } else {
                    return AdDbHelper.get(context).getDb().delete(tableName, whereClause, whereArgs);
                }
            } catch (Throwable e) {
            }
        }
        // Reached when the binder is unavailable or an exception was swallowed.
        return 0;
    }

    public static int update(Context context, String tableName, ContentValues value, String whereClause, String[] whereArgs) {
        if (value == null || TextUtils.isEmpty(tableName)) return 0;
        synchronized (getLock(tableName)) {
            try {
                if (MultiProcessConfig.isMultiProcess()) {
                    DbOperator dbService = getDbService(context);
                    if (dbService != null) {
                        return dbService.update(Uri.parse(getDbUriPrefix() + tableName), value, whereClause, whereArgs);
                    }
                } else {
                    return AdDbHelper.get(context).getDb().update(tableName, value, whereClause, whereArgs);
                }
            } catch (Throwable e) {
            }
        }
        return 0;
    }

    public static Map<String, List<String>> query(Context context, String tableName, String[] projection,
                                                  String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        if (TextUtils.isEmpty(tableName)) return null;
        synchronized (getLock(tableName)) {
            try {
                if (MultiProcessConfig.isMultiProcess()) {
                    DbOperator dbService = getDbService(context);
                    if (dbService != null) {
                        // groupBy and having are not passed on here, so only the local path
                        // applies them.
                        return dbService.query(Uri.parse(getDbUriPrefix() + tableName), projection, selection,
                                selectionArgs, sortOrder);
                    }
                } else {
                    Cursor cursor = AdDbHelper.get(context).getDb().query(tableName, projection, selection, selectionArgs, groupBy,
                            having, sortOrder);
                    // Converting the cursor gives both paths the same column-to-values result
                    // shape.
                    return cursorToMap(cursor);
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * Builds a column-major map in which each column name maps to that column's values in row
     * order. Example: rows (id=1, name=a) and (id=2, name=b) give {id=[1, 2], name=[a, b]}. A null
     * cursor or a cursor with no rows yields an empty map, not null.
     */
    public static Map<String, List<String>> cursorToMap(Cursor cursor) {
        Map<String, List<String>> stringMap = new HashMap<>();
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            // The getCount check ends the loop at once for an empty result, leaving the map empty.
            while (cursor.getCount() > 0 && cursor.moveToNext()) {
                for (String columnName : columnNames) {
                    if (!stringMap.containsKey(columnName)) {
                        stringMap.put(columnName, new LinkedList<String>());
                    }
                    stringMap.get(columnName).add(cursor.getString(cursor.getColumnIndex(columnName)));
                }
            }
            // The cursor is closed here, so the caller must not use it after this method returns.
            cursor.close();
        }
        return stringMap;
    }

    /**
     * Double-checked creation: a fast unlocked lookup, then a recheck under the class lock, so two
     * threads asking for a new table at the same moment get the same lock object.
     */
    private static Object getLock(String tableName) {
        Object lock = keyLocks.get(tableName);
        if (lock == null) {
            synchronized (ProcessDbProxy.class) {
                lock = keyLocks.get(tableName);
                if (lock == null) {
                    lock = new Object();
                    keyLocks.put(tableName, lock);
                }
            }
        }
        return lock;
    }
}
