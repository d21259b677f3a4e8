/*
 * Holds the login state: auth token, agent and user ids, server locations, a test-account flag,
 * the licence and the city list. create stores the whole object as one Gson JSON string under
 * KEY_APP_SESSION, getSession reads it back and invalidate deletes it. The selected city id is
 * kept under its own key and is not part of that JSON.
 */
package ro.elmerio.control.model;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ro.elmerio.control.manager.AnalyticsManager;

public class Session {
    /**
     * Gson skips static fields, so these keys never appear inside the stored JSON.
     */
    private static final String KEY_APP_SESSION = "key_app_session";
    public static final String KEY_CITY_ID = "key_city_id";

    private License licence;
    private List<City> cities;
    private String token;
    private String idAgent;
    private String uploadImagesToServer;
    private String configImagesToServer;
    private String alprServer;
    private boolean testAccount;
    private String userCode;

    public Session(String token, String idAgent, String user_id, String uploadLocation, String configLocation, String alprLocation){
        this.token = token;
        this.idAgent = idAgent;
        // A new session is not a test account until setTestAccount is called; licence and cities
        // start null, so isValid stays false until both are set.
        this.testAccount = false;
        this.userCode = user_id;
        this.uploadImagesToServer = uploadLocation;
        this.configImagesToServer = configLocation;
        this.alprServer = alprLocation;
    }

    public String getUserCode(){
        // A null user code reads as an empty string; getAlprServer does the same for its value.
        return userCode != null ? userCode : "";
    }

    public String getUploadImagesToServer(){
        return uploadImagesToServer;
    }

    public String getConfigImagesToServer() { return configImagesToServer; }

    public String getAlprServer(){
        return alprServer != null ? alprServer : "";
    }

    public String getIdAgent() {
        return idAgent;
    }

    public String getToken() {
        return token;
    }

    public boolean isTestLogin() {
        return testAccount;
    }

    public void setTestAccount(boolean isLogin) {
        this.testAccount = isLogin;
    }

    public License getLicence() {
        return licence;
    }

    public void setLicence(License licence) {
        this.licence = licence;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public void create(SharedPreferences prefs ) {
        if(prefs == null) return;
        // A null prefs returns without any change; otherwise the old JSON is removed and committed
        // before the new one is written.
        invalidate(prefs);

        SharedPreferences.Editor edit = prefs.edit();
        // Serializes licence and cities too, so getSession brings them back.
        String json = new Gson().toJson(this);
        edit.putString(KEY_APP_SESSION, json);
        edit.commit();
    }

    public void setCityID(SharedPreferences prefs, String city_id){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_CITY_ID, city_id);
        // commit writes synchronously; invalidate does not clear this key.
        edit.commit();
    }

    public boolean isValid() {
        // Valid only with a non-empty token, a licence and at least one city; for example, an
        // empty token gives false whatever else is set.
        return (token == null || token.isEmpty()) ? false :
                (licence == null) ? false:
                        (cities == null || cities.size() == 0) ? false : true;

    }

    public static Session getSession(SharedPreferences prefs) {
        // prefs must be non-null; an absent session reads as an empty string.
        Log.d("ControlApp", "getting session ...");
        // get from shared preferences
        String json = prefs.getString(KEY_APP_SESSION, "");
        // the session json holds the auth token, so only its presence is logged and reported
        Log.d("ControlApp", "session found: " + !json.isEmpty());
        // The app state value passed is the string "true" or "false".
        AnalyticsManager.getInstance().setAppState("session", String.valueOf(!json.isEmpty()));
        // Empty JSON makes Gson return null, so callers get null when no session was stored.
        return new Gson().fromJson(json, new TypeToken<Session>(){}.getType());
    }

    public static void invalidate(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(KEY_APP_SESSION);
        edit.commit();
        Log.d("ControlApp", "invalidate session");
    }

    public boolean isTokenValid() {
        // Checks only the token, unlike isValid, which also needs a licence and cities.
        if (token == null || token.isEmpty()) {
            return false;
        }
        return true;
    }

}
