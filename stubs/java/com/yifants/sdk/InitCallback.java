// Stand-in for the game SDK's start callback (com.yifants.sdk): not the real library.
package com.yifants.sdk;

public interface InitCallback {
    void onStart();

    void onEnd();
}
