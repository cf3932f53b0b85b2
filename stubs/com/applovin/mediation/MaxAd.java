// Stand-in for the AppLovin MAX ad object that the stand-in ads fill with.
package com.applovin.mediation;

public class MaxAd {
    private static int served;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final String creativeId;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.creativeId = "creative-" + (++served);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Fixed to AppLovin in this stub; the SDK names whichever mediated network served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
