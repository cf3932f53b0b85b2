/*
 * Hosts a Unity player inside a plain Activity. onCreate builds a UnityPlayer, makes it the
 * content view and initializes RewardedSDK. Lifecycle, focus, configuration, memory and input
 * events are then handed to the player, and RewardedSDK also hears about resume and activity
 * results. A second instance finishes at once when UnityPlayer already has a current activity. The
 * player's unload callback sends the task to the background, and its quit callback ends the
 * process.
 */
package com.miremex.pro.activity.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.miremex.pro.RewardedApp;
import com.miremex.pro.RewardedSDK;
import com.pmg.pmg;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity
        implements IUnityPlayerLifecycleEvents
{
    private static final String TAG =  "MainActivity";
    public UnityPlayer mUnityPlayer;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Events with ACTION_MULTIPLE go straight to the player. Other key events take the normal
        // dispatch path into onKeyDown and onKeyUp, which also inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        RewardedSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onNewIntent(Intent intent)
    {
        // Replaces the stored intent so that later getIntent calls return the new one, then
        // forwards it to the player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        pmg.Start(MainActivity.this);
        // Requested before super.onCreate and setContentView, because a window feature must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Passes the "unity" extra through the hook and writes the result back into the intent.
        // The default hook returns its input unchanged, so a missing extra stays null.
        final String updatedCommandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", updatedCommandLine);
        // When UnityPlayer already has a current activity, this instance finishes without creating
        // a player, which leaves mUnityPlayer null.
        if (UnityPlayer.currentActivity != null) {
            finish();
            return;
        }

        // Marks the engine as UNITY before the player and the rewarded SDK are set up.
        RewardedApp.ENGINE = "UNITY";

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        RewardedSDK.getInstance().init(this);
    }

    public String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    public void onDestroy ()
    {
        // The null check covers the early-finish path in onCreate, where no player was created.
        if (mUnityPlayer != null)
            mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level is treated as low memory. Every other level just
        // reaches the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void  onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {return mUnityPlayer.injectEvent(event);}
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)    {return mUnityPlayer.injectEvent(event);}
    @Override public boolean onTouchEvent(MotionEvent event)        {return mUnityPlayer.injectEvent(event);}
    @Override public boolean onGenericMotionEvent(MotionEvent event){return mUnityPlayer.injectEvent(event);}

  
    @Override public void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override public void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();

        RewardedSDK.getInstance().onResume();
    }

    @Override public void onUnityPlayerUnloaded() {
        // Moves the whole task to the back, even if this activity is not its root, instead of
        // finishing the activity.
        moveTaskToBack(true);
    }

    @Override public void onUnityPlayerQuitted() {
        // Ends the app's own process when the player reports that it has quit.
        Process.killProcess(Process.myPid());
    }
}
