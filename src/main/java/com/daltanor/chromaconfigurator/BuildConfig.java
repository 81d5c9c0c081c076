package com.daltanor.chromaconfigurator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daltanor.rgb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1700469866;
  public static final String VERSION_NAME = "6.0.0.1700469866";
}
