// Stand-in for the game SDK's server time callback (com.yifants.sdk): not the real library.
package com.yifants.sdk;

public interface YFTimeCallBack {
    void onSuccess(String time);

    void onFail(int code, String message);
}
