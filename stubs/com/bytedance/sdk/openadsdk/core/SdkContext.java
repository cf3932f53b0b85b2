// Stand-in for the ad SDK's context holder: the application context its database was opened with.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public class SdkContext {
    static Context context;

    public static Context getContext() {
        return context;
    }
}
