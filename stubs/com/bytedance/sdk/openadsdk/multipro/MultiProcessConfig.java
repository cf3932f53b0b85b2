// Stand-in for the ad SDK's process setting: this app runs in one process.
package com.bytedance.sdk.openadsdk.multipro;

public class MultiProcessConfig {

    public static boolean isMultiProcess() {
        return false;
    }
}
