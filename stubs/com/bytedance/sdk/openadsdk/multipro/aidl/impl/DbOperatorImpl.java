// Stand-in for the ad SDK's database operator: works on the local database, the table being the uri's last path segment.
package com.bytedance.sdk.openadsdk.multipro.aidl.impl;

import android.content.ContentValues;
import android.net.Uri;
import android.os.IBinder;

import com.bytedance.sdk.component.database.api.DbOperator;
import com.bytedance.sdk.openadsdk.core.AdDbHelper;
import com.bytedance.sdk.openadsdk.core.SdkContext;
import com.bytedance.sdk.openadsdk.multipro.db.ProcessDbProxy;

import java.util.List;
import java.util.Map;

public class DbOperatorImpl implements DbOperator {
    private static final DbOperatorImpl instance = new DbOperatorImpl();

    public static DbOperatorImpl getInstance() {
        return instance;
    }

    /**
     * There is no remote process, so there is no binder to wrap.
     */
    public static DbOperator asInterface(IBinder binder) {
        return binder == null ? null : instance;
    }

    @Override
    public void insert(Uri uri, ContentValues values) {
        AdDbHelper.get(SdkContext.getContext()).getDb().insert(uri.getLastPathSegment(), null, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return AdDbHelper.get(SdkContext.getContext()).getDb().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return AdDbHelper.get(SdkContext.getContext()).getDb().update(uri.getLastPathSegment(), values, selection,
                selectionArgs);
    }

    @Override
    public Map<String, List<String>> query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                           String sortOrder) {
        return ProcessDbProxy.cursorToMap(AdDbHelper.get(SdkContext.getContext()).getDb().query(
                uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder));
    }
}
