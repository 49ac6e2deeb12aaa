/*
 * Connects a Unity game to AppLovin MAX rewarded video ads and reports ad revenue to Firebase
 * Analytics and Adjust. One shared instance is set up by init, which starts the SDK and, once the
 * SDK reports it is ready, creates and loads a single rewarded ad. Unity then calls hasVideoAds
 * and showVideoAds. The ad's lifecycle callbacks return to the same object, which reloads the ad
 * after each show or failure and sends JSON results to the Unity object named through
 * setAdsHandler. Each paid impression's revenue is logged by itself and also added to a running
 * total in shared preferences until that total reaches a threshold.
 */
package com.galvatix.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdsManager implements MaxRewardedAdListener, MaxAdRevenueListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set true when the reward is granted and reset before each show; onAdHidden reads it to
     * decide whether to report a collapse.
     */
    private boolean _complete;
    /**
     * Becomes true only inside the SDK initialization callback, after the rewarded ad exists.
     */
    private boolean _init;
    private String _u3dObjectName;
    private String _currentPlatform;
    private static AdsManager _instance = null;
    private MaxRewardedAd _rewardedAd;
    /**
     * Count of consecutive load failures, used as the exponent of the retry delay and cleared on a
     * successful load.
     */
    private int _retryAttempt;
    private Activity _activity;

    /**
     * Holds the carried revenue total under the key "TaichiTroasCache", so totals below the
     * threshold survive across launches.
     */
    private SharedPreferences taichiPref;
    private SharedPreferences.Editor taichiSharedPreferencesEditor;

    /**
     * Creates the shared instance lazily, checking again under the class lock so that callers
     * racing on the first call do not each build one.
     */
    public static AdsManager Instance() {
        if (_instance == null) {
            synchronized (AdsManager.class) {
                if (_instance == null) {
                    _instance = new AdsManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Unity GameObject name that every callUnity3D message is addressed to; set it before ads can
     * report results.
     */
    public void setAdsHandler(String u3dObjectName) {
        _u3dObjectName = u3dObjectName;
    }

    public void setHasUserConsent(boolean status) {
        // Uses the activity stored by init, so this depends on init having run first.
        AppLovinPrivacySettings.setHasUserConsent(status, _activity);
    }

    /**
     * Clears both flags and stores the activity and analytics handles; the ad itself is only
     * created later, in the SDK's initialization callback.
     */
    public void init(Activity activity, Bundle savedInstanceState) {
        _complete = false;
        _init = false;
        _activity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        this.taichiPref = activity.getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        this.taichiSharedPreferencesEditor = this.taichiPref.edit();

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY")
                .setMediationProvider("max")
                .build();

        // The listener runs after SDK setup finishes, so no ad exists and hasVideoAds returns
        // false until then.
        AppLovinSdk.getInstance(_activity).initialize(
                initConfig, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        // AppLovin SDK is initialized, start loading ads
                        if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES)
                        {
                            // The consent dialog state is only logged here; nothing else depends
                            // on it.
                            Log.i("s","APPLIES");
                        }
                        else if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY)
                        {
                            Log.i("s","DOES_NOT_APPLY");
                        }
                        else
                        {
                            Log.i("s","OTHER");
                        }

                        // _init is set after createRewardedAd, so hasVideoAds never finds a null
                        // _rewardedAd.
                        createRewardedAd();
                        _init = true;
                    }
                }
        );
    }

    public void AgreePrivacy(){
        AppLovinPrivacySettings.setHasUserConsent(true, _activity);
    }

    public void showVideoAds() {
        // _rewardedAd is created only after the SDK finishes initializing; a call made before that
        // point reports not ready.
        if (_rewardedAd != null && _rewardedAd.isReady()) {
            // Cleared so that, if the ad is closed without a reward, onAdHidden reports
            // AdsCollapsed.
            _complete = false;
            _rewardedAd.showAd();
        } else {
            Log.i("Max Ads", "Max Ads : Not ready, AdsCollapsed");
            // The third field, normally the ad network's name, carries "LoadFailed" here.
            callUnity3DAdsCallback("REWARDED", "AdsCollapsed", "LoadFailed");
        }
    }

    public String getCurrentPlatform() {
        return _currentPlatform;
    }

    public boolean hasVideoAds() {
        // _init becomes true just after createRewardedAd, so while it is false there may be no ad
        // object to ask.
        if (!_init)
            return false;
        return _rewardedAd.isReady();
    }

    /**
     * Logs a purchase amount under the same ad_impression event as ad revenue, using fixed source,
     * format and unit values.
     */
    public void purchaseARO(double revenue){
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source",     "google_purchase");
        params.putString("ad_format",     "google");
        params.putString("ad_unit_name",  "cd_tech");
        params.putDouble("value",revenue);
        params.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);
    }

    private void createRewardedAd() {
        _rewardedAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", _activity);
        // This object receives both the lifecycle events and the revenue events for the ad.
        _rewardedAd.setListener(this);
        _rewardedAd.setRevenueListener(this);

        // Load the first ad
        _rewardedAd.loadAd();
    }

    /**
     * Builds an object such as
     * {"adType":"REWARDED","adEvent":"AdsCollapsed","adPlatform":"LoadFailed"}, which is what
     * showVideoAds sends when no ad is ready.
     */
    private void callUnity3DAdsCallback(String adType, String event, String platform) {
        try {
            JSONObject options = new JSONObject();

            options.put("adType", adType);
            options.put("adEvent", event);
            options.put("adPlatform", platform);

            callUnity3D("_OnHandleAdsResult",options);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps the data as {"type":"json","data":{...}} and sends it as a string to method cmd on the
     * handler object; exceptions are printed and swallowed.
     */
    private void callUnity3D(final String cmd, final JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "json");
            json.put("data", data);
            UnityPlayer.UnitySendMessage(_u3dObjectName, cmd, json.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Rewarded ad is ready to be shown. _rewardedAd.isReady() will now return 'true'
        // Reset retry attempt
        _currentPlatform = ad.getNetworkName();
        _retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        _retryAttempt++;
        // The delay is 2^min(6, attempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s, and
        // attempt 6 or later waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, _retryAttempt ) ) );

        // A Handler built with no arguments posts to the Looper of the thread running this
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // Rewarded ad failed to display. Load the next ad
        _rewardedAd.loadAd();

        // Reports the failure to Unity using the ad's format label and network name.
        callUnity3DAdsCallback(ad.getFormat().getLabel(), "AdsCollapsed", ad.getNetworkName());
        Log.i("Max Ads", "Max Ads : onAdDisplayFailed"+error.getMessage());
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {

        callUnity3DAdsCallback(ad.getFormat().getLabel(), "AdsShow", ad.getNetworkName());
    }

    @Override
    public void onAdClicked(final MaxAd ad) {

    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Rewarded ad is hidden. Pre-load the next ad
        _rewardedAd.loadAd();
        // If onUserRewarded has already run for this show, _complete is true and no collapse is
        // sent; closing the ad before the reward sends AdsCollapsed.
        if (!_complete) {
            callUnity3DAdsCallback(ad.getFormat().getLabel(), "AdsCollapsed", ad.getNetworkName());

            Log.i("Max Ads", "Max Ads : onAdHidden, onAdDisplayed");
        }
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
        Log.i("Max Ads", "Max Ads : AdsRewarded");
        callUnity3DAdsCallback(ad.getFormat().getLabel(), "AdsRewarded", ad.getNetworkName());
        // Marks the show as rewarded so the following hide does not also report a collapse.
        _complete = true;
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        Bundle params = new Bundle();
        double revenue = ad.getRevenue();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source",     ad.getNetworkName());
        params.putString("ad_format",     ad.getFormat().getDisplayName());
        params.putString("ad_unit_name",  ad.getAdUnitId());
        params.putDouble("value",revenue);
        params.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);

        // Running total of revenue not yet reported, kept as a float.
        float carriedRevenue = this.taichiPref.getFloat("TaichiTroasCache", 0.0F);
        carriedRevenue = (float)(carriedRevenue + ad.getRevenue());
        double troasValue = carriedRevenue;
        // Example: a carried 0.004 plus 0.007 gives 0.011, which is at least 0.01, so it is logged
        // and the total resets to 0; a carried 0.004 plus 0.003 gives 0.007, which is stored for
        // next time.
        if (troasValue >= 0.01D) {
            Bundle troasParams = new Bundle();
            troasParams.putDouble("value",troasValue);
            troasParams.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", troasParams);

            this.taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0.0F);
        } else {
            this.taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", carriedRevenue);
        }
        // commit writes synchronously, so the updated total is on disk before the Adjust report.
        this.taichiSharedPreferencesEditor.commit();

        // Sends the same impression revenue, with network, unit and placement, to Adjust.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adRevenue);
    }
}
