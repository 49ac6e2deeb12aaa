/*
 * Base for the network adapters: subclasses supply login, logout, sharing and activity-result
 * handling, and get the Context and an optional INetworkLogin listener as protected fields.
 */
package com.common.android.social_network;

import android.content.Context;
import android.content.Intent;

public abstract class SocialNetwork {
    public abstract void login();
    public abstract void login(INetworkLogin listener);
    public abstract void logout();
    public abstract void share(String title, String content, String uri, String pkg);
    public abstract void shareWithImage(String imagePath);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setNetworkLoginListtenr(INetworkLogin listener)
    {
        this.networkLoginListener = listener;
    }

    protected SocialNetwork(Context context)
    {
        mContext = context;
    }
    protected Context mContext = null;
    protected INetworkLogin networkLoginListener= null;

    /**
     * Integer keys for SocialNetworkCenter's map; NATIVE is also the key under which the fallback
     * NativeNetwork is kept.
     */
    public static final int NATIVE =3570;
    public static final int INSTAGRAM =3569;

}
