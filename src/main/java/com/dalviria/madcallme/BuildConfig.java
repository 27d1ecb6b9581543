package com.dalviria.madcallme;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalviria.madcallme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "usual";
  public static final int VERSION_CODE = 136;
  public static final String VERSION_NAME = "";
}
