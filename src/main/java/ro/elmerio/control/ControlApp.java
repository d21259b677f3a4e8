/*
 * Sets up process-wide state when the app starts. It starts a GPS location request and records the
 * build, login and flavour app states with AnalyticsManager. Its static fields hold the live
 * printer objects: a Bluetooth socket, a Datecs printer, its protocol adapter and channel, and a
 * Zebra connection. Other classes share these fields, and MyBroadcastReceiver sets the printer
 * fields to null when the link is lost.
 */
package ro.elmerio.control;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;

import androidx.multidex.MultiDexApplication;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.zebra.sdk.comm.Connection;

import java.io.IOException;

import ro.elmerio.control.manager.AnalyticsManager;
import ro.elmerio.control.manager.GPSLocationManager;

/**
 * Class that handles the initialisation of global setting such as the printer
 *
 */

public class ControlApp extends MultiDexApplication {

  /**
   * A callback for printer work that receives a progress dialog and the printer; it may throw
   * IOException.
   */
  public interface PrinterRunnable {
    public void run(ProgressDialog progressDialog, Printer printer) throws IOException;
  }

  public static final String LOG_TAG = "ControlApp";

  public static final int REQUEST_GET_DEVICE = 110;
  public static BluetoothSocket mBtSocket;
  public static Printer mPrinter;
  public static ProtocolAdapter.Channel mPrinterChannel;

  // Network default settings

  // Default network port
  public static final int DEFAULT_NETWORK_PORT = 9100;
  // Created Bluetooth connection instance.
  public static Connection thePrinterConn;
  public static ProtocolAdapter mProtocolAdapter;

  /**
   * These names are plain static fields rather than final constants, so any class can reassign
   * them.
   */
  public static String IMPRIMANTA_IMPERECHEATA = "imprimanta_imperecheata";
  public static String TIP_IMPRIMANTA_IMPERECHEATA = "tip_imprimanta_imperecheata";

  @Override
  public void onCreate() {
    super.onCreate();

    // init(this) returns the manager, so the location request runs on the instance that was just
    // set up with the application context.
    GPSLocationManager.getInstance().init(this).requestLocation(null, this);

    AnalyticsManager.getInstance().setAppState(Config.STATE_BUILD, Boolean.toString(Config.isDebugMode()));
      // The login state is reset to "false" on each process start, before any user has logged in.
      AnalyticsManager.getInstance().setAppState(Config.STATE_LOGGED_IN, "false");
      AnalyticsManager.getInstance().setAppState(Config.STATE_APP_FLAVOUR, BuildConfig.FLAVOR);

  }

}
