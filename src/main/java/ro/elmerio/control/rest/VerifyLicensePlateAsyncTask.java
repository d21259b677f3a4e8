/*
 * Checks a licence plate against a server and hands the outcome to a listener. When a session
 * token is present it calls the app's API and reads a JSON reply with fine details. Otherwise it
 * calls a city payment endpoint whose reply is read as JSON with a message, or as XML when that
 * fails. doInBackground packs the collected fields into a ServerResponse, or returns null when
 * there is no reply or the token-path JSON is malformed. onPostExecute routes null to onError,
 * error code 3 to onDisconnected, and anything else to onLicensePlateVerificationReady.
 */
package ro.elmerio.control.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.Config;
import ro.elmerio.control.ServiceHandler;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.ServerResponse;

public class VerifyLicensePlateAsyncTask extends AsyncTask<Void, Void, ServerResponse> {

    private final static String TAG = "CheckLicensePlateAsyncT";
    private LicensePlateVerificationListener listener;

    private double lat;
    private double lng;
    private String nrMasina;
    private City city;
    private String token;
    private String licenceCode;
    private boolean showFineButton;
    private String fineType;
    private String responseTextColor = "";
    private String responseText = "";
    private String nrAmenda;
    private String errorMessage = "";
    /**
     * Keeps -1 on the token-less path because only the token path reads error_code.
     */
    private int errorCode = -1;
    /**
     * Sent only for one city. It is 0 unless setSelectedZone is called.
     */
    private int selectedZone;


    public VerifyLicensePlateAsyncTask(String token, String licenceCode, City city, double lat, double lng,
                                       String nrMasina, LicensePlateVerificationListener listener) {
        this.lat = lat;
        this.lng = lng;
        this.nrMasina = nrMasina;
        this.listener = listener;
        this.city = city;
        this.token = token;
        this.licenceCode = licenceCode;
    }

    /**
     * Must be called before execute, because the URL is composed inside doInBackground.
     */
    public void setSelectedZone(int selectedZone) {
        this.selectedZone = selectedZone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onLicensePlateVerificationBegin();
    }

    @Override
    protected ServerResponse doInBackground(Void... params) {
        /**
         * Creating service handler class instance
         * */

        ServiceHandler sh = new ServiceHandler();

        /**
         * Making a request to url and getting response
         * */

        String url = getComposedURL();
        // The token value is masked up to the next '&' in the logged URL.
        Log.d(TAG, url.replaceAll("token=[^&]*", "token=***"));

        String jsonStr = sh.getData(url);

        Log.d(TAG, "Response: " + jsonStr);

        boolean success = false;
        if (jsonStr != null) {
            if (isTokenAvailable()) {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // optString, optInt and optBoolean fall back to "", 0 and false for missing
                    // keys. So a reply without error_code is treated as code 0, not as a relogin.
                    fineType = obj.optString("type");
                    responseTextColor = obj.optString("color");
                    errorCode = obj.optInt("error_code");
                    errorMessage = obj.optString("error_message");
                    responseText = obj.optString("message");
                    nrAmenda = obj.optString("fine_number");
                    showFineButton = obj.optBoolean("always_show_fine_button");
                } catch (final JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(jsonStr);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A null result makes onPostExecute call listener.onError.
                    return null;
                }
            } else {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // getString requires "message". Without it, success stays false and the XML
                    // fallback below runs.
                    responseText = obj.getString("message");
                    responseTextColor = obj.optString("color");
                    success = true;
                } catch (final JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(jsonStr);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // fall back to parsing the response as XML
                if (success == false) {
                    FirebaseCrashlytics.getInstance().log("parse as Document");
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // This feature makes the parser reject any document with a DOCTYPE. If the
                        // parser does not support the feature, the warning is logged and parsing
                        // goes ahead without it.
                        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        Log.w(TAG, "Could not disable DOCTYPE declarations: " + e.getMessage());
                    }
                    DocumentBuilder db;
                    Document doc = null;
                    try {
                        db = dbFactory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(jsonStr));
                        // Any parse failure leaves doc null. responseText then stays "" and a
                        // ServerResponse is still returned.
                        doc = db.parse(is);
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (SAXException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    if (doc != null) {
                        Element rootElement;

                        NodeList nl;
                        // A "calendar" element wins: its "fine" and "color" children are read.
                        // Otherwise the first "parking" element's "content" and "color" are used.
                        nl = doc.getElementsByTagName("calendar");
                        if (nl.getLength() == 0) {
                            nl = doc.getElementsByTagName("parking");
                            rootElement = (Element) nl.item(0);
                            responseText = getValue(rootElement, "content");
                            responseTextColor = getValue(rootElement, "color");
                        } else {
                            rootElement = (Element) nl.item(0);
                            responseText = getValue(rootElement, "fine");
                            responseTextColor = getValue(rootElement, "color");
                        }

                        // When the chosen text is empty, the "content" of the root's first "entry"
                        // element is used instead.
                        if (responseText.equals("")) {
                            nl = rootElement.getElementsByTagName("entry");
                            responseText = getValue((Element) nl.item(0), "content");
                        }
                    }
                }
            }
            // nrAmenda and fineType stay null on the token-less path.
            return new ServerResponse(responseText, responseTextColor, nrAmenda, fineType, errorCode, errorMessage,showFineButton);
        }
        return null;
    }

    /**
     * Reads the text of the first descendant of item with the given tag name. It returns "" when
     * there is no such descendant.
     */
    private String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
    }

    /**
     * Returns the first direct text child's value, or "" for a null node or one without a text
     * child. Since only TEXT_NODE matches, CDATA sections are skipped.
     */
    private String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child
                        .getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }


    /**
     * Picks the API by token presence, then appends the URL-encoded plate, coordinates, an
     * optional zone, and either token plus city id or the licence code, followed by the app
     * version.
     */
    private String getComposedURL() {
        String url;
        if (isTokenAvailable()) {
            url = Config.getApiUrl() + "/APIControl.php?app=1&operation=checkparking&plate_number=";
        } else {
            // The City object is inserted into the path through its string form.
            url = "http://pay.citypay.example/" + city + "/api/index.php?api_key=&app=1&operation=checkparking&number=";
        }

        try {
            url += URLEncoder.encode(nrMasina, "UTF-8");
            // The doubles are appended unencoded, as their Java text form. For example, 46.54
            // becomes "46.54".
            url += "&lat=" + lat;
            url += "&longi=" + lng;
            if (city.getName(false).equalsIgnoreCase("Tg. Mures")) {
                url += "&id_zona=" + selectedZone;
            }
            if (isTokenAvailable()) {
                url += "&token=" + token;
                url += "&id_oras=" + city.getId();
            } else if (licenceCode != null) {
                url += "&imei=" + licenceCode;
            }
            url += "&app_ver=" + BuildConfig.VERSION_CODE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onPostExecute(ServerResponse sr) {

        super.onPostExecute(sr);
        if (sr == null) {
            listener.onError();
            return;
        }

        if(sr.getErrorCode() == 3) { // relogin
            listener.onDisconnected();
            return;
        }

        listener.onLicensePlateVerificationReady(sr);
    }

    /**
     * Treats both null and empty as no token. Both getComposedURL and doInBackground use it, so
     * they choose the same endpoint.
     */
    private boolean isTokenAvailable(){
        return token != null && !token.isEmpty();
    }
}
