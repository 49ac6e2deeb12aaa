// Stand-in for SafeDK's logger (an ad-safety SDK): not the real library; prints the line.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        System.out.println("[SafeDK] " + message);
    }
}
