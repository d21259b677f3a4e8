/*
 * Requests a notice or fine number from the control API for a plate, prints the fine built from it
 * through FinesManager, and reports the outcome to a DataReceived listener. doInBackground builds
 * the request URL, reads the reply as JSON when a session token is set or as XML otherwise, then
 * prints only when a number came back and the server sent neither error code 3 nor 6.
 * onPostExecute runs on the UI thread and chooses exactly one callback from errorCode, succesPrint
 * and errorMessage, which doInBackground fills in first.
 */
package ro.elmerio.control.rest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ro.elmerio.control.Config;
import ro.elmerio.control.SAXXMLParser;
import ro.elmerio.control.ServiceHandler;
import ro.elmerio.control.manager.FinesManager;
import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.ImageData;
import ro.elmerio.control.model.ParameterItem;
import ro.elmerio.control.util.Operations;
import ro.elmerio.control.util.PrnUtils;

public class GetNoticeNumber extends AsyncTask<Void, String, String> {

    // Data
    private String token;
    private City city;
    private String plateNr;
    private double lat;
    private double lng;
    private List<ParameterItem> parameters;
    private String imagePath;
    private String imageDate;
    private Bitmap picture;
    private String typePrn;
    /**
     * When non-null, every picture name in this list is sent; otherwise only the name taken from
     * imagePath.
     */
    private ArrayList<ImageData> imageDataList;

    // Internal
    private Activity activity;
    private DataReceived listener;
    private FinesManager fManager;
    /**
     * Result of the last print call; stays false when nothing was printed.
     */
    private boolean succesPrint = false;
    private String usedPrn;

    // Output data
    private String nrInformare = null;
    private String errorMessage = "";
    /**
     * 0 means the reply carried no error code; 3 and 6 block printing and select their own
     * callbacks.
     */
    private int errorCode = 0;

