// Stand-in for the pmg start hook that the Unity host calls first.
package com.pmg;

import android.app.Activity;
import android.util.Log;

public class pmg {

    public static void Start(Activity activity) {
        Log.d("pmg", "Start " + activity.getClass().getName());
    }
}
