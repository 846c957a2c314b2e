package com.zenrimex.cc.plugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zenrimex.cc.plugin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202408151;
  public static final String VERSION_NAME = "2302.1.43";
}
