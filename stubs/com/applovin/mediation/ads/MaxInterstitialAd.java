// Stand-in for the AppLovin MAX interstitial (an ad service, not rebuilt here): loadAd fills on the main looper; showAd on a ready ad makes the listener calls of one impression, in the SDK's order, or fails while another fullscreen ad shows.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private static final String TAG = "AppLovin";
    /** A fullscreen ad is on screen; another one can't be shown until it closes. */
    private static boolean showing;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean loading;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.INTERSTITIAL, 0.004);
    }

    MaxInterstitialAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Ignored while a load runs or an ad is ready, as the SDK does.
     */
    public void loadAd() {
        if (loading || loadedAd != null) {
            return;
        }
        loading = true;
        Log.i(TAG, "loadAd " + format.getLabel() + " " + adUnitId);
        mainHandler.post(() -> {
            loading = false;
            loadedAd = new MaxAd(adUnitId, format, revenue);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd ad = loadedAd;
        if (ad == null) {
            mainHandler.post(() -> listener.onAdDisplayFailed(new MaxAd(adUnitId, format, 0),
                    new MaxError(-24, "ad not ready")));
            return;
        }
        loadedAd = null;
        if (showing) {
            mainHandler.post(() -> listener.onAdDisplayFailed(ad, new MaxError(-23, "another fullscreen ad is showing")));
            return;
        }
        showing = true;
        Log.i(TAG, "showAd " + format.getLabel() + " " + adUnitId);
        // Display, revenue, play and close run in one main-looper task; in the SDK the ad stays
        // until the user dismisses it.
        mainHandler.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onPlayed(ad);
            showing = false;
            listener.onAdHidden(ad);
        });
    }

    /**
     * What happens between display and close; a rewarded ad plays its video here.
     */
    void onPlayed(MaxAd ad) {
    }
}
