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
  public static final String BACKEND_URL = "https://control-api.operator.example";
  public static final String SYSTEM_STATUS_URL = "https://pay.operator.example/service_info.php";
}
