/*
 * Forwards AppLovin MAX ad revenue to Firebase Analytics as three kinds of event, and each public
 * entry point first checks that the FirebaseAnalytics class can be loaded. reportImpression logs
 * each impression's revenue with its network and format. reportThreshold adds revenue to a running
 * sum for a day window kept in preferences and logs an event for each percentile threshold the sum
 * crosses. reportTotal buffers revenue in preferences until it reaches 0.01, then logs it and
 * clears the buffer. The singleton copies RewardedApp.application when the class is initialised.
 */
package com.miremex.pro;

import app.util.LogUtil;
import app.util.PrefsUtil;
import app.plugin.core.util.TimeUtil;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class TaichiTool {
    private static final String TAG = "NorthwindTaichi";
    private static final TaichiTool INSTANCE = new TaichiTool();
    private final Application context;

    private TaichiTool() {
        this.context = RewardedApp.application;
    }

    // Logs an event for every threshold crossed between the previous and current daily revenue.
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float previousAdsLTV, float currentAdsLTV, String thresholds) {
        LogUtil.getInstance().error(TAG,"previousAdsLTV::" +  previousAdsLTV + ", currentAdsLTV::" + currentAdsLTV);
        try {
            // thresholds is a JSON object with keys top50 to top10; a missing key gives NaN from
            // optDouble, and every comparison with NaN is false, so that tier never fires.
            JSONObject object = new JSONObject(thresholds);
            double top50 = object.optDouble("top50");
            double top40 = object.optDouble("top40");
            double top30 = object.optDouble("top30");
            double top20 = object.optDouble("top20");
            double top10 = object.optDouble("top10");
            LogUtil.getInstance().error(TAG,top10 + "::" + top20 + "::" + top30 + "::" + top40 + "::" + top50);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Ordered top50, top40, top30, top20, top10, so the array index selects the matching
            // name in the switch; default covers index 4.
            double[] cpaValue = new double[5];
            cpaValue[0] = top50;
            cpaValue[1] = top40;
            cpaValue[2] = top30;
            cpaValue[3] = top20;
            cpaValue[4] = top10;
            for (int i=0;i<cpaValue.length;i++) {
                // Fires only on the call where the running sum crosses a threshold. For example,
                // with top30 at 0.05 a move from 0.04 to 0.06 fires it, but a later move from 0.06
                // to 0.08 does not. One large revenue can cross several thresholds and log several
                // events at once.
                if (previousAdsLTV < cpaValue[i] && currentAdsLTV >= cpaValue[i]) {
                    Bundle params = new Bundle();
                    params.putDouble("value", cpaValue[i]);
                    params.putString("currency", "USD");
                    String taichiEventName;
                    switch (i) {
                        case 0:
                            taichiEventName = "AdLTV_OneDay_Top50Percent";
                            break;
                        case 1:
                            taichiEventName = "AdLTV_OneDay_Top40Percent";
                            break;
                        case 2:
                            taichiEventName = "AdLTV_OneDay_Top30Percent";
                            break;
                        case 3:
                            taichiEventName = "AdLTV_OneDay_Top20Percent";
                            break;
                        default:
                            taichiEventName = "AdLTV_OneDay_Top10Percent";
                            break;
                    }
                    LogUtil.getInstance().error(TAG, "TaichiEventName::" + taichiEventName);
                    firebaseAnalytics.logEvent(taichiEventName, params);
                }
            }
        } catch (JSONException e) {
            LogUtil.getInstance().error(TAG, "error::" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Receives the buffered total from reportTotal, not a single ad's revenue; reportTotal resets
     * the buffer after this call.
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(float totalAdRevenue) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            params.putDouble("value", totalAdRevenue);
            params.putString("currency", "USD");
            firebaseAnalytics.logEvent("Total_Ads_Revenue_001", params);
    }

    /**
     * Checks only that the Firebase Analytics class is loadable at run time, not whether Firebase
     * has been configured.
     */
    private boolean firebaseInit() {
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static TaichiTool getInstance() {
        return INSTANCE;
    }

    public void reportImpression(MaxAd ad) {
        if(!firebaseInit()){
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putDouble("value", ad.getRevenue());
        params.putString("currency", "USD");
        params.putString("adNetwork", ad.getNetworkName());
        params.putString("adFormat",  ad.getFormat().getDisplayName());
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
    }

    /**
     * revenue is a single ad's revenue, which is added to the running sum for the current window.
     */
    public void reportThreshold(double revenue) {
        if(!firebaseInit()){
            return;
        }
        String thresholds = RewardedApp.thresholds;
        if(TextUtils.isEmpty(thresholds)) {
            return;
        }
        // Cached revenue counts only inside the stored day window; otherwise a new window starts.
        float countRevenue = 0;
        float previousAdsRevenue = PrefsUtil.getFloat(context,"TaichitCPAOnedayAdRevenueCache",0f);
        long onedaystart = PrefsUtil.getLong(context,"onedaystart",0);
        long onedayend =  PrefsUtil.getLong(context,"onedayend",0);
        // On the very first call both bounds are zero, so a new window is stored and countRevenue
        // stays 0, which ignores any cached sum.
        if(onedaystart == 0 && onedayend == 0){
            PrefsUtil.putLong(context,"onedaystart",TimeUtil.oneDayStart());
            PrefsUtil.putLong(context,"onedayend", TimeUtil.oneDayEnd());
        }else {
            long currentMill = System.currentTimeMillis();
            // Inside the window the cached sum carries forward; outside it a new window is stored
            // and the cache is dropped, so 0.03 cached earlier plus 0.02 now gives 0.02, not 0.05.
            if(currentMill >= onedaystart && currentMill<=onedayend){
                countRevenue = previousAdsRevenue;
            }else {
                PrefsUtil.putLong(context,"onedaystart",TimeUtil.oneDayStart());
                PrefsUtil.putLong(context,"onedayend",TimeUtil.oneDayEnd());
            }
        }
        // Narrowed to float for storage; the threshold check then compares this float and the
        // previous float against double thresholds.
        float currentAdsRevenue = (float) (countRevenue + revenue);
        PrefsUtil.putFloat(context,"TaichitCPAOnedayAdRevenueCache",currentAdsRevenue);
        LogTaichiTcpaFirebaseAdRevenueEvent(countRevenue,currentAdsRevenue,thresholds);
    }

    public void reportTotal(double revenue) {
        if(!firebaseInit()){
            return;
        }
        // Example: 0.004 buffered plus 0.007 gives about 0.011, which is at least 0.01, so one
        // Total_Ads_Revenue_001 event is logged and the buffer is reset to 0. By contrast, 0.004
        // plus 0.003 gives 0.007, which is stored to wait for more revenue.
        float totalAdRevenue = (float) (PrefsUtil.getFloat(context,"TaichiTroasCache",0f) + revenue);
        if(totalAdRevenue >= 0.01){
            LogTaichiTroasFirebaseAdRevenueEvent(totalAdRevenue);
            PrefsUtil.putFloat(context,"TaichiTroasCache",0f);
        }else {
            PrefsUtil.putFloat(context,"TaichiTroasCache", totalAdRevenue);
        }
    }
}
