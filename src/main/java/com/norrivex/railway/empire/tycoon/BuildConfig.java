package com.norrivex.railway.empire.tycoon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrivex.railway.empire.tycoon";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1255088;
  public static final String VERSION_NAME = "1.570.5086";
}
