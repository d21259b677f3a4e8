/*
 * Sends an encoded image to a plate recognition API in the background and reports the first
 * recognized plate, or an error, to an AlprResponse listener on the UI thread. doInBackground
 * returns only the raw reply text or the RESULT_NO_RECOGNITION marker, and onPostExecute parses
 * that as JSON and picks exactly one listener call. The bitmap is never read here and is handed
 * back only with a recognized plate.
 */
package ro.elmerio.control.rest;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.ServiceHandler;

public class RecognizePlateNrAsyncTask extends AsyncTask<Void, Void, String> {

    private String alprKey;
    private final byte[] encodedImageByteArray;
    private final AlprResponse listener;
    private Bitmap bitmapImage;

    /**
     * Marker values the listener may receive in place of a plate number.
     */
    public static final String RESULT_UNSUCCESSFUL_RECOGNITION = "UNSUCCESSFUL_RECOGNITION";
    public static final String RESULT_NO_RECOGNITION = "NO_RECOGNITION";
    public static final String RESULT_API_ERROR = "API_ERROR";

    private static final String TAG =  RecognizePlateNrAsyncTask.class.getSimpleName();

    public RecognizePlateNrAsyncTask(String alprKey, byte[] encodedImageByteArray, AlprResponse listener, Bitmap bitmap) {
        this.encodedImageByteArray = encodedImageByteArray;
        this.listener = listener;
        this.bitmapImage = bitmap;
        this.alprKey = alprKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Send the image to the recognition API and return its raw response
     * */
    @Override
    protected String doInBackground(Void... arg0) {

        // Making a request to url and getting response
        ServiceHandler sh = new ServiceHandler();

        // The key and recognition options travel in the query string, and the image bytes in the
        // POST body.
        String url = BuildConfig.ALPR_URL + "/v2/recognize_bytes?recognize_vehicle=1&country=eu&secret_key=" + alprKey;

        // Read the result received from the API!
        ResponseBody responseBody = null;
        String result = null;

        Response response = sh.postData(url, encodedImageByteArray);
        if (response != null) {
            try {
                if (response.isSuccessful()) {
                    responseBody = response.body();
                    result = responseBody.string();
                } else {
                    responseBody = response.body();
                    if(responseBody != null) {
                        result = responseBody.string();
                        return result;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Covers a null response, a successful reply whose body could not be read, and an error
        // reply without a body.
        if (result == null) {
            result = RESULT_NO_RECOGNITION;
        }

        return result;
    }

    /**
     * Parse the API response and report the plate number or the error to the listener
     * */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Log.d("ControlApp", "result: " + result);

        if (result == null) {
            listener.processFinished(RESULT_NO_RECOGNITION, null);
        } else {
            try {
                // Replies that are not JSON, including the RESULT_NO_RECOGNITION marker, throw
                // here and end in onApiError(null) below.
                JSONObject json = new JSONObject(result);
                Log.e(TAG, json.toString());

                // A reply without error_code counts as success: an empty results array gives
                // RESULT_UNSUCCESSFUL_RECOGNITION with no bitmap, otherwise the plate of the first
                // result is reported with the bitmap.
                if(!json.has("error_code")) { // no error
                    JSONArray resultsArray = json.getJSONArray("results");
                    if(resultsArray.length() == 0) {
                        listener.processFinished(RESULT_UNSUCCESSFUL_RECOGNITION, null);
                    } else {
                        JSONObject resultObj = (JSONObject) resultsArray.get(0);
                        listener.processFinished(resultObj.getString("plate"), bitmapImage);
                    }
                    return;
                } else { // API error

                    // Both error_code and error must be present; a missing key throws and also
                    // ends in onApiError(null).
                    int errorCode = json.getInt("error_code");
                    String errorMessage = json.getString("error");

                    Log.d("ControlApp", "API returned an error: [" + errorCode + "] " + errorMessage);

                    if (errorMessage != null) {
                        if(!errorMessage.isEmpty()) {
                            listener.onApiError(errorMessage);
                            return;
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Show error screen
        listener.onApiError(null);
    }
}
