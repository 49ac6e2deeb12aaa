// Stand-in for the AppLovin MAX ad SDK: not the real library.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
