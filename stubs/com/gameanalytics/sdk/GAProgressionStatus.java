// Stand-in for the GameAnalytics SDK progression status.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Undefined, Start, Fail, Complete
}
