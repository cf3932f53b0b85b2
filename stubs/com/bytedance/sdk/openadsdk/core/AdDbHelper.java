// Stand-in for the ad SDK's database helper: the local ttopensdk.db; its tables are the callers'.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDbHelper extends SQLiteOpenHelper {
    private static AdDbHelper instance;

    private AdDbHelper(Context context) {
        super(context, "ttopensdk.db", null, 1);
    }

    public static synchronized AdDbHelper get(Context context) {
        if (instance == null) {
            Context appContext = context == null ? SdkContext.getContext() : context.getApplicationContext();
            SdkContext.context = appContext;
            instance = new AdDbHelper(appContext);
        }
        return instance;
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
