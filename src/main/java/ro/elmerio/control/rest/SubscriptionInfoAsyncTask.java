/*
 * Runs a login request off the main thread and turns the answer into a Session for a
 * LoginListener. onPreExecute calls onStarted, doInBackground builds a GET URL with the hashed
 * password, user, stored city id, device code and optional location, then parses the JSON reply
 * into a Session holding a License and a City list. Parsing writes its results into instance
 * fields (error code, message, success flag, session). onPostExecute reads those fields to choose
 * between a failed or a successful onComplete, so each field is written on the worker thread
 * before it is read on the main thread.
 */
package ro.elmerio.control.rest;

import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.Config;
import ro.elmerio.control.ServiceHandler;
import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.License;
import ro.elmerio.control.model.Session;

public class SubscriptionInfoAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SubsInfoAsyncTask";
    private final SharedPreferences prefs;
    private LoginListener listener;

    private Location location;
    /**
     * Becomes true only when doInBackground gets through the whole reply without an early return
     * or a JSONException. onPostExecute treats false as failure whatever the error code.
     */
    private boolean succesJson = false;
    private int succesResponse = 0;
    /**
     * Stays -1 when no reply arrives or parsing fails before error_code is read. onPostExecute
     * then reports failure with -1 and the message still empty.
     */
    private int errorCode = -1;
    private String errorMessage = "";
    private String token;
    private String idAgent, user, userCode = "", pass;
    private String uploadImagesToServer = "", configImagesToServer = "", alprServer = "";
    private Session session;

    /**
     * Holds the raw reply body, or null when none came. onPostExecute logs it to Crashlytics when
     * doInBackground returned false.
     */
    private String serverMessage = "";

    public SubscriptionInfoAsyncTask(SharedPreferences prefs, String user, String pass, Location location, LoginListener listener) {
        this.user = user;
        this.pass = pass;
        this.prefs = prefs;
        this.listener = listener;
        this.location = location;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStarted();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        /**
         * Creating service handler class instance
         * */

        ServiceHandler sh = new ServiceHandler();

        /**
         * Making a request to url and getting response
         * */

        String url = getComposedURL();
        // The regex hides the password value up to the next '&', so only the masked URL reaches
        // the log.
        Log.d(TAG, "Making a request to: " + url.replaceAll("password=[^&]*", "password=***"));

        String jsonStr = sh.getData(url);

        serverMessage = jsonStr;
        if (jsonStr != null) {

            Log.d(TAG, "Response received, length: " + jsonStr.length());
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);


                // getInt and getString throw JSONException for a missing key. The catch below
                // turns that into a false result.
                errorCode = jsonObj.getInt("error_code");
                errorMessage = jsonObj.getString("error_message");
                succesResponse = jsonObj.getInt("success");
                if (jsonObj.has("token")) {
                    token = jsonObj.getString("token");
                    // id_agent is read only when a token is present, and it is then required.
                    idAgent = jsonObj.getString("id_agent");
                }
                if (jsonObj.has("user_code")) {
                    userCode = jsonObj.getString("user_code");
                }
                if (jsonObj.has("AWS_UPLOAD_KEY")) {
                    uploadImagesToServer = jsonObj.getString("AWS_UPLOAD_KEY");
                }
                if (jsonObj.has("AWS_UPLOAD_SECRET_KEY")) {
                    configImagesToServer = jsonObj.getString("AWS_UPLOAD_SECRET_KEY");
                }
                if (jsonObj.has("ALPR_SECRET_KEY")) {
                    alprServer = jsonObj.getString("ALPR_SECRET_KEY");
                }
                if (errorCode == 0) {
                    session = new Session(token, idAgent, userCode, uploadImagesToServer, configImagesToServer, alprServer);
                    // The literal user name "test" marks the session as a test account, matching
                    // the fixed credentials sent by getComposedURL.
                    if (user.equals("test")) {
                        session.setTestAccount(true);
                    }

                    // getString returns "null" when the value is JSON null. That case fails with
                    // error code 1 before facilities is read as an array.
                    if (jsonObj.getString("facilities").equals("null")) {
                        errorCode = 1;
                        errorMessage = "Nu exista drepturi pentru acest user";
                        return false;
                    } else {
                        // Getting JSON Array node
                        JSONArray facilities = jsonObj
                                .getJSONArray("facilities");
                        // Unlike the null case there is no return here. The loop and city parsing
                        // still run, but error code 1 makes onPostExecute report failure.
                        if (facilities.length() == 0) {
                            errorCode = 1;
                            errorMessage = "Nu exista drepturi pentru acest user";
                        }

                        License license = new License();
                        for (int i = 0; i < facilities.length(); i++) {
                            JSONObject lic = facilities.getJSONObject(i);
                            // Names are compared case-insensitively, and unknown names are
                            // ignored. For example, [{"name":"CONTROL"},{"name":"ocr"}] sets
                            // control and OCR and leaves printer false.
                            if (lic.getString("name").equalsIgnoreCase("control")) {
                                license.setControl(true);
                            } else if (lic.getString("name").equalsIgnoreCase("imprimanta")) {
                                license.setPrinter(true);
                            } else if (lic.getString("name").equalsIgnoreCase("ocr")) {
                                license.setOCR(true);
                            }
                        }

                        session.setLicence(license);
                        // "orase" may come either as a single object or as an array
                        JSONArray orase;
                        // optString gives the JSON text of an object value, which starts with "{",
                        // and that object is wrapped in a one-element array. A missing key gives
                        // "", so getJSONArray throws and the task returns false.
                        if (jsonObj.optString("orase").startsWith("{")) {
                            orase = new JSONArray();
                            orase.put(jsonObj.getJSONObject("orase"));
                        } else {
                            orase = jsonObj.getJSONArray("orase");
                        }
                        if (orase.length() == 0) {
                            errorCode = 2;
                            errorMessage = "Nu exista orase de controlat";
                            return false;
                        }

                        // The session is complete only after this line, which is what
                        // onPostExecute hands to the listener on success.
                        session.setCities(loadCityList(orase));
                    }

                }

                // An error_code other than 0 skips the session block but still reaches here.
                // onPostExecute then fails on the error code rather than on succesJson.
                succesJson = true;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            Log.d(TAG, "no Response: ");
        }

        // A null reply also returns true. succesJson stays false, so onPostExecute still reports
        // failure, with code -1.
        return true;
    }

    private List<City> loadCityList(JSONArray citiesJSON) throws JSONException {
        List<City> citiesList = new ArrayList<>();

        JSONObject cityJSON;
        for (int i = 0; i < citiesJSON.length(); i++) {
            cityJSON = citiesJSON.getJSONObject(i);
            City city = new City(cityJSON.optString("name"),
                    cityJSON.optString("id"),
                    cityJSON.optString("template_amenda"));
            citiesList.add(city);
        }
        return citiesList;
    }

    /**
     * Builds the login query by string concatenation. For the user "test" it sends a fixed
     * username and device code instead of the real ones, and it adds coordinates only when a
     * location is known.
     */
    private String getComposedURL() {
        String result = Config.getApiUrl() + "/APIControl.php?";
        result += "app=1";
        result += "&app_ver=" + BuildConfig.VERSION_CODE;
        // Only the MD5 hex digest of the password is sent. If hashing fails, the null result is
        // concatenated as text.
        result += "&password=" + getHashed(pass);
        result += "&operation=login";
        // The city id comes from preferences and is empty when none is stored.
        result += "&id_oras=" + prefs.getString(Session.KEY_CITY_ID, "");
        if (user.equals("test")) {
            result += "&username=001";
            result += "&imei=111111111111111";
            // Sets a global flag on Config as a side effect of building the URL.
            Config.isTestLogin = true;
        } else {
            result += "&username=" + Uri.encode(user);
            String licenceCode = PrefsManager.getLicenceCode(prefs);
            // The imei parameter is left out entirely when no licence code is stored.
            if (licenceCode != null && !licenceCode.isEmpty()) {
                result += "&imei=" + licenceCode;
            }
        }

        // No coordinates are sent when there is no location fix.
        if (location != null) try {
            // The coordinates are sent as the plain decimal text of the doubles, URL-encoded. For
            // example, 46.77 is sent as "46.77".
            result += "&lat=" + URLEncoder.encode(String.valueOf(location.getLatitude()), "UTF-8");
            result += "&longi=" + URLEncoder.encode(String.valueOf(location.getLongitude()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    protected void onPostExecute(Boolean fromDoInBackground) {
        super.onPostExecute(fromDoInBackground);

        if(!fromDoInBackground){
            FirebaseCrashlytics.getInstance().log(serverMessage);
            FirebaseCrashlytics.getInstance().log("errorCode: "+errorCode +" errorMessage: "+errorMessage);
        }

        // An answer that could not be read to the end is a failure too, whatever its error code.
        if (errorCode != 0 || !succesJson) {
            Log.d("ControlApp", "Server: " + serverMessage);
            listener.onComplete(false, null, errorCode, errorMessage);

        } else if (succesJson && succesResponse == 1) {

            // On Android Q and later the old token entry is removed with a synchronous commit
            // before the listener is told of success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                prefs.edit().remove(Config.OLD_TOKEN_KEY).commit();
            }

            listener.onComplete(true,session, errorCode, errorMessage);
        }
    }

    /**
     * Returns the MD5 digest of the input's default-charset bytes as 32 lowercase hex digits. It
     * returns null if MD5 is unavailable.
     */
    private String getHashed(String input) {
        StringBuilder hexString;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(input.getBytes());
            hexString = new StringBuilder();
            for (byte b : hash)
                hexString.append(Integer.toHexString(0xFF & b | 0x100).substring(1, 3));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "String could not be hashed: " + e.getMessage());
        }
        return null;
    }

    /**
     * onStarted runs on the main thread before the request. onComplete receives a null session
     * whenever isSuccess is false.
     */
    public interface LoginListener {
        void onStarted();
        void onComplete(boolean isSuccess, Session session, int errorCode, String errorMessage);
    }


}