    public GetNoticeNumber(Activity activity, String token, City city, String plateNr, double lat, double lng, ArrayList<ImageData> imgDataList,
                           String imagePath, Bitmap picture, String imageDate, String typePrn, String prnPath,
                           FinesManager fManager, List<ParameterItem> parameters, DataReceived finishDownloadFn){

        this.activity = activity;
        listener = finishDownloadFn;
        this.fManager = fManager;
        this.token = token;
        this.city = city;
        this.plateNr = plateNr;
        this.lat = lat;
        this.lng = lng;
        this.parameters = parameters;
        this.imagePath = imagePath;
        this.imageDate = imageDate;
        this.picture = picture;
        this.typePrn = typePrn;
        this.imageDataList = imgDataList;
        // Sent to the server as prn_used.
        this.usedPrn = PrnUtils.getPRNName(prnPath);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(Void... arg0) {
        // Making a request to url and getting response
        final String url = getUrl();

        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.getData(url);
        Log.d("ControlApp", "Response: " + jsonStr);

        if (jsonStr != null) {
            // With a token the reply is parsed as JSON; without one it is XML and only the number
            // is extracted, so errorCode and errorMessage keep their defaults.
            if (isTokenAvailable()) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // nrInformare stays null when fine_number is missing or the JSON cannot be
                    // parsed, and nothing is printed then.
                    nrInformare = jsonObj.optString("fine_number", null);

                    // Two spellings of each error key are accepted; the camel-case one wins when
                    // both are present.
                    if (jsonObj.has("errorCode")) {
                        errorCode = jsonObj.optInt("errorCode");
                    } else if (jsonObj.has("error_code")){
                        errorCode = jsonObj.optInt("error_code");
                    }

                    if (jsonObj.has("errorMessage")) {
                        errorMessage = jsonObj.optString("errorMessage");
                    } else if (jsonObj.has("message")){
                        errorMessage = jsonObj.optString("message");
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                nrInformare = SAXXMLParser.parseNrInstiintare(new ByteArrayInputStream(jsonStr.getBytes(Charset.forName("UTF-8"))));
            }
        }

        // We have the number, now continue to print
        try {
            // Example: a reply with fine_number set and errorCode 6 prints nothing and goes to
            // onError in onPostExecute.
            if(nrInformare == null || errorCode == 3 || errorCode == 6) {
                succesPrint = false;
            } else {
                Log.d("ControlApp", "Printing fine: " + city + " - " + plateNr);

                String fine = fManager.getModifiedFine(city, parameters, nrInformare, plateNr, imageDate);
                succesPrint = fManager.printFine(picture, fine, imagePath);
                if (activity != null) {
                    // The first print always happens and this adds nrOfPrints - 1 more, so a
                    // setting of 3 prints three copies; a missing setting means 1. succesPrint
                    // ends up holding only the last call's result.
                    int nrOfPrints = PrefsManager.getIntValueFromPrefs(activity, PrefsManager.KEY_PRINT_PAGES_NUMBER, 1);
                    if (nrOfPrints > 1) {
                        for (int i = 0; i < nrOfPrints - 1; i++) {
                            succesPrint = fManager.printFine(picture, fine, imagePath);
                        }
                    }
                }
                if (!succesPrint) {
                    // Reported once, by onPostExecute on the UI thread.
                    errorMessage = fManager.getLastError();

                    Log.d("ControlApp", "Printer: " + errorMessage);
                }
            }
        } catch (IOException e) {
            // An IOException from building or printing the fine leaves succesPrint as the last
            // completed print set it, or false if none completed.
            e.printStackTrace();
        }

        return nrInformare;
    }

    /**
     * Report the outcome to the listener
     */
    @Override
    protected void onPostExecute(String nrInstiintare) {
        super.onPostExecute(nrInstiintare);

        // Server codes 6 and 3 are checked before any print result. listener must be non-null,
        // since it is called without a check.
        if(errorCode == 6) { // custom message for sending tasks
            listener.onError(errorMessage);
        } else if(errorCode == 3) { // disconnect
            listener.onDisconnected();
        } else if (!succesPrint && errorMessage != null && !errorMessage.isEmpty()) {
            // the printer's error, or the server's message when no number came
            listener.onError(errorMessage);
        } else {
            // Reached on success, and also when nothing was printed or printing failed without a
            // message; the flag tells the two apart.
            listener.onData(succesPrint, null);
        }
    }

    /**
     * Builds the GET URL for the insert request. Example: typePrn "notice" adds
     * operation=insertnotice, while "fine" or any other value adds insertfine; typePrn must not be
     * null.
     */
    private String getUrl() {
        String result = Config.getApiUrl() + "/APIControl.php?app=1";

        if (typePrn.equals("notice")) {
            result += "&operation=insertnotice";
        } else if (typePrn.equals("fine")){
            result += "&operation=insertfine";
        } else {
            result += "&operation=insertfine";
        }

        // The plate, the parameters, the ISO timestamp and the picture names are URL-encoded; the
        // other values are appended as they are.
        result += "&token=" + token;
        result += "&id_oras=" + city.getId();
        result += "&plate_number=" + Uri.encode(plateNr);
        result += "&lat=" + lat;
        result += "&longi=" + lng;
        result += "&prn_used=" + usedPrn;

        // Each parameter is sent as its URL-encoded title and selected value, except the one
        // titled UserCurentLogat, which is left out.
        for (int i = 0; i < parameters.size(); i++) {
            try {
                if(!parameters.get(i).getTitle().equals("UserCurentLogat")) {
                    result += "&" + URLEncoder.encode(parameters.get(i).getTitle(), "UTF-8")
                            + "=" + URLEncoder.encode(parameters.get(i).getSelectedValue(), "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            // imageDate must be in dd.MM.yyyy HH:mm:ss form; it is converted to an ISO timestamp
            // before encoding.
            String prnDateISOString = Operations.getISODate(Operations.stringToDate(imageDate, "dd.MM.yyyy HH:mm:ss"));
            result += "&prn_timestamp_iso=" + URLEncoder.encode(prnDateISOString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(imageDataList != null) {
            result += "&picture_name=";
            StringBuilder sb = new StringBuilder();
            for(ImageData imageData: imageDataList) {
                // Keeps only the part after the last slash and ends each name with a semicolon, so
                // /a/img1.jpg and /b/img2.jpg become img1.jpg;img2.jpg; before encoding.
                String tempImageName = imageData.getImagePath().substring(imageData.getImagePath().lastIndexOf("/") + 1);
                sb.append(tempImageName);
                sb.append(";");
            }
            result += Uri.encode(sb.toString());
        } else {
            String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
            result += "&picture_name=" + Uri.encode(imageName);
        }

        // Keep the session token out of the log
        Log.d("ControlApp", "We are about to make a request to this url: " + result.replace("&token=" + token, "&token=***"));

        return result;
    }


    /**
     * Get string with day, month, year, hour and minute
     *
     * @return Current date
     */
    private String getCurrentStringDateAndTime() {
        String dateToReturn = "";

        // This pattern has no seconds, unlike the dd.MM.yyyy HH:mm:ss form expected for imageDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date date = new Date();

        dateToReturn =  dateFormat.format(date);

        return dateToReturn;
    }

    private boolean isTokenAvailable() {
        // A null or empty token switches the reply to XML parsing in doInBackground.
        return token != null && !token.isEmpty();
    }
}
