/*
 * Its SocialNetwork overrides are empty; its one action, followWeibo, opens a user profile in an
 * external app through a sinaweibo Uri.
 */
package com.common.android.social_network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WeiboNetwork extends SocialNetwork {

    public String TAG = "WeiboNetwork";

    public WeiboNetwork(Context context) {
        super(context);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void share(String title, String content, String uri, String pkg) {

    }

    @Override
    public void login(INetworkLogin listener) {
    }

    @Override
    public void shareWithImage(String imagePath) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void followWeibo()
    {
        // ACTION_VIEW with CATEGORY_DEFAULT reaches any activity that handles this scheme and
        // declares the default category; the uid is fixed in the Uri.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));
        // Without an app for the sinaweibo scheme nothing opens, as in QQNetwork.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app handles " + intent.getData());
        }
    }
}
