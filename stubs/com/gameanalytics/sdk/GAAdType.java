// Stand-in for the GameAnalytics SDK ad type.
package com.gameanalytics.sdk;

public enum GAAdType {
    Undefined, Interstitial, RewardedVideo
}
