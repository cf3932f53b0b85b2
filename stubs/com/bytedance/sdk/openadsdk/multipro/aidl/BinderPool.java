// Stand-in for the ad SDK's binder pool: with one process there is no remote binder to hand out.
package com.bytedance.sdk.openadsdk.multipro.aidl;

import android.content.Context;
import android.os.IBinder;

public class BinderPool {
    private static final BinderPool instance = new BinderPool();

    public static BinderPool getInstance(Context context) {
        return instance;
    }

    public IBinder queryBinder(int binderCode) {
        return null;
    }
}
