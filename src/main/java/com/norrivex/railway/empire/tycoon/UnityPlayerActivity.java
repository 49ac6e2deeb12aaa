/*
 * Game activity built on Unity's player activity. It forwards its lifecycle, activity results and
 * back presses to SDKLauncher, and at creation it records whether the app is debuggable as a user
 * property.
 */
package com.norrivex.railway.empire.tycoon;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.galvatix.libmediation.SDKLauncher;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.garlavel.libmediation.bridge.Android2Unity;

import java.util.HashMap;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity
{
    public boolean IsDebug()
    {
        // FLAG_DEBUGGABLE comes from the manifest's debuggable setting, so this is true for
        // debuggable builds.
        return 0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public void SetU3DGameObjectName(String  gameObjectName)
    {
        Android2Unity.instance().setmU3DObjectName(gameObjectName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // SDKLauncher sees the result before Unity's activity does.
        SDKLauncher.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back never closes the activity by itself; showExit runs on the
        // UI thread instead.
        runOnUiThread(() -> SDKLauncher.showExit());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Debug is switched off before SDKLauncher.onCreate runs, whatever the build type.
        SDKLauncher.setDebug(false);
        SDKLauncher.onCreate(this);

        // Same test as IsDebug, sent as 1 or 0 under isdebug.
        final int isDebuggable = (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ) ? 1 : 0;
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("isdebug", isDebuggable);
        YFDataAgent.trackUserSet(properties);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        SDKLauncher.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SDKLauncher.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SDKLauncher.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
