package com.calrotro.fang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calrotro.fang";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.8";
  public static final String UTSVersion = "46413134333130";
}
