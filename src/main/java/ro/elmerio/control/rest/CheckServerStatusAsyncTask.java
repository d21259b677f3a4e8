/*
 * Fetches the server's system status in the background and returns it as a pair of numeric code
 * and message. The reply must be a JSON array, and only its first object is read, from the
 * plus_system_status and plus_system_message keys. When the request returns null or the array is
 * empty, the defaults 0 and an empty message are returned.
 */
package ro.elmerio.control.rest;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.elmerio.control.Config;
import ro.elmerio.control.ServiceHandler;

public class CheckServerStatusAsyncTask extends AsyncTask<Void, Void, Pair<Integer, String>> {

    /**
     * Defaults kept when no status object is read; filled in doInBackground, which runs only once
     * per task instance.
     */
    private Integer systemStatusCode = 0;
    private String systemStatusMessage = "";

    public CheckServerStatusAsyncTask() {
    }

    @Override
    protected Pair<Integer, String> doInBackground(Void... arg0) {

        ServiceHandler sh = new ServiceHandler();
        String url = Config.getSystemStatusUrl();
        String jsonResponse = sh.getData(url);

        if (jsonResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonResponse);

                if(jsonArray.length() > 0) {
                    JSONObject firstJsonObject = jsonArray.getJSONObject(0);
                    // The status arrives as a string and is converted, so "2" gives 2; a
                    // non-numeric value throws NumberFormatException, caught below, and the code
                    // stays 0.
                    systemStatusCode = Integer.valueOf(firstJsonObject.getString("plus_system_status"));
                    systemStatusMessage = firstJsonObject.getString("plus_system_message");

                    // A lowercase ok is normalized to OK; any other message passes unchanged.
                    if (systemStatusMessage.equals("ok")) {
                        systemStatusMessage = "OK";
                    }
                    Log.d("ControlApp", "Status retrieved: success");
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                Log.e("ControlApp", "Json received: " + jsonResponse);
            }
        }

        Log.d("ControlApp", "Status: " + systemStatusMessage + "(" + systemStatusCode + ")");

        return new Pair<>(systemStatusCode, systemStatusMessage);
    }

}
