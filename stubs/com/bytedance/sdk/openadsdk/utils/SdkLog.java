// Stand-in for the ad SDK's logger.
package com.bytedance.sdk.openadsdk.utils;

import android.util.Log;

public class SdkLog {

    public static void error(String message) {
        Log.e("TTAdSdk", message);
    }
}
