package com.ei;

/**
 * Build constants of the com.ei library (release build, like the app's prod build).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
