package com.ei.cadrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cadrol_prod.spidster";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "cadrol";
  public static final int VERSION_CODE = 2014334679;
  public static final String VERSION_NAME = "V1.0.4";
}
