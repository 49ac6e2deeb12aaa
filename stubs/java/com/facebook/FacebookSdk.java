// Stand-in for the Facebook SDK (sign-in service): not the real library. It prints what would
// reach Facebook.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        System.out.println("[Facebook] fullyInitialize");
    }
}
