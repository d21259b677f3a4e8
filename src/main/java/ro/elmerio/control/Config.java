/*
 * Holds global settings shared across the app. The three getters pass through build-time values
 * from BuildConfig: the backend URL, the system status URL and the debug flag. The string
 * constants name the analytics app-state keys and events that other classes record. isTestLogin is
 * the only mutable member and is shared by the whole process.
 */
package ro.elmerio.control;

/**
 * Class for global settings
 *
 */

public class Config {

  /**
   * A mutable static flag that starts false on every process start and can be changed from any
   * class.
   */
  public static boolean isTestLogin = false;

  public static String getApiUrl() {
    return BuildConfig.BACKEND_URL;
  }

  public static String getSystemStatusUrl() {
    return BuildConfig.SYSTEM_STATUS_URL;
  }

  public static boolean isDebugMode() {
    return BuildConfig.DEBUG;
  }

    public static final String API_KEY = "";
    public static final String OLD_TOKEN_KEY = "token";

    /**
     * ControlApp stores the debug flag under this key, so its value is "true" or "false", not
     * "debug".
     */
    public static final String STATE_BUILD = "debug";
    public static final String STATE_LOGGED_IN = "logged";
    public static final String STATE_PRINTER_CONNECTED = "printer";
    public static final String STATE_TIM_MAP = "4a3gfd6g5-fsdgfd6";
    public static final String STATE_APP_FLAVOUR = "build_flavour";

    public static final String EVENT_ZEBRA_PRINT = "printer_zebra";
    public static final String EVENT_DATECS_PRINT = "printer_datecs";
    public static final String EVENT_CUSTOM_CONNECTION = "g5fsd324fg-da343jgd";
    public static final String EVENT_CHECK = "checking_plate_number";
    public static final String EVENT_FINE = "fine_registered";
    public static final String EVENT_TO_ELMERIO_APP = "open_elmerio_app";

}
