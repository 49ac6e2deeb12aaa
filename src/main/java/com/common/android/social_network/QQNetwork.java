/*
 * Its only working action is joinQQGroup, which opens an external app through a custom-scheme Uri
 * with the given key appended; the SocialNetwork overrides are empty.
 */
package com.common.android.social_network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class QQNetwork extends SocialNetwork {

    public String TAG = "QQNetwork";
    public QQNetwork(Context context) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true once startActivity accepts the intent. Any exception, such as
     * ActivityNotFoundException when no installed app handles the scheme, shows a short Toast and
     * returns false. The key is appended as passed, without URL encoding.
     */
    public boolean joinQQGroup(String appkey) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + appkey));
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(mContext, "您未安装QQ或安装的版本过低",Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void shareWithImage(String imagePath) {

    }
}
