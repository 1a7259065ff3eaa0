package br.com.quaverex.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.quaverex.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "br";
  public static final int VERSION_CODE = 117;
  public static final String VERSION_NAME = "1.1.7";
}
