package ro.elmerio.control;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ro.elmerio.control.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 320;
  public static final String VERSION_NAME = "3.2.0";
  public static final String BACKEND_URL = "${backend.url}";
  public static final String SYSTEM_STATUS_URL = "${system.status.url}";
  public static final String ALPR_URL = "${alpr.url}";
  public static final String S3_ENDPOINT = "${s3.endpoint}";
}
