package cn.zaldarix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.zaldarix.dianchaoren";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DIAN_CHAO_REN";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "0.78.0315";
}
