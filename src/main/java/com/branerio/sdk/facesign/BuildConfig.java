package com.branerio.sdk.facesign;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branerio.sdk.facesign";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1300;
  public static final String VERSION_NAME = "1.3";
  public static final String SDK_MODULES = "OcrAndFaceplus";
  public static final boolean FEATURE_FLAG_H = true;
  public static final boolean FEATURE_FLAG_I = true;
  public static final boolean FEATURE_FLAG_J = true;
  public static final boolean FEATURE_FLAG_K = true;
  public static final boolean FEATURE_FLAG_L = true;
  public static final boolean FEATURE_FLAG_M = true;
  public static final boolean FEATURE_FLAG_N = false;
  public static final boolean FEATURE_FLAG_O = true;
  public static final boolean FEATURE_FLAG_P = true;
  public static final boolean FEATURE_FLAG_Q = true;
  public static final String BUILD_FLAVOR = "normal";
}
