// Stand-in for the game SDK's exit prompt listener (com.yifants.sdk): not the real library.
package com.yifants.sdk;

public interface ExitListener {
    void onExit();

    void onNo();
}
