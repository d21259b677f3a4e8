/*
 * Logs the user out: shows a blocking progress dialog, sends a logout request with the last known
 * position and the app version code, then clears the stored session and opens the login screen.
 * The server's reply is only logged, so the local session is invalidated and LoginActivity started
 * whether or not the request succeeded. The activity passed in is used in both UI-thread steps and
 * finished at the end.
 */
package ro.elmerio.control.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.Config;
import ro.elmerio.control.R;
import ro.elmerio.control.ServiceHandler;
import ro.elmerio.control.model.Session;
import ro.elmerio.control.ui.activity.LoginActivity;

public class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private String token;
    /**
     * Stay 0 when no Location is supplied, so the request then sends lat=0 and longi=0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private final SharedPreferences prefs;
    private ProgressDialog pDialog;

    public LogoutAsyncTask(Activity activity, String token, Location location) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        this.token = token;
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Before starting background thread Show Progress Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity, R.style.BlackBorderedProgress);
        pDialog.setMessage("Va rugam asteptati...");
        // Not cancelable, so the user cannot dismiss it before onPostExecute does.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Send the logout request to the server
     * */
    @Override
    protected Void doInBackground(Void... arg0) {

        // Making a request to url and getting response
        ServiceHandler sh = new ServiceHandler();

        // 1. Get URL
        String url = Config.getApiUrl() + "/APIControl.php?app=1"
                + "&operation=logout"
                + "&lat=" + latitude
                + "&longi=" + longitude
                + "&token=" + token
                + "&app_ver=" + BuildConfig.VERSION_CODE;

        // Keep the session token out of the log
        Log.d("ControlApp", "> " + url.replace("&token=" + token, "&token=***"));

        // 2. Make HTTP call
        String jsonStr = sh.getData(url);

        // The reply, even null, is not inspected; nothing here can stop the logout steps that
        // follow.
        Log.d("ControlApp", "Response: " + jsonStr);

        return null;
    }

    /**
     * Dismiss the progress dialog, invalidate the session and return to login
     * */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        // Invalidate session
        Session.invalidate(prefs);

        // Start login activity
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivity(i);
        // Finishing removes the current screen from the back stack, so going back from login does
        // not return to it.
        activity.finish();
    }
}
