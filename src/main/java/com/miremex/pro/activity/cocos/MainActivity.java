/*
 * Connects a Cocos2d-x game to Android services. The static methods JavaCopy, isNetworkAvailable
 * and vibrate log that cocos called them, and they reach the running activity through the static
 * app field, which onCreate sets before anything else. Each lifecycle callback passes the event on
 * to the ServiceRegistry singleton, and a few also pass it to RewardedSDK. When the activity is
 * the task root, onCreate initializes both and registers a NetworkChangeReceiver for Wi-Fi state
 * and connectivity broadcasts, and onDestroy unregisters it under the same check. The receiver
 * keeps the static isNetworkEnable flag in line with isNetworkAvailable.
 */
package com.miremex.pro.activity.cocos;

import app.services.ServiceRegistry;
import app.util.LogUtil;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.miremex.pro.RewardedApp;
import com.miremex.pro.RewardedSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {

    /**
     * Last known connectivity. It starts as true and only the receiver changes it, so if the first
     * broadcast also finds a network, nothing is logged.
     */
    private static boolean isNetworkEnable = true;
    /**
     * Inner (non-static) receiver, so it can call the enclosing activity's private
     * isNetworkAvailable through MainActivity.this.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        public void logWifiState(Context context, Intent intent) {

            // Reads the Wi-Fi state extra, which falls back to 0 when the broadcast does not carry
            // it.
            final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int rssi = wifiInfo.getRssi();
            // Logs the RSSI without its sign, so a reading of -65 dBm appears as level:65.
            rssi = Math.abs(rssi);
            LogUtil.getInstance().error("network", "wifi:" + wifiState + "; level:" + rssi);
        }


        public void logNetworkType(Context c) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // Only Wi-Fi and mobile types are logged. Any other active type, such as ethernet,
                // logs nothing, while the no-network case is logged in the else branch.
                switch (ni.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        LogUtil.getInstance().error("", "TYPE_WIFI");
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        LogUtil.getInstance().error("", "TYPE_MOBILE");
                        break;
                }
            } else {
                LogUtil.getInstance().error("", "no network");
            }
        }


        @Override
        public void onReceive(Context context, Intent intent) {

            // Wi-Fi details are logged only for Wi-Fi state broadcasts. Connectivity broadcasts
            // skip this, but both kinds fall through to the recheck below.
            if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                logWifiState(context, intent);
            }

            // The recheck queries ConnectivityManager directly rather than reading the intent, and
            // it logs only when the result differs from the stored flag.
            boolean netState = isNetworkAvailable(MainActivity.this);
            if (isNetworkEnable != netState) {
                isNetworkEnable = netState;
                LogUtil.getInstance().verbose(TAG, " network changed " + isNetworkEnable);
            }
        }
    }




    /**
     * Static, so onDestroy can unregister the receiver that onCreate registered, even across
     * activity instances.
     */
    private static NetworkChangeReceiver broadcastReceiver;

    /**
     * Copies str to the clipboard as plain text labelled "kk". The work is posted with
     * runOnUiThread, so it runs on the main thread whichever thread calls it, and this method
     * returns before the copy happens.
     */
    public static void JavaCopy(final String str) {
        LogUtil.getInstance().verbose(TAG, " cocos called JavaCopy");

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("kk",str);
                LogUtil.getInstance().debug("JavaCopy","JavaCopy str="+str);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Returns false until onCreate has set app, so calls that arrive before the activity exists
     * report no network.
     */
    public static boolean isNetworkAvailable() {
        LogUtil.getInstance().verbose(TAG, " cocos called isNetworkAvailable");

        if (app != null) {
            return app.isNetworkAvailable(app);
        }
        return false;
    }
    private static String TAG =MainActivity.class.getSimpleName()+"__";
    /**
     * Set at the very start of onCreate, before super.onCreate, so static calls made during the
     * superclass setup already find an activity.
     */
    public static MainActivity app;

    /**
     * Passes duration to Vibrator.vibrate(long), which treats it as milliseconds, so vibrate(200)
     * buzzes for 200 ms.
     */
    public static void vibrate(int duration) {
        LogUtil.getInstance().verbose(TAG, " cocos called vibrate");

        LogUtil.getInstance().debug("vibrate","playShake1 duration="+duration);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(duration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request result is offered to the registry first, then to the rewarded SDK.
        ServiceRegistry.getInstance().onActivityResult(requestCode, resultCode, data);
        RewardedSDK.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // Registry services are torn down before the superclass back handling runs. onDestroy also
        // calls the registry's onDestroy when the activity is the task root.
        ServiceRegistry.getInstance().onDestroy();
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Like onRestoreInstanceState, onSaveInstanceState and onStart, this notifies the registry
        // before the superclass call. Most other callbacks call super first.
        ServiceRegistry.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = this;
        super.onCreate(savedInstanceState);
        // An instance that is not the task root returns here, after super.onCreate and after app
        // already points to it. It skips SDK and registry setup and registers no receiver.
        if(!isTaskRoot()) {
            return;
        }
        // Marks the engine as COCOS before the SDK and the registry are initialized.
        RewardedApp.ENGINE = "COCOS";
        RewardedSDK.getInstance().init(this);
        ServiceRegistry.getInstance().initialize(this);

         broadcastReceiver = new NetworkChangeReceiver();
        // One filter covers both Wi-Fi state changes and general connectivity changes, so the
        // receiver sees either kind of event.
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha channel, a 16-bit depth buffer and an 8-bit
        // stencil buffer (red, green, blue, alpha, depth, stencil).
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // Hands the registry the GL view and the activity as soon as the view is built, before it
        // is returned to the engine.
        ServiceRegistry.getInstance().initWithView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the task-root check in onCreate, so only a root instance unregisters the shared
        // receiver and destroys registry services.
        if(!isTaskRoot()) {
            return;
        }
        if(broadcastReceiver!=null) {
            unregisterReceiver(broadcastReceiver);
        }

        ServiceRegistry.getInstance().onDestroy();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ServiceRegistry.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServiceRegistry.getInstance().onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ServiceRegistry.getInstance().onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        ServiceRegistry.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceRegistry.getInstance().onResume();

        RewardedSDK.getInstance().onResume();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        ServiceRegistry.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        ServiceRegistry.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceRegistry.getInstance().onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ServiceRegistry.getInstance().onLowMemory();
    }

    /**
     * Reports whether any network is in the connected state. On API 21 and later it walks every
     * network and returns true at the first one that is connected and not a VPN. Older devices use
     * the legacy per-type list. With no ConnectivityManager, the result is false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Network[] networkArray = connectivity.getAllNetworks();
            for (Network thisNet : networkArray) {
                final NetworkInfo info = connectivity.getNetworkInfo(thisNet);
                // a connected VPN alone does not count as network access
                if (info != null && info.getType() != ConnectivityManager.TYPE_VPN && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            // The legacy path has no VPN exclusion, and a null list counts as no network.
            NetworkInfo info[] = connectivity.getAllNetworkInfo();
            if (info == null)
                return false;
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.isConnected())
                    return true;
            }
        }
        return false;
    }


}
