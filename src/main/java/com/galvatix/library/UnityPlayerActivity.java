/*
 * Extends Unity's player activity so the native managers are set up when the game starts, and
 * BaseAgent follows the activity's resume, pause and destroy events.
 */
package com.galvatix.library;

import android.os.Bundle;

import com.zenratra.core.plugin.BaseAgent;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PrivacyManager is set up first. Helper.init must come before any Helper call that uses
        // the activity.
        PrivacyManager.Instance().init(this);
        Helper.Instance().init(this);
        AdsManager.Instance().init(this,savedInstanceState);
        AppBillingManager.Instance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
        BaseAgent.onDestroy(this);
    }
}
