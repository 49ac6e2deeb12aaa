// Stand-in for the AppLovin MAX ad SDK: not the real library.
package com.applovin.mediation;

/** One rewarded ad as the stand-in serves it. */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    /**
     * Always "AppLovin" here; the real SDK names whichever network served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }
}
