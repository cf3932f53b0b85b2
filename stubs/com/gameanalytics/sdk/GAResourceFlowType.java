// Stand-in for the GameAnalytics SDK resource flow type.
package com.gameanalytics.sdk;

public enum GAResourceFlowType {
    Source, Sink
}
