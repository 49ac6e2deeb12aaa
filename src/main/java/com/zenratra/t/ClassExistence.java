package com.zenratra.t;

public class ClassExistence {

    /** True when the class is on the app's class path. */
    public static boolean checkClass(String className) {
        try {
            // Loading also initializes the class. Any failure, errors included, reads as absent.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
