/*
 * Runs the consent flow through BaseAgent with only the UMP form enabled and no automatic policy
 * display, and keeps the latest consent status in _privacyCode. It also reports Google DMA consent
 * flags to Adjust. init resets the status, registers the listener and then calls
 * BaseAgent.onCreate; the listener callbacks update the status later. When the form loads and
 * consent is REQUIRED, requestPrivacy shows it on the UI thread. When the form is dismissed, the
 * stored IAB TCF values decide the DMA flags.
 */
package com.galvatix.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.zenratra.core.plugin.BaseAgent;
import com.zenratra.core.plugin.InfoUpdateCallback;
import com.zenratra.core.plugin.UmpListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public class PrivacyManager {
    private static PrivacyManager _instance;
    private Activity _activity;
    /**
     * Holds -1 until a callback arrives. After that it holds BaseAgent.getConsentStatus, or
     * UNKNOWN if the info update failed.
     */
    private int _privacyCode;

    public static PrivacyManager Instance() {
        if (_instance == null) {
            synchronized (PrivacyManager.class) {
                if (_instance == null) {
                    _instance = new PrivacyManager();
                }
            }
        }
        return _instance;
    }

    public void init(Activity activity) {
        _activity = activity;
        // The reset to -1 lets getPrivacyStatus show that no callback has arrived yet.
        _privacyCode = -1;

        // These settings are applied before the listener is set and before onCreate.
        BaseAgent.autoShowPolicy(false);
        BaseAgent.onlyShowUmp(true);
        BaseAgent.setTagForUnderAgeOfConsent(false);

        BaseAgent.setUmpListener(new UmpListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                _privacyCode = BaseAgent.getConsentStatus();
            }

            @Override
            public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                _privacyCode = ConsentInformation.ConsentStatus.UNKNOWN;
                Log.d("UMPTEST", "UmpListener 用户协议状态获取失败");
            }

            @Override
            public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                int privacyCode = BaseAgent.getConsentStatus();
                Log.d("UMPTEST", "UmpListener 表单[ump弹窗]加载成功");
                // The form is shown only when consent is REQUIRED; any other status leaves it
                // hidden.
                if (privacyCode == ConsentInformation.ConsentStatus.REQUIRED) {
                    requestPrivacy();
                }
            }

            @Override
            public void onConsentFormLoadFailure(@NonNull FormError formError) {
                Log.d("UMPTEST", "UmpListener 表单[ump弹窗]加载失败");
            }

            @Override
            public void onConsentFormDismissed(@Nullable FormError formError) {
                Log.d("UMPTEST", "UmpListener 表单[ump弹窗]展示成功后关闭");
                _privacyCode = BaseAgent.getConsentStatus();
                // The DMA flags follow the user's choices, which the form keeps as IAB TCF values:
                // ad_personalization needs purposes 3 and 4, ad_user_data purposes 1 and 7.
                SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(_activity);
                // If the key is absent, the default 0 treats the user as outside the EEA.
                boolean eea = tcf.getInt("IABTCF_gdprApplies", 0) == 1;
                String purposes = tcf.getString("IABTCF_PurposeConsents", "");
                // Outside the EEA, both flags are true. Inside, "1111111111" has '1' at indexes 0,
                // 2, 3 and 6, so both flags are true. "1100000000" makes both false, and an empty
                // string fails both patterns.
                adjustDMA(eea, !eea || purposes.matches("..11.*"), !eea || purposes.matches("1.....1.*"));
            }

            @Override
            public void onFormCallback(int type, String msg) {
                Log.d("UMPTEST", "UmpListener 调用表单[ump弹窗]展示失败 " + msg);
            }
        });

        // The callback passed here does nothing.
        BaseAgent.onCreate(_activity, new InfoUpdateCallback() {
            @Override
            public void onCall() {
            }
        });
    }

    public int getPrivacyStatus() {
        return _privacyCode;
    }

    public void requestPrivacy() {
        // Posts to the UI thread, so showPolicy runs there whichever thread calls requestPrivacy.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseAgent.showPolicy();
            }
        });
    }

    public void adjustDMA(boolean eea, boolean ad_personalization, boolean ad_user_data) {
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        // Each flag is sent as "1" or "0" under the google_dma partner.
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", ad_personalization ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", ad_user_data ? "1" : "0");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);

        // Only debuggable builds log the flags that were sent.
        boolean isDebug = (_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebug) {
            Log.i("google_dma", "eea : " + (eea ? "1" : "0"));
            Log.i("google_dma", "ad_personalization : " + (ad_personalization ? "1" : "0"));
            Log.i("google_dma", "ad_user_data : " + (ad_user_data ? "1" : "0"));
        }
    }
}
