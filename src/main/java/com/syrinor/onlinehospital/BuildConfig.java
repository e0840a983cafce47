package com.syrinor.onlinehospital;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.syrinor.onlinehospital";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "sanyuan";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "1.9.2";
  public static final String FLAVORS_NAME = "sanyuan";
  public static final String HTTP_HOST = "hospital.example";
  public static final String HTTP_PORT = "ehospital";
}
