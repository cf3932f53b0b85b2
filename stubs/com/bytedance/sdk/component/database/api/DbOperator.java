// Stand-in for the ad SDK's database operator interface.
package com.bytedance.sdk.component.database.api;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface DbOperator {
    void insert(Uri uri, ContentValues values);

    int delete(Uri uri, String selection, String[] selectionArgs);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    Map<String, List<String>> query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                    String sortOrder);
}
