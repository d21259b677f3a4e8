/*
 * Common base for screens that need a signed-in user. onCreate loads the default shared
 * preferences, restores the stored session and invalidates it when it is missing or not valid.
 * Subclasses call isLoggedIn to check the session and its token; on failure it opens the login
 * screen and finishes the current activity. The class also tracks one progress dialog:
 * showProgressDialog replaces it, dismissProgressDialog clears it, and onPause calls
 * dismissProgressDialog.
 */
package ro.elmerio.control.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ro.elmerio.control.Config;
import ro.elmerio.control.R;
import ro.elmerio.control.manager.AnalyticsManager;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.Session;

public class BaseLoggedInActivity extends AppCompatActivity {

    /**
     * Both fields are public and set in onCreate, so they stay null until super.onCreate has run.
     */
    public SharedPreferences prefs;
    public Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        session = Session.getSession(prefs);

        if (session == null || !session.isValid()) {
            FirebaseCrashlytics.getInstance().log("Invalid or null session restored");
            // Only the preferences are passed here, so the session field keeps the restored
            // object, or null, and isLoggedIn checks validity again.
            Session.invalidate(prefs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    /**
     * Returns true only when the session exists, is valid and has a valid token. The analytics
     * logged-in state is then the first city's name, or "true" when there are no cities. On false
     * it starts LoginActivity and finishes this activity, so callers should stop their own setup.
     */
    public boolean isLoggedIn() {
        if (session != null && session.isValid() && session.isTokenValid()) {
            if (session.getCities().size() > 0) {
                AnalyticsManager.getInstance().setAppState(Config.STATE_LOGGED_IN, session.getCities().get(0).getName(false));
            } else {
                AnalyticsManager.getInstance().setAppState(Config.STATE_LOGGED_IN, "true");
            }

            return true;

        } else {
            Log.d("BaseActivity", "Not logged in, redirecting to Login");

            AnalyticsManager.getInstance().setAppState(Config.STATE_LOGGED_IN, "false");
            startActivity(new Intent(this, LoginActivity.class));
            finish();

            return false;
        }
    }

    // The name check is evaluated but its result is ignored: no account is treated as a test account
    protected boolean isTestAccount(City city) {
    	city.getName(false).equalsIgnoreCase("piconet");
    	return false;
	}
	
    /**
     * At most one dialog is tracked at a time; null means none is held.
     */
    private ProgressDialog progressDialog;
    
    protected void showProgressDialog(String text) {
    	// Any earlier dialog is dismissed first, so it is not left on screen after its reference
    	// is overwritten.
    	if (progressDialog != null) {
    		dismissProgressDialog();
    	}
    	
        progressDialog = new ProgressDialog(this, R.style.BlackBorderedProgress);
        if (text != null) {
        	progressDialog.setMessage(text);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // While finishing, the new dialog is kept but not shown; the next dismissProgressDialog
        // call clears the reference.
        if (!isFinishing()) progressDialog.show();
    }

    protected void dismissProgressDialog() {
        AnalyticsManager.getInstance().logKeyData("[Dialog]", "dismissing...");

        // The dialog is dismissed only when it is showing and the activity is not finishing. The
        // field is cleared in every branch, so a second call only logs "not dismissed".
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();

            AnalyticsManager.getInstance().logKeyData("[Dialog]", "dismissed");

        } else {
            AnalyticsManager.getInstance().logKeyData("[Dialog]", "not dismissed");
        }

        progressDialog = null;
    }
}
