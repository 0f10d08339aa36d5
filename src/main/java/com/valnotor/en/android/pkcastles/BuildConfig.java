package com.valnotor.en.android.pkcastles;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnotor.en.android.pkcastles";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.7";
  public static final int VERSION_CODE = 18;
}
