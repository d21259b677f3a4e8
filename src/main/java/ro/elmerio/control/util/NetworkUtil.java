/*
 * Answers connectivity questions through the system ConnectivityManager and TelephonyManager: the
 * active network type as an int code, a status message, whether a network is connected, the
 * transport as a short label and the carrier name. Every method is static and keeps no state,
 * fetching the services from the passed Context on each call.
 */
package ro.elmerio.control.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * Codes returned by getConnectivityStatus; compare results against these rather than against
     * ConnectivityManager's own type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    static public int getConnectivityStatus(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network, or one that is neither wifi nor mobile (for example ethernet),
        // yields TYPE_NOT_CONNECTED.
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    static public String getConnectivityStatusString(Context context) {
        int conn = NetworkUtil.getConnectivityStatus(context);
        String status;
        if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
            status = "Internet inactiv";
        } else {
            // Any connected state gives an empty string, so only the disconnected case produces
            // visible text.
            status = "";
        }
        return status;
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the active network twice; true only if one exists and reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    public static String getPhoneConnexion(Context context) {
        String networkToDisplay = "";
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Below API 23 getActiveNetwork is unavailable, so the label stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                // A null network or null capabilities throws inside the try and is swallowed,
                // giving an empty label; a transport other than wifi or cellular also leaves it
                // empty.
                if (connectivityManager.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkToDisplay = "wifi";
                } else if (connectivityManager.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkToDisplay = "celular";
                }
            }
        } catch (Exception e) {}

        return networkToDisplay;
    }


    public static String getPhoneOperator (Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();

        // A null operator name is returned as an empty string.
        return carrierName != null ? carrierName : "";
    }
}
