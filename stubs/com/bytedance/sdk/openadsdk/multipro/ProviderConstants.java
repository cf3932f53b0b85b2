// Stand-in for the ad SDK's content provider address.
package com.bytedance.sdk.openadsdk.multipro;

public class ProviderConstants {
    public static final String BASE_URI = "content://com.miremex.pro.TTMultiProvider";
}
