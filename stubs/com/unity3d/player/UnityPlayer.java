// Stand-in for the Unity engine's player (the engine is not rebuilt here): a plain view that logs what the host forwards to it and the messages sent to the game, under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.DKGRAY);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }

    public void newIntent(Intent intent) {
        Log.i(TAG, "newIntent " + intent);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        currentActivity = null;
    }
}
