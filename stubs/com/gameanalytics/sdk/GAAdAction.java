// Stand-in for the GameAnalytics SDK ad action.
package com.gameanalytics.sdk;

public enum GAAdAction {
    Undefined, Clicked, Show, Request, RewardReceived
}
