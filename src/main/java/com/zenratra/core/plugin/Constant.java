package com.zenratra.core.plugin;

/** State shared by the SDK core and the bridges. */
public class Constant {
    /** True once consent is obtained or not required. */
    public static boolean agreePolicy = false;
}
