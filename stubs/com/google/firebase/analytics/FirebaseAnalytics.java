// Stand-in for Firebase Analytics (needs Google's services): each event is logged under the tag "FirebaseAnalytics" with its parameters, as it would be sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> sent = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                sent.put(key, params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", name + " " + sent);
    }
}
