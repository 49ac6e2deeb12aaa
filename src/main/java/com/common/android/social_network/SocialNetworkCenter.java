package com.common.android.social_network;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton caching one SocialNetwork per type key; init must run before a network is
 * created or it gets a null context.
 */
public class SocialNetworkCenter {

    protected SocialNetworkCenter()
    {
        networkMap = new HashMap<Integer, SocialNetwork>();
    }

    public static SocialNetworkCenter instance()
    {
        // Double-checked creation; mInstance is volatile, so no thread sees it half made.
        if(mInstance == null)
        {
            synchronized (SocialNetworkCenter.class)
            {
                if(mInstance == null)
                {
                    mInstance = new SocialNetworkCenter();
                }
            }
        }
        return mInstance ;
    }

    protected static volatile SocialNetworkCenter mInstance = null;

    protected Map<Integer ,SocialNetwork > networkMap;
    protected Context    mContext = null;

    public void init(Context context)
    {
        mContext = context;
    }

    public SocialNetwork getNetWork(int type)
    {
        // Any type without a registered entry yields the one NativeNetwork, kept under NATIVE rather
        // than the requested type, so e.g. a lookup for INSTAGRAM (3569) returns the NATIVE (3570)
        // instance, made and cached on first use.
        SocialNetwork result = networkMap.get(networkMap.containsKey(type) ? type : SocialNetwork.NATIVE);
        if(result != null)
            return result;
        else
        {
            NativeNetwork native_net = new NativeNetwork(mContext);
            networkMap.put(SocialNetwork.NATIVE, native_net);
            return native_net;
        }
    }

    public NativeNetwork getNativeNetWork()
    {
        SocialNetwork result = networkMap.get(SocialNetwork.NATIVE);
        if(result != null)
            return (NativeNetwork)result;
        else
        {
            NativeNetwork native_net = new NativeNetwork(mContext);
            networkMap.put(SocialNetwork.NATIVE, native_net);
            return native_net;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every cached network receives the result; each decides whether the request code is its
        // own.
        for(SocialNetwork net : networkMap.values())
        {
            net.onActivityResult(requestCode, resultCode, data);
        }
    }


}
