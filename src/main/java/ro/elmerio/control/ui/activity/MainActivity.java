/*
 * Runs the plate-check screen: the user types or photographs a licence plate, checks it against
 * the server, and then starts a fine or notice. onVerifyButtonClick validates the text and gets a
 * GPS fix. verifyLicencePlate sends the check through Retrofit and hands the answer to
 * onLicensePlateVerificationReady. updateUI turns that answer into a colored message and the
 * add-fine button, and addFine then downloads print templates and either opens the camera or goes
 * straight to FineConfigActivity. Bluetooth printers are connected on worker threads: Datecs over
 * an RFCOMM socket, Zebra over a BluetoothConnection. The connections live in static ControlApp
 * fields, and the paired address and type live in SharedPreferences. onActivityResult joins the
 * camera, recognition and printer-picker flows by request code.
 */
package ro.elmerio.control.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.datecs.api.emsr.EMSR;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.Config;
import ro.elmerio.control.ControlApp;
import ro.elmerio.control.MyBroadcastReceiver;
import ro.elmerio.control.R;
import ro.elmerio.control.manager.AnalyticsManager;
import ro.elmerio.control.manager.GPSLocationManager;
import ro.elmerio.control.manager.LastLocationListener;
import ro.elmerio.control.manager.OcrManager;
import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.Checkparking;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.ServerResponse;
import ro.elmerio.control.model.Session;
import ro.elmerio.control.rest.AlprResponse;
import ro.elmerio.control.rest.CheckServerStatusAsyncTask;
import ro.elmerio.control.rest.DownloadPrnFilesAsyncTask;
import ro.elmerio.control.rest.LicensePlateVerificationListener;
import ro.elmerio.control.rest.LogoutAsyncTask;
import ro.elmerio.control.rest.RecognizePlateNrAsyncTask;
import ro.elmerio.control.rest.RestManager;
import ro.elmerio.control.rest.RetrofitService;
import ro.elmerio.control.util.ExifUtil;
import ro.elmerio.control.util.ImagesUtil;
import ro.elmerio.control.util.NetworkUtil;
import ro.elmerio.control.util.Operations;
import ro.elmerio.control.util.PrnUtils;
import ro.elmerio.control.util.views.CustomEditText;
import ro.elmerio.control.util.views.DrawableClickListener;

/**
 * verifyLicencePlate calls the listener callbacks onLicensePlateVerificationReady, onDisconnected
 * and onError itself, so they always run on the thread that Retrofit delivers responses on. They
 * must update views directly.
 */
public class MainActivity extends BaseLoggedInActivity implements LicensePlateVerificationListener {

    /**
     * onActivityResult tells the four flows apart by request code. The codes are this value,
     * ALPR_IMAGE_CAPTURE_REQUEST_CODE, OCR_RESULT and ControlApp.REQUEST_GET_DEVICE, and all four
     * must stay distinct or one flow's result would be handled as another's.
     */
    public static final int TAKE_PICTURE_REQUEST_CODE = 555;
    private static final String TAG = "MainActivity";
    public static final int OCR_RESULT = 147;
    /**
     * Set to true in onCreate and to false in onStop. Being static, it can be read from outside
     * the activity to tell whether this screen is currently started.
     */
    public static boolean active;
    /**
     * These static views are assigned in every onCreate, so they point at the views of the most
     * recently created instance. That is the one that status updates from static code such as
     * setTextStatusuri callers write into.
     */
    public static LinearLayout layoutImprimantaDeconectata;
    public static LinearLayout layoutStatus;
    public static TextView infoTextView;
    /**
     * Status lines such as "GPS inactiv." and "Bluetooth inactiv." are shared across instances.
     * Each add is guarded by contains(), so a line appears at most once. setTextStatusuri renders
     * the list into infoTextView, and onResume shows that view only while the list is non-empty.
     */
    public static List<String> listaStatusuri = new ArrayList<>();
    /**
     * This is the base of the map page opened from the tm_map menu item. onOptionsItemSelected
     * appends the key, latitude, longitude and agent id as query parameters.
     */
    public static String TIM_URL = "https://parking-city.example/map_car_apl.php";
    public static final int ALPR_IMAGE_CAPTURE_REQUEST_CODE = 1;
    private CustomEditText licensePlateEditText;

    private Button verificaButton;
    private Button addFineBtn;
    private View cameraBtn;
    private Spinner zonesSpinner;
    private TextView raspunsTextView;
    private TextView textViewLogRequest;
    private TextView statusTextView;
    private TextView statusTextLabel;
    private Button reimprospatareButton;
    /**
     * Holds the system status code: -1 means unknown or offline. updateSystemStatusTextView colors
     * 0 green, 1 blue and any other value red. mesaj_status_sistem holds the message shown next to
     * it, and a default message is filled in when it is empty.
     */
    private int status_sistem = -1;
    private String mesaj_status_sistem = "";

    /**
     * Holds the time in milliseconds of the last status-label redraw. onVerifyButtonClick asks the
     * server for a new status once more than 180000 ms (three minutes) have passed since then.
     */
    private double checkTime = System.currentTimeMillis();
    /**
     * Counts taps on the status text while isTestAccount(selectedCity) is true. The fifth tap
     * shows the list of parked test plates and resets the count to zero.
     */
    private int contor = 0;
    /**
     * These are the plates that isNumberParked reports as parked when a test account emulates the
     * server check.
     */
    private String[] masini_parcate = new String[]{"TM00TST", "TM00ABC", "TM00OKK"};

    /**
     * Maps a zone label to its number. updateZonesSpinner rebuilds it for Tg. Mures, and only the
     * keys (the labels) reach the spinner.
     */
    private HashMap<String, Integer> zoneTgMuresMap = new HashMap<>();
    /**
     * Set by showActionBarByCitiesList and by the city spinner. onPrepareOptionsMenu,
     * verifyLicencePlate, the fine flows and the about dialog read it without a null check, so
     * they expect a city to be chosen.
     */
    private City selectedCity;
    /**
     * Holds the print template picked in executeAddFine, or "" when there was one template or
     * none. It is passed to FineConfigActivity as extra_prn_used.
     */
    private String prnUsed = "";
    /**
     * True when the plate text and the saved photo came from plate recognition. In that case
     * executeDownloadTask skips the camera and opens FineConfigActivity with the stored "IMG"
     * path. Every edit of the plate text clears it through the text watcher.
     */
    private boolean isOcrPhoto = false;
    /**
     * Set from ImagesUtil.getImageDate whenever a photo is processed. The same value goes to
     * scaleDown and to FineConfigActivity as extra_general_date.
     */
    private String imageDate = "";
    /**
     * Holds the last verification answer. onVerifyButtonClick clears it at the start of each
     * check, it is saved as JSON across recreation, and addFine and the FineConfigActivity extras
     * read it.
     */
    public ServerResponse serverResponse;

    /**
     * Holds the path of the last file made by createImageFile. The same path is stored under the
     * "IMG" preference, and that preference is what the later steps read.
     */
    String mCurrentPhotoPath;
    String root;
    String imageFileName;
    /**
     * Mirrors the KEY_IS_NEW_OCR_SETTINGS preference and is refreshed in onPrepareOptionsMenu and
     * by the menu toggle. It makes the camera button choose between CameraOCRActivity and the
     * camera-plus-server recognition path.
     */
    private boolean isNewOCRSetting = false;

    /* DEBUG TIME */
    private long startSystemRequest = 0, endSystemRequest = 0, startGPSRequest = 0, endGPSRequest = 0, startButtonRequest = 0, endButtonRequest = 0;

    /**
     * Registered in onCreate for the three ACL connection actions and unregistered in onDestroy.
     * The two calls must stay paired, or unregisterReceiver throws for a receiver that was never
     * registered.
     */
    private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();

    /**
     * The order of the steps matters. The layout is set first so findViewById works, and the
     * session is loaded before anything reads it. The city list sets selectedCity before
     * updateZonesSpinner decides whether the zone spinner is shown. Printer connection and the GPS
     * status line come after the views they touch are found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        IntentFilter filter = new IntentFilter();

        // These three ACL actions let mReceiver see Bluetooth devices connecting, asking to
        // disconnect, and disconnecting while this screen exists.
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        this.registerReceiver(mReceiver, filter);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads the session from preferences before isLoggedIn and the session reads below use it.
        Session.getSession(prefs);

        AnalyticsManager.getInstance().logKeyData("MAIN SCREEN", "IMEI -> " + PrefsManager.getLicenceCodeAndKey(MainActivity.this));

        // now we have session
        ActionBar ab = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.darkblue));
        ab.setBackgroundDrawable(colorDrawable);
        // The city list, and with it selectedCity, is set up only for a logged-in session.
        // Otherwise selectedCity stays null and updateZonesSpinner hides the zone spinner.
        if (isLoggedIn()) {
            showActionBarByCitiesList(session.getCities(), ab);
        }

        zonesSpinner = findViewById(R.id.zonaSpinner);
        updateZonesSpinner();

        active = true;

        licensePlateEditText = findViewById(R.id.nrInmatet);

        raspunsTextView = findViewById(R.id.textViewRaspuns);
        textViewLogRequest = findViewById(R.id.textViewLogRequest);
        verificaButton = findViewById(R.id.buttonVerifica);

        cameraBtn = findViewById(R.id.btn_camera);

        // With the new OCR setting, CameraOCRActivity returns the plate under OCR_RESULT.
        // Otherwise the photo is sent to the recognition server, so a network connection is
        // required before the camera opens.
        cameraBtn.setOnClickListener(v -> {
            if (isNewOCRSetting) {
                Intent newOcrIntent = new Intent(MainActivity.this, CameraOCRActivity.class);
                startActivityForResult(newOcrIntent, MainActivity.OCR_RESULT);
            } else {
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_no_internet_connction), Toast.LENGTH_LONG).show();
                    return;
                }
                dispatchTakePictureIntentForPlateRecognition();
            }
        });
        // The camera button is shown only for licences with OCR. updateUI applies the same rule
        // again after every check.
        cameraBtn.setVisibility(session.getLicence().isHaveOCR() ? View.VISIBLE : View.GONE);

        statusTextLabel = findViewById(R.id.textStatus);
        statusTextView = findViewById(R.id.textViewStatus);
        // counter for showing the test parked cars
        statusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only test accounts count these taps, so the parked-plate hint can never appear
                // for a real city.
                if (isTestAccount(selectedCity)) {
                    contor++;
                    if (contor == 5) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Masini parcate: TM00TST, TM00ABC, TM00OKK");
                        builder.setCancelable(true);

                        builder.setNegativeButton(
                                R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        builder.show();
                        contor = 0;
                    }
                }
            }
        });


        reimprospatareButton = findViewById(R.id.buttonRefresh);

        layoutStatus = findViewById(R.id.layout_status);
        layoutImprimantaDeconectata = findViewById(R.id.layout_imprimanta);
        layoutImprimantaDeconectata.setClickable(true);
        // A tap on the disconnected-printer banner reconnects to the saved printer. If no printer
        // is saved, it opens PrinterListActivity through waitForConnection instead.
        layoutImprimantaDeconectata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bluetooth must be on before connecting, or the connect threads would fail at
                // once.
                if (!isBluetoothAvailable()) {
                    Toast.makeText(MainActivity.this, R.string.btn_disabled, Toast.LENGTH_LONG).show();
                    return;
                }

                // freeze the layout for a few seconds to avoid repeated taps
                freezePayButton(layoutImprimantaDeconectata);

                // Reading the preference with its own key as the default means an unset value
                // comes back equal to ControlApp.IMPRIMANTA_IMPERECHEATA. Failed connects write
                // the key back, so this comparison tells whether a real address is saved.
                String imprimantaImperecheata = prefs.getString(
                        ControlApp.IMPRIMANTA_IMPERECHEATA, ControlApp.IMPRIMANTA_IMPERECHEATA);
                if (!imprimantaImperecheata.equals(ControlApp.IMPRIMANTA_IMPERECHEATA)) {
                    // The printer type defaults to DEVICE_DATECS. Any stored type other than
                    // DEVICE_DATECS takes the Zebra connection path.
                    if (prefs.getInt(ControlApp.TIP_IMPRIMANTA_IMPERECHEATA, PrinterListActivity.DEVICE_DATECS)
                            == PrinterListActivity.DEVICE_DATECS) {
                        connectDatecsPrinter(imprimantaImperecheata);
                    } else {
                        connectToZebraOverBluetooth(imprimantaImperecheata);
                    }
                } else {
                    waitForConnection();
                }
            }
        });

        infoTextView = findViewById(R.id.text_info);

        addFineBtn = findViewById(R.id.btn_add_fine);
        addFineBtn.setVisibility(View.GONE);

        addFineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFine();
            }
        });

        // AllCaps uppercases typed letters, so "tm12abc" is entered as "TM12ABC". isNumberParked
        // also compares case-insensitively.
        licensePlateEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Any change to the plate clears the shown answer and hides the add-fine button, so a fine
        // cannot start for a plate other than the one checked. It also resets isOcrPhoto. For that
        // reason, code that sets the text and wants isOcrPhoto true must set the flag after
        // setText.
        licensePlateEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // sterge informatiile afisate daca se modifica nr. de inmat
                raspunsTextView.setText("");
                raspunsTextView.setVisibility(View.INVISIBLE);
                addFineBtn.setVisibility(View.GONE);
                isOcrPhoto = false;

                // count is the number of characters inserted by this change. The clear icon is
                // shown only when characters were added, and a deletion hides it even if text
                // remains.
                if (count > 0) {
                    licensePlateEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_baseline_close_24), null);
                } else {
                    licensePlateEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        licensePlateEditText.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only the right-hand drawable, the clear icon, reacts. Clearing the text also
                // runs the watcher above, which resets the same fields again.
                switch (target) {
                    case RIGHT: {
                        Log.d("ControlApp", "right x clicked");
                        licensePlateEditText.setText("");
                        raspunsTextView.setText("");
                        isOcrPhoto = false;
                        addFineBtn.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // show soft keyboard from start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The progress dialog opens first. When offline, the status is marked unknown and the
        // dialog is closed here. Otherwise requestSystemStatus(true) closes it when the server
        // answers.
        reimprospatareButton.setOnClickListener(v -> {
            showProgressDialog(getString(R.string.loading_data));
            Toast.makeText(this, getString(R.string.loading_data), Toast.LENGTH_SHORT).show();
            if (!NetworkUtil.isNetworkAvailable(this)) {
                status_sistem = -1;
                updateSystemStatusTextView();
                dismissProgressDialog();
                return;
            }
            requestSystemStatus(true);
        });

        // Reconnects to the saved printer at startup if no printer connection exists yet.
        initPrinter();

        // The "GPS inactiv." line is added when location is off and removed when it is on. The
        // text is redrawn in both cases so the view matches the list.
        boolean isLocationEnabled = GPSLocationManager.isLocationEnabled(MainActivity.this);
        if (!listaStatusuri.contains("GPS inactiv.") && !isLocationEnabled) {
            listaStatusuri.add("GPS inactiv.");
            MainActivity.infoTextView.setText(MainActivity.setTextStatusuri(listaStatusuri));
        } else if (isLocationEnabled) {
            listaStatusuri.remove("GPS inactiv.");
            MainActivity.infoTextView.setText(MainActivity.setTextStatusuri(listaStatusuri));
        }

        // Runs after the views are set up because each file copy runs on a background task and
        // does not touch the UI.
        copyFiles();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        String responseJson = null;
        if (serverResponse != null) {
            responseJson = serverResponse.toJson();
        }
        Log.d("ControlApp", "Saving serverResponse: " + responseJson);
        savedState.putString("serverResponse", responseJson);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Restores only when no answer is already held, so a newer answer set before this call is
        // not overwritten by the saved one.
        if (serverResponse == null) {
            String responseJson = savedState.getString("serverResponse");
            serverResponse = ServerResponse.from(responseJson);
            Log.d("ControlApp", "Restoring serverResponse: " + responseJson);
        }
    }

    /**
     * Disables the layout for 3000 ms. TimerTask runs on the Timer's own thread, so the re-enable
     * is posted back to the UI thread. If scheduling throws a NullPointerException, the layout is
     * enabled again at once.
     */
    private void freezePayButton(final LinearLayout payLayout) {
        payLayout.setEnabled(false);
        // enable pay button after 3 seconds
        try {
            final Activity activity = this;
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    activity.runOnUiThread(() -> payLayout.setEnabled(true));
                }
            }, 3000);
        } catch (NullPointerException e) {
            payLayout.setEnabled(true);
        }
    }

    /**
     * Copies each file of the app folder's ElmerioControl directory to Pictures/ElmerioControl, one
     * background task per file. Nothing happens when the source is missing or empty.
     */
    private void copyFiles() {
        String path = ImagesUtil.getAppFolder(this);
        String secondExternal = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();

        File directory = new File(path + "/ElmerioControl/");
        File directoryexternal = new File(secondExternal + "/ElmerioControl/");

        if (directory.exists()) {
            Log.d("ControlApp", "folder exists");
            File[] files = directory.listFiles();

            if (files != null && files.length != 0) {
                Log.d("ControlApp", "we have contents");
                for (File file : files) {
                    Log.d("ControlApp", "list: " + file.getAbsolutePath());

                    // The external folder is created on the first pass of the loop. The exists()
                    // check makes the later passes do nothing, and a failure is only logged, so
                    // each copy task still runs.
                    try {
                        if (!directoryexternal.exists()) {
                            if (!directoryexternal.mkdirs()) {
                                Log.d("ControlApp", "folder not created");
                            }
                        }
                    } catch (Exception e) {
                        AnalyticsManager.getInstance().logData("[IMAGES] folder not created: " + e);
                    }

                    // Each file gets its own task. The arguments are the source path first and the
                    // destination path second, in the order CopyImagesAsync reads them.
                    CopyImagesAsync task = new CopyImagesAsync();
                    File fileToCopy = new File(directoryexternal.getAbsolutePath() + "/" + file.getName());
                    task.execute(file.getAbsolutePath(), fileToCopy.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Being static, the task holds no reference to the activity. strings[0] is the source path and
     * strings[1] the destination, as copyFiles passes them.
     */
    private static class CopyImagesAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            ImagesUtil.fileMoving(strings[0], strings[1]);
            return null;
        }
    }

    /**
     * Connects only when neither a Datecs printer nor a Zebra connection exists. With a saved
     * address and Bluetooth on, it connects by the saved type, and with Bluetooth off it adds the
     * "Bluetooth inactiv." status line. With no saved address nothing happens. When a connection
     * already exists, the banner is hidden and the connected state is recorded.
     */
    private void initPrinter() {
        if (ControlApp.mPrinter == null && ControlApp.thePrinterConn == null) {
            String imprimantaImperecheata = prefs.getString(
                    ControlApp.IMPRIMANTA_IMPERECHEATA, ControlApp.IMPRIMANTA_IMPERECHEATA);
            if (!imprimantaImperecheata.equals(ControlApp.IMPRIMANTA_IMPERECHEATA)) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (ControlApp.mPrinter == null || ControlApp.thePrinterConn == null) {

                    if (bluetooth.isEnabled()) {
                        if (prefs.getInt(
                                ControlApp.TIP_IMPRIMANTA_IMPERECHEATA,
                                PrinterListActivity.DEVICE_DATECS) == PrinterListActivity.DEVICE_DATECS) {
                            connectDatecsPrinter(prefs.getString(
                                    ControlApp.IMPRIMANTA_IMPERECHEATA,
                                    ControlApp.IMPRIMANTA_IMPERECHEATA));
                        } else {
                            connectToZebraOverBluetooth(prefs.getString(
                                    ControlApp.IMPRIMANTA_IMPERECHEATA,
                                    ControlApp.IMPRIMANTA_IMPERECHEATA));
                        }
                    } else {
                        if (!listaStatusuri.contains("Bluetooth inactiv.")) {
                            listaStatusuri.add("Bluetooth inactiv.");
                        }

                        infoTextView.setText(setTextStatusuri(listaStatusuri));
                        infoTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            layoutImprimantaDeconectata.setVisibility(View.GONE);
            AnalyticsManager.getInstance().setAppState(Config.STATE_PRINTER_CONNECTED, "true");
        }
    }

    /**
     * Removes every character that is not a letter or a digit, so "TM 12-ABC" becomes "TM12ABC".
     */
    private String getPlateNumber() {
        return licensePlateEditText.getText().toString().replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Requires more than three characters after getPlateNumber strips the text: "B12" is rejected
     * and "B123" passes. Test accounts and test logins skip the printer check. Real accounts need
     * either a Datecs printer or an open Zebra connection.
     */
    private void addFine() {
        if (getPlateNumber().length() <= 3) {
            Toast.makeText(this, R.string.error_plate_number_missing, Toast.LENGTH_LONG).show();
            return;
        }

        boolean isTestLogin = session.isTestLogin() || Config.isTestLogin;

        if (!isTestAccount(selectedCity) && !isTestLogin) {
            if (ControlApp.mPrinter == null && (ControlApp.thePrinterConn == null || !ControlApp.thePrinterConn.isConnected())) {
                layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.printer_disconnected, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // A green response, the color used for a parked car, asks for confirmation before fining.
        // Any other color goes straight on, and so does a fine added without a check (no response).
        if (serverResponse != null && serverResponse.getResponseTextColor().equals("green")) {
            AlertDialog.Builder mesaj_parcare_ok = new AlertDialog.Builder(this, R.style.BlackBorderedDialog);

            mesaj_parcare_ok.setMessage(getString(R.string.fine_dialog_message));

            mesaj_parcare_ok.setPositiveButton(getString(R.string.label_yes),
                    (dialog, which) -> executeAddFine());

            mesaj_parcare_ok.setNegativeButton(getString(R.string.label_no),
                    (dialog, which) -> dialog.dismiss());

            mesaj_parcare_ok.show();
        } else {
            executeAddFine();
        }
    }

    /**
     * The button is disabled for 2000 ms to stop double fines, and the Timer thread re-enables it
     * on the UI thread. With more than one template for the city the user picks one. With one or
     * none, "" is passed and the download task makes the choice.
     */
    private void executeAddFine() {
        // disable add fine button
        addFineBtn.setEnabled(false);

        try {
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> addFineBtn.setEnabled(true));
                }
            }, 2000);
        } catch (Exception e) {
            addFineBtn.setEnabled(true);
        }

        List<String> prnList = PrnUtils.getPRNList(selectedCity);
        if (prnList.size() > 1) {
            String[] finePrnNames = new String[prnList.size()];

            for (int i = 0; i < prnList.size(); i++) {
                finePrnNames[i] = PrnUtils.getPRNName(prnList.get(i));
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.BlackBorderedDialogAndItems);
            alertDialog.setTitle(getString(R.string.printing_format));
            // which is the index of the tapped item. finePrnNames was built in the same order as
            // prnList, so prnList.get(which) is the template behind the tapped name.
            alertDialog.setItems(finePrnNames, (dialog, which) -> {
                executeDownloadTask(prnList.get(which));
            });

            // Set the negative/no button click listener
            alertDialog.setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> dialog.dismiss());

            alertDialog.show();
        } else {
            executeDownloadTask("");
        }
    }


    /**
     * prnUsed is set before execute() so that onFinish, which runs after the download, sends the
     * chosen template. onFinish refuses to go on when PrnUtils finds no template for the city.
     * With isOcrPhoto set, it reuses the stored photo and the last known location. Otherwise it
     * opens the camera, and the result returns under TAKE_PICTURE_REQUEST_CODE.
     */
    private void executeDownloadTask(String chosenPrn) {
        showProgressDialog(getString(R.string.progress_download));
        DownloadPrnFilesAsyncTask task = new DownloadPrnFilesAsyncTask(
                MainActivity.this,
                session.getCities(),
                new DownloadPrnFilesAsyncTask.OnDownloadFinished() {
                    @Override
                    public void onFinish() {
                        dismissProgressDialog();
                        if (!PrnUtils.isPrnAvailable(getApplicationContext(), selectedCity)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(R.string.fine_temporary_unavailable);
                            builder.setNeutralButton(R.string.btn_cancel, null);
                            builder.show();
                            return;
                        }

                        if (isOcrPhoto) {
                            GPSLocationManager.getInstance().getLastKnownLocation(MainActivity.this, new LastLocationListener() {
                                @Override
                                public void onLocationReceived(Location location) {
                                    Intent intent = new Intent(MainActivity.this, FineConfigActivity.class);

                                    // The photo path is read from the "IMG" preference written by
                                    // createImageFile, not from mCurrentPhotoPath.
                                    intent.putExtra("IMG", prefs.getString("IMG", ""));
                                    intent.putExtra("extra_plate_number", getPlateNumber());
                                    intent.putExtra("extra_selected_city_id", selectedCity.getId());
                                    intent.putExtra("extra_type_prn", serverResponse.getFineType());
                                    intent.putExtra("extra_prn_used", prnUsed);
                                    intent.putExtra("extra_general_date", imageDate);

                                    // Coordinates are sent only when a location is known. Without
                                    // them FineConfigActivity gets no latitude or longitude extras
                                    // at all.
                                    if (location != null) {
                                        intent.putExtra("extra_latitude", location.getLatitude());
                                        intent.putExtra("extra_longitude", location.getLongitude());
                                    }

                                    startActivity(intent);
                                    // Setting the plate text to "" also runs the watcher, which
                                    // hides the add-fine button. The answer text is then cleared
                                    // so the screen is ready for the next plate.
                                    licensePlateEditText.setText("");
                                    raspunsTextView.setVisibility(View.INVISIBLE);
                                    raspunsTextView.setText("");
                                    isOcrPhoto = false;
                                }
                            });
                        } else {
                            // Any exception from starting the camera is logged to analytics and
                            // reported with the picture-permission toast instead of ending the
                            // activity.
                            try {
                                dispatchTakePictureIntent();
                            } catch (Exception e) {
                                AnalyticsManager.getInstance().logKeyData("[Take picture]", "permission denied + " + e);
                                Toast.makeText(MainActivity.this, getString(R.string.picture_permission_denied), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                chosenPrn
        );

        this.prnUsed = chosenPrn;
        task.execute();
    }


    /**
     * The answer color chooses the display. Green and red show the text and the button, and red
     * adds the fine number when one is given. Any other color with text shows the text, plus the
     * button for printer licences. No text hides the button and toasts the error message or a
     * generic one.
     */
    private void updateUI(ServerResponse serverResponse) {
        if (serverResponse.getFineType() != null) {
            setNameForPrintButton(serverResponse.getFineType());
        }

        cameraBtn.setVisibility(session.getLicence().isHaveOCR() ? View.VISIBLE : View.GONE);
        // getResponseTextColor is compared without a null check, so the answer is expected to
        // always carry a color string, even an empty one.
        if (serverResponse.getResponseTextColor().equals("green")) {
            raspunsTextView.setVisibility(View.VISIBLE);
            raspunsTextView.setText(serverResponse.getResponseText());
            raspunsTextView.setTextColor(Color.parseColor("#00b33c"));
            addFineBtn.setVisibility(View.VISIBLE);
        } else if (serverResponse.getResponseTextColor().equals("red")) {
            String responseMessage = serverResponse.getResponseText();
            if (serverResponse.getFineNr() != null && !serverResponse.getFineNr().isEmpty()) {
                responseMessage += "\n" + String.format(getString(R.string.fine_str_format),
                        serverResponse.getFineNr());
            }

            raspunsTextView.setVisibility(View.VISIBLE);
            raspunsTextView.setText(responseMessage);
            raspunsTextView.setTextColor(Color.parseColor("#cc0000"));
            addFineBtn.setVisibility(View.VISIBLE);
        } else {
            // if we don't get any data but we have text from response
            if (!serverResponse.getResponseText().equals("")) {
                raspunsTextView.setVisibility(View.VISIBLE);
                raspunsTextView.setText(serverResponse.getResponseText());

                if (session.getLicence().havePrinter()) {
                    addFineBtn.setVisibility(View.VISIBLE);
                }
            } else {
                addFineBtn.setVisibility(View.GONE);
                if (serverResponse.getErrorMessage() != null && !serverResponse.getErrorMessage().equals("")) {
                    Toast.makeText(this, serverResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.data_not_available), Toast.LENGTH_LONG).show();
                }
            }
        }

        // without a printer hide the add fine button, except for test accounts
        if (!(isTestAccount(selectedCity))) {
            if (!(session.getLicence().havePrinter())) {
                addFineBtn.setVisibility(View.GONE);
            }
        }
        if (serverResponse.isFineButtonVisible()) {
            addFineBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only "notice" and "fine" change the label. Any other type leaves the button's current text.
     */
    private void setNameForPrintButton(String type) {
        if (type.equals("notice")) {
            addFineBtn.setText(getString(R.string.new_notice));
        } else if (type.equals("fine")) {
            addFineBtn.setText(getString(R.string.new_fine));
        }
    }

    /**
     * Runs on every return to the screen. It relabels the verify button for licences that can fine
     * but not check, refreshes the system status, and shows the printer banner when no printer is
     * connected. The add-fine button is shown only when there is both a plate and an answer and
     * the licence has a printer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!session.getLicence().isControlAvailable() && session.getLicence().havePrinter()) {
            verificaButton.setText(R.string.new_fine);
            layoutStatus.setVisibility(View.GONE);
        }

        if (NetworkUtil.isNetworkAvailable(this)) {
            requestSystemStatus(false);
        } else {
            status_sistem = -1;
            updateSystemStatusTextView();
        }

        if (ControlApp.mPrinter == null && (ControlApp.thePrinterConn == null || !ControlApp.thePrinterConn
                .isConnected())) {
            layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
        }

        // Both the plate text and the answer text must be non-empty. This matches the text
        // watcher, which clears the answer whenever the plate changes.
        if (licensePlateEditText.getText().length() > 0 && raspunsTextView.getText().toString().length() > 0 && session.getLicence().havePrinter()) {
            addFineBtn.setVisibility(View.VISIBLE);
        } else {
            addFineBtn.setVisibility(View.GONE);
        }

        // Printer status information matters only for licences with a printer. Otherwise both the
        // banner and the info text are hidden whatever the status list holds.
        if (!session.getLicence().havePrinter()) {
            layoutImprimantaDeconectata.setVisibility(View.GONE);
            findViewById(R.id.text_info).setVisibility(View.GONE);
        } else {
            // printer/bluetooth/gps info status visibility
            if (listaStatusuri.size() > 0) {
                infoTextView.setVisibility(View.VISIBLE);
            } else {
                infoTextView.setVisibility(View.GONE);
            }
        }

        // The photos waiting for upload change on the fine and upload screens.
        invalidateOptionsMenu();

        // if permissions denied
        if (LoginActivity.isDeniedPermission(MainActivity.this, LoginActivity.getPermissions(this))) {
            LoginActivity.requestForDeniedPermissions(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Logs the message and posts the toast to the UI thread, so the printer threads can call it
     * directly.
     */
    private void showToast(final String msg, final int timeStyle) {
        Log.w(TAG, msg);
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg, timeStyle).show());
    }

    /**
     * Runs on the connect thread with the streams of the open socket. In protocol mode, a listener
     * logs head, paper and battery events, and the printer is built on protocol channel 1.
     * Otherwise no printer is created here, and the caller's finally block treats a null
     * ControlApp.mPrinter as a failed connect.
     */
    protected void initPrinter(InputStream in, OutputStream out) throws Exception {
        Log.d("ControlApp", "Initialize printer...");
        Printer.setDebug(true);
        EMSR.setDebug(true);

        ControlApp.mProtocolAdapter = new ProtocolAdapter(in, out);

        if (ControlApp.mProtocolAdapter.isProtocolEnabled()) {
            Log.d("ControlApp", "Protocol mode is enabled");

            ControlApp.mProtocolAdapter.setPrinterListener(new ProtocolAdapter.PrinterListener() {

                @Override
                public void onThermalHeadStateChanged(boolean overheated) {
                    if (overheated) {
                        Log.d("ControlApp", "Thermal head is overheated");
                    }
                }

                @Override
                public void onPaperStateChanged(boolean out) {
                    if (out) {
                        Log.d("ControlApp", "Event: Paper out");
                    }
                }

                @Override
                public void onBatteryStateChanged(boolean low) {
                    if (low) {
                        Log.d("ControlApp", "Low battery");
                    }
                }
            });

            ControlApp.mPrinterChannel = ControlApp.mProtocolAdapter.getChannel(1);
            ControlApp.mPrinter = new Printer(ControlApp.mPrinterChannel.getInputStream(),
                    ControlApp.mPrinterChannel.getOutputStream());
        }

        // UI work is posted with runOnUiThread because this method runs on the worker thread
        // started by connectDatecsPrinter.
        if (ControlApp.mPrinter != null) {

            runOnUiThread(() -> {
                Toast.makeText(MainActivity.this, R.string.status_printer_connected,
                        Toast.LENGTH_SHORT).show();
                layoutImprimantaDeconectata.setVisibility(View.GONE);
            });
            // On disconnect, the banner comes back. If the activity is not finishing and no Zebra
            // connection exists, it tries to reconnect: to the saved printer by type, or through
            // the printer picker when no address is saved.
            ControlApp.mPrinter.setConnectionListener(new Printer.ConnectionListener() {
                @Override
                public void onDisconnect() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(getString(R.string.status_printer_disconnected),
                                    Toast.LENGTH_SHORT);
                            MainActivity.this.findViewById(R.id.layout_imprimanta)
                                    .setVisibility(View.VISIBLE);

                            if (!isFinishing() && ControlApp.thePrinterConn == null) {
                                String imprimantaImperecheata = prefs
                                        .getString(ControlApp.IMPRIMANTA_IMPERECHEATA,
                                                ControlApp.IMPRIMANTA_IMPERECHEATA);

                                if (imprimantaImperecheata
                                        .equals(ControlApp.IMPRIMANTA_IMPERECHEATA)) {
                                    waitForConnection();
                                } else {
                                    if (prefs.getInt(
                                            ControlApp.TIP_IMPRIMANTA_IMPERECHEATA,
                                            PrinterListActivity.DEVICE_DATECS) == PrinterListActivity.DEVICE_DATECS) {
                                        connectDatecsPrinter(prefs.getString(
                                                ControlApp.IMPRIMANTA_IMPERECHEATA,
                                                ControlApp.IMPRIMANTA_IMPERECHEATA));
                                    } else {
                                        connectToZebraOverBluetooth(prefs.getString(
                                                ControlApp.IMPRIMANTA_IMPERECHEATA,
                                                ControlApp.IMPRIMANTA_IMPERECHEATA));
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Resets isOcrPhoto because this photo is taken by hand for a fine. The camera writes the
     * full-size image into the file URI given as EXTRA_OUTPUT. The FileProvider authority must
     * match the provider declared in the manifest, or getUriForFile throws.
     */
    private void dispatchTakePictureIntent() {
        isOcrPhoto = false;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no camera app can handle the intent. Nothing happens
        // then.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoUri = FileProvider.getUriForFile(this, getPackageName()
                        + ".ro.elmerio.control.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST_CODE);
            }
        }
    }

    /**
     * The name is the raw plate text followed by a "yyyyMMdd_HHmmss" timestamp, so "TM12ABC" gives
     * "TM12ABC<timestamp>.jpg" in Pictures/ElmerioControl. The path is committed to the "IMG"
     * preference synchronously before the camera or recognition code writes to it. Returns null
     * when the folder cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = licensePlateEditText.getText().toString() + timeStamp;

        String secondExternal = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File directoryexternal = new File(secondExternal + "/ElmerioControl/");

        if (!directoryexternal.exists()) {
            if (directoryexternal.mkdirs()) {
                File image = new File(directoryexternal + "/" + imageFileName + ".jpg");

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("IMG", image.getAbsolutePath());
                prefsEditor.commit();

                mCurrentPhotoPath = image.getAbsolutePath();
                return image;
            } else {
                Log.d("ControlApp", "folder not created");
                return null;
            }
        } else {
            File image = new File(directoryexternal + "/" + imageFileName + ".jpg");

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("IMG", image.getAbsolutePath());
            prefsEditor.commit();

            // Save a file: path for use with ACTION_VIEW intents
            mCurrentPhotoPath = image.getAbsolutePath();
            return image;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the window goes away and unregisters the receiver
        // registered in onCreate.
        super.onDestroy();
        dismissProgressDialog();
        unregisterReceiver(mReceiver);
    }

    /**
     * The result comes back in onActivityResult under REQUEST_GET_DEVICE.
     */
    private synchronized void waitForConnection() {
        // PrinterListActivity returns the address and the printer type as extras, which
        // onActivityResult reads under REQUEST_GET_DEVICE.
        Intent intent = new Intent(this, PrinterListActivity.class);
        startActivityForResult(intent, ControlApp.REQUEST_GET_DEVICE);
    }

    /**
     * Shows a progress dialog that cannot be dismissed and connects on a new thread, because
     * socket.connect() blocks. The address is saved only after initPrinter succeeds. The finally
     * block clears the saved address whenever ControlApp.mPrinter ends up null, and the dialog is
     * dismissed in every case.
     */
    private void connectDatecsPrinter(final String address) {
        final ProgressDialog progress = new ProgressDialog(this,
                R.style.BlackBorderedProgress);
        progress.setMessage(getString(R.string.msg_connecting));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("ControlApp", "Connecting to " + address + "...");
                // Discovery is cancelled before connecting, because an ongoing discovery slows
                // down RFCOMM connects.
                btAdapter.cancelDiscovery();

                try {
                    UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    BluetoothDevice device = btAdapter.getRemoteDevice(address);

                    InputStream in;
                    OutputStream out;
                    try {
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();

                        // Kept in ControlApp.mBtSocket so closeBluetoothConnection can close it
                        // later; the socket of an earlier connection is closed first.
                        closeBluetoothConnection();
                        ControlApp.mBtSocket = socket;
                        in = ControlApp.mBtSocket.getInputStream();
                        out = ControlApp.mBtSocket.getOutputStream();
                    } catch (IOException e) {
                        final String msg = "a -> " + e.getLocalizedMessage();
                        Log.e("ControlApp", msg);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                                layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
                            }
                        });

                        return;
                    }

                    try {
                        // The address is written only after the printer layer starts, so a
                        // half-open socket never becomes the saved printer.
                        initPrinter(in, out);

                        SharedPreferences.Editor spe = prefs.edit();
                        spe.putString(ControlApp.IMPRIMANTA_IMPERECHEATA, address);
                        spe.commit();
                    } catch (Exception e) {
                        final String msg = "b -> " + e.getLocalizedMessage();
                        Log.e("ControlApp", msg);
                        // The socket stored a few lines earlier is closed here. showToast posts
                        // the toast because this code runs on the connect thread.
                        closeBluetoothConnection();
                        showToast("Initializare esuata: " + e.getMessage(), Toast.LENGTH_LONG);
                    }
                } finally {
                    // A null printer means the connect failed, whatever the path. Writing the key
                    // back as the value marks "no printer saved", so the next tap on the banner
                    // opens the picker instead of retrying this address.
                    if (ControlApp.mPrinter == null) {
                        SharedPreferences.Editor spe = prefs.edit();
                        spe.putString(ControlApp.IMPRIMANTA_IMPERECHEATA, ControlApp.IMPRIMANTA_IMPERECHEATA);
                        spe.commit();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Conectarea la imprimanta a esuat.",
                                        Toast.LENGTH_LONG).show();
                                layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Takes the socket out of the shared field and clears the field before closing. A second call
     * then finds null and does nothing. An IOException from close is only printed.
     */
    private synchronized void closeBluetoothConnection() {
        final BluetoothSocket btSocket = ControlApp.mBtSocket;
        ControlApp.mBtSocket = null;

        if (btSocket != null) {
            Log.d("ControlApp", "Close Bluetooth socket");
            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Runs after invalidateOptionsMenu in onResume as well as before the menu opens. It hides
     * logout for an invalid token and shows the upload-status item while photos wait for upload.
     * It shows the map item for Timișoara in either spelling, syncs the OCR toggle with its
     * preference, and puts the stored copy count in a title, e.g. "Număr exemplare: 2".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!session.isTokenValid()) {
            MenuItem logoutMenuItem = menu.findItem(R.id.action_logout);
            logoutMenuItem.setVisible(false);
        }

        MenuItem actionBarStage = menu.findItem(R.id.action_bar_stage);
        actionBarStage.setVisible(false);

        MenuItem statusImages = menu.findItem(R.id.status_imagini);
        List<String> imagesPath = PrefsManager.getStringFromDataStrings(this, PrefsManager.KEY_IMAGES_TO_UPLOAD);
        if (!imagesPath.isEmpty()) {
            statusImages.setVisible(true);
        } else {
            statusImages.setVisible(false);
        }

        // selectedCity is dereferenced here, so the menu expects a city to be chosen by the time
        // it is prepared.
        if (selectedCity.getName(false).equalsIgnoreCase("Timișoara") || selectedCity.getName(false).equalsIgnoreCase("Timisoara")) {
            MenuItem timMapMenuItem = menu.findItem(R.id.tm_map);
            timMapMenuItem.setVisible(true);
        }

        MenuItem isNewOcrSettingItem = menu.findItem(R.id.new_ocr_settings);
        boolean isNewOCRSettings = PrefsManager.getBooleanValueFromPrefs(this, PrefsManager.KEY_IS_NEW_OCR_SETTINGS, false);
        isNewOcrSettingItem.setChecked(isNewOCRSettings);
        // Syncing the field here keeps the camera button's choice in step with the stored
        // preference, even when no toggle happened in this activity.
        isNewOCRSetting = isNewOCRSettings;

        // get printing pages number
        int pagesToPrint = PrefsManager.getIntValueFromPrefs(this, PrefsManager.KEY_PRINT_PAGES_NUMBER, 1);
        MenuItem pagesNumberToPrintItem = menu.findItem(R.id.pages_to_print);
        String title = "Număr exemplare: " + pagesToPrint;
        pagesNumberToPrintItem.setTitle(title);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * About, logout, the four report links and the map item return true at once. The OCR toggle,
     * copy count, upload and upload-status items run their action and then fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // show about dialog
        if (id == R.id.action_about) {
            showAboutLayout();
            return true;
        }
        // end show about dialog
        if (id == R.id.action_logout) {

            // Logout uses the last known location, which may be null. LogoutAsyncTask receives the
            // token and that location together.
            GPSLocationManager.getInstance().getLastKnownLocation(this, new LastLocationListener() {
                @Override
                public void onLocationReceived(Location location) {
                    new LogoutAsyncTask(MainActivity.this, session.getToken(), location).execute();
                }
            });

            return true;
        }
        // start recent reads
        if (id == R.id.check_recent) {
            // Each report item opens the API in a browser with ACTION_VIEW. Only the operation
            // parameter differs between the four items, and the session token is appended as a
            // query parameter.
            String url = Config.getApiUrl() + "/APIControl.php?operation=getverified&token=" + session.getToken();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(marketIntent);
            return true;
        }
        if (id == R.id.fine_recent) {

            String url = Config.getApiUrl() + "/APIControl.php?operation=getfined&token=" + session.getToken();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(marketIntent);
            return true;
        }
        if (id == R.id.free_parking) {

            String url = Config.getApiUrl() + "/APIControl.php?operation=getfreeverified&token=" + session.getToken();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(marketIntent);
            return true;
        }
        if (id == R.id.half_hour) {

            String url = Config.getApiUrl() + "/APIControl.php?operation=getfreeparked&token=" + session.getToken();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(marketIntent);
            return true;
        }
        // end recent reads

        if (id == R.id.tm_map) {

            if (GPSLocationManager.isLocationEnabled(this)) {
                // A fresh fix is requested. A null location is sent as 0.0, 0.0, so the map page
                // always opens.
                GPSLocationManager.getInstance().requestLocation(location -> {
                    Log.d("MainActivity", "on requested gps location changed: " + location);
                    double lat = 0.0;
                    double lon = 0.0;
                    if (location != null) {
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                    }

                    String mapUrl = MainActivity.TIM_URL + "?api_key=YOUR_API_KEY&lat=" + lat + "&long=" + lon + "&id_agent=" + session.getIdAgent();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                    startActivity(marketIntent);
                }, this);
            } else {
                final AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle("Nu se pot prelua coordonatele");
                b.setMessage("Va rugam activati locatia inainte de a folosi aceasta functie");
                b.setNegativeButton("Inchide", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                b.show();
            }
            return true;
        }

        // Reads the stored value and flips it. The checked state, the field and the preference are
        // all updated from the same flipped value, so they cannot disagree.
        if (id == R.id.new_ocr_settings) {
            boolean isNewOCRSetting = PrefsManager.getBooleanValueFromPrefs(this, PrefsManager.KEY_IS_NEW_OCR_SETTINGS, false);
            item.setChecked(!isNewOCRSetting);
            this.isNewOCRSetting = !isNewOCRSetting;
            PrefsManager.saveBooleanToPrefs(this, PrefsManager.KEY_IS_NEW_OCR_SETTINGS, !isNewOCRSetting);
        } else if (id == R.id.pages_to_print) {

            // The stored count is shown as the hint, and 1 is passed as the fallback when parsing.
            // Only 1, 2 or 3 are saved: "3" is stored, while "0" or "4" show the allowed-values
            // toast and keep the old count.
            int storedPrintsCount = PrefsManager.getIntValueFromPrefs(this, PrefsManager.KEY_PRINT_PAGES_NUMBER, 1);
            LayoutInflater li = LayoutInflater.from(this);
            View dialogView = li.inflate(R.layout.dialog_edit_text, null);

            final EditText input = dialogView.findViewById(R.id.editTextDialog);
            input.setHint(String.valueOf(storedPrintsCount));

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Număr exemplare")
                    .setView(dialogView)
                    .setPositiveButton("OK", (dialog, whichButton) -> {
                        int printsNumber = Operations.parseStringToInt(input.getText().toString(), 1);
                        if (printsNumber > 0 && printsNumber < 4) {
                            PrefsManager.saveIntValueToPrefs(this, PrefsManager.KEY_PRINT_PAGES_NUMBER, printsNumber);
                        } else {
                            Toast.makeText(this, "Valori permise: 1, 2, sau 3", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(getString(R.string.btn_cancel), null);
            builder.show();
        } else if (id == R.id.upload_images_menu) {
            Intent intent = new Intent(this, UploadImagesActivity.class);
            intent.putExtra("extra_selected_city_id", selectedCity.getId());
            startActivity(intent);
        } else if (id == R.id.status_imagini) {

            // The message shows the number of paths still stored under KEY_IMAGES_TO_UPLOAD, or
            // "0" when the list is empty.
            List<String> imagesPath = PrefsManager.getStringFromDataStrings(this, PrefsManager.KEY_IMAGES_TO_UPLOAD);
            String totalImages = "0";
            if (!imagesPath.isEmpty()) {
                totalImages = String.valueOf(imagesPath.size());
            }

            String message = "Aveți " + totalImages + " imagini care nu au putut fi uploadate. Reîncercați din meniul 'Upload imagini'";
            new AlertDialog.Builder(this)
                    .setTitle("Info")
                    .setMessage(message)
                    .setNegativeButton("OK", (dialog, which) -> {

                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the Datecs printer and its protocol adapter when present. It shows a toast directly,
     * so it must run on the UI thread.
     */
    private synchronized void closePrinterConnection() {
        if (ControlApp.mPrinter != null) {
            ControlApp.mPrinter.close();
        }
        if (ControlApp.mProtocolAdapter != null) {
            ControlApp.mProtocolAdapter.close();
        }
        Toast.makeText(this, "Imprimanta deconectata", Toast.LENGTH_LONG).show();
    }

    /**
     * The printer layer is closed before the Bluetooth socket beneath it, so the printer closes
     * while its socket is still open.
     */
    private synchronized void closeActiveConnection() {
        closePrinterConnection();
        closeBluetoothConnection();
    }

    /**
     * Dispatches by request code: printer picking, the fine photo, the recognition photo, or a
     * plate from CameraOCRActivity. Except for printer picking, each branch acts only on
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ControlApp.REQUEST_GET_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                // REQUEST_GET_DEVICE comes from waitForConnection. An address that fails
                // checkBluetoothAddress is ignored.
                String address = data.getStringExtra(PrinterListActivity.EXTRA_DEVICE_ADDRESS);
                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                    // A missing type extra gives -1, which is stored and matches none of the three
                    // types, so no connect starts. Both Zebra models use the same
                    // BluetoothConnection path.
                    int typeDevice = data.getIntExtra(
                            PrinterListActivity.EXTRA_DEVICE_TYPE, -1);

                    SharedPreferences.Editor spe = prefs.edit();
                    spe.putInt(ControlApp.TIP_IMPRIMANTA_IMPERECHEATA, typeDevice);
                    spe.commit();

                    if (typeDevice == PrinterListActivity.DEVICE_DATECS) {
                        connectDatecsPrinter(address);
                    } else if (typeDevice == PrinterListActivity.DEVICE_ZEBRA) {
                        connectToZebraOverBluetooth(address);
                    } else if (typeDevice == PrinterListActivity.DEVICE_ZEBRA_ZQ220) {
                        connectToZebraOverBluetooth(address);
                    }
                }
            }
        } else if (requestCode == MainActivity.TAKE_PICTURE_REQUEST_CODE && resultCode == RESULT_OK) {
            Bitmap resized = null;
            // now resize picture if available
            if (prefs.contains("IMG")) {
                String filePath = prefs.getString("IMG", null);
                if (filePath != null) {
                    Bitmap bm;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bm = BitmapFactory.decodeFile(filePath, options);
                    resized = bm;
                }
            }

            if (resized != null) {
                Log.d("ControlApp", "-> Captured image size: " + resized.getWidth()
                        + ", " + resized.getHeight());
                //use exif to rotate it if necessary
                resized = ExifUtil.rotateBitmap(prefs.getString("IMG", null),
                        resized);
                imageDate = ImagesUtil.getImageDate();
                resized = ImagesUtil.scaleDown(resized, 700f, false, imageDate);
                Log.d("ControlApp", "-> scaled image size: " + resized.getWidth() + ", "
                        + resized.getHeight());
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(
                            prefs.getString("IMG", ""));
                    resized.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing again in finally covers the exception path. A second close on an
                    // already closed FileOutputStream has no effect.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // FineConfigActivity starts only after the image is rewritten. Clearing the plate
                // text then runs the watcher, which also hides the add-fine button.
                GPSLocationManager.getInstance().getLastKnownLocation(MainActivity.this, new LastLocationListener() {
                    @Override
                    public void onLocationReceived(Location location) {
                        Intent intent = new Intent(MainActivity.this, FineConfigActivity.class);

                        intent.putExtra("IMG", prefs.getString("IMG", ""));
                        intent.putExtra("extra_plate_number", getPlateNumber());
                        intent.putExtra("extra_selected_city_id", selectedCity.getId());
                        intent.putExtra("extra_type_prn", serverResponse.getFineType());
                        intent.putExtra("extra_prn_used", prnUsed);
                        intent.putExtra("extra_general_date", imageDate);

                        if (location != null) {
                            intent.putExtra("extra_latitude", location.getLatitude());
                            intent.putExtra("extra_longitude", location.getLongitude());
                        }

                        startActivity(intent);
                        licensePlateEditText.setText("");
                        isOcrPhoto = false;
                    }
                });

                raspunsTextView.setVisibility(View.INVISIBLE);
                raspunsTextView.setText("");
            }
        } else if (requestCode == ALPR_IMAGE_CAPTURE_REQUEST_CODE && resultCode == RESULT_OK) {
            // dispatchTakePictureIntentForPlateRecognition gives no EXTRA_OUTPUT, so the camera
            // returns only a small bitmap in the "data" extra. That bitmap is what goes to
            // recognition.
            Bitmap image = (Bitmap) data.getExtras().get("data");

            // An empty recognition server address means the licence has no working recognition.
            // The flow stops before any request or progress dialog.
            if (session.getAlprServer().isEmpty()) {
                String message = getString(R.string.alpr_not_available_expired);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }

            showProgressDialog(getString(R.string.progress_wait));
            new OcrManager().recognizePlateNr(session.getAlprServer(), image, new AlprResponse() {
                @Override
                public void processFinished(String plate, Bitmap imageToSave) {
                    dismissProgressDialog();

                    // The two RecognizePlateNrAsyncTask sentinels and an empty plate each get
                    // their own toast. Only a real plate fills the text field.
                    if (plate.equals(RecognizePlateNrAsyncTask.RESULT_UNSUCCESSFUL_RECOGNITION)) {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.error_plate_could_not_be_read), Toast.LENGTH_LONG).show();
                    } else if (plate.equals(RecognizePlateNrAsyncTask.RESULT_NO_RECOGNITION)) {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.error_recognition_server_response_not_200), Toast.LENGTH_LONG).show();
                    } else if (plate.equals("")) {
                        Toast.makeText(MainActivity.this, getString(R.string.error_empty_plate_nr), Toast.LENGTH_LONG).show();
                    } else {
                        // setText runs the text watcher, which clears isOcrPhoto. The flag is set
                        // to true only further down, once the recognized image is written to the
                        // new file.
                        licensePlateEditText.setText(plate);

                        // The new file is named after the plate just set. The image from
                        // recognition is rotated, scaled and saved there, so executeDownloadTask
                        // can reuse it without a second photo.
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        if (photoFile != null) {
                            if (imageToSave != null) {
                                Log.d("ControlApp", "-> Captured image size: " + imageToSave.getWidth()
                                        + ", " + imageToSave.getHeight());

                                //use exif to rotate it if necessary
                                Bitmap resized = ExifUtil.rotateBitmap(prefs.getString("IMG", null),
                                        imageToSave);

                                imageDate = ImagesUtil.getImageDate();

                                resized = ImagesUtil.scaleDown(resized, 700f, false, imageDate);
                                Log.d("ControlApp", "-> scaled image size: " + resized.getWidth() + ", "
                                        + resized.getHeight());

                                FileOutputStream out = null;
                                try {
                                    // isOcrPhoto becomes true before writing and goes back to
                                    // false if opening, compressing or closing the file throws. It
                                    // stays true only when the image is on disk.
                                    isOcrPhoto = true;
                                    out = new FileOutputStream(
                                            prefs.getString("IMG", ""));
                                    resized.compress(Bitmap.CompressFormat.JPEG, 95, out);
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isOcrPhoto = false;
                                } finally {
                                    try {
                                        if (out != null) {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        isOcrPhoto = false;
                                    }
                                }
                            }
                        } else {
                            isOcrPhoto = false;
                        }
                    }
                }

                @Override
                public void onApiError(String errorMessage) {
                    dismissProgressDialog();
                    if (errorMessage != null) {
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.error_recognition_server_response_not_200), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (requestCode == OCR_RESULT && resultCode == RESULT_OK) {
            // setText runs the watcher, which resets isOcrPhoto. The flag is set afterwards so the
            // plate from CameraOCRActivity counts as recognized.
            String plateNumber = data.getStringExtra(CameraOCRActivity.OCR_PLATE_NUMBER);
            licensePlateEditText.setText(plateNumber);
            isOcrPhoto = true;
        }
    }

    /**
     * Opens the Zebra connection on a new thread because open() blocks. The printer status is read
     * in CPCL only to log it. The address is saved on success. On ConnectionException the saved
     * address goes back to the key, meaning no printer, and the banner reappears.
     */
    private void connectToZebraOverBluetooth(String btMacAddress) {
        final ProgressDialog progressDialog = new ProgressDialog(this,
                R.style.BlackBorderedProgress);
        progressDialog.setMessage(getString(R.string.msg_connecting));
        progressDialog.setCancelable(false);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // The connection object is stored before open(), so a failed open leaves an
                    // unopened connection in the field. addFine, onResume and onVerifyButtonClick
                    // check isConnected() as well as null.
                    ControlApp.thePrinterConn = new BluetoothConnection(
                            btMacAddress);
                    ControlApp.thePrinterConn.open();

                    PrinterStatus printerStatus = (ZebraPrinterFactory.getInstance(
                            PrinterLanguage.CPCL,
                            ControlApp.thePrinterConn)).getCurrentStatus();
                    Log.d("ZEBRA", "Head cold: " + printerStatus.isHeadCold);
                    Log.d("ZEBRA", "Paper out: " + printerStatus.isPaperOut);
                    Log.d("ZEBRA", "Ready: " + printerStatus.isReadyToPrint);
                    Log.d("ZEBRA", "Buffer full: "
                            + printerStatus.isReceiveBufferFull);
                    Log.d("ZEBRA", "Paused: " + printerStatus.isPaused);
                    Log.d("ZEBRA", "Length in dots: "
                            + printerStatus.labelLengthInDots);

                    SharedPreferences.Editor spe = prefs.edit();
                    spe.putString(ControlApp.IMPRIMANTA_IMPERECHEATA, btMacAddress);
                    spe.commit();

                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutImprimantaDeconectata.setVisibility(View.GONE);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.this,
                                    getString(R.string.msg_printer_connected_success),
                                    Toast.LENGTH_LONG).show();
                            AnalyticsManager.getInstance().setAppState(Config.STATE_PRINTER_CONNECTED,
                                    "ZEBRA");
                        }
                    });
                } catch (ConnectionException e) {
                    SharedPreferences.Editor spe = prefs.edit();
                    spe.putString(ControlApp.IMPRIMANTA_IMPERECHEATA,
                            ControlApp.IMPRIMANTA_IMPERECHEATA);
                    spe.commit();

                    e.printStackTrace();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.this, getString(R.string.msg_failed_to_connect), Toast.LENGTH_LONG).show();
                            layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Returns false when the device has no Bluetooth adapter or when Bluetooth is turned off.
     */
    private boolean isBluetoothAvailable() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            return false;
        }
        return bluetooth.isEnabled();
    }

    /**
     * Reads the system status off the UI thread; the status fields are set and the label redrawn
     * when the task answers, and then the refresh button's progress is dismissed too.
     */
    private void requestSystemStatus(final boolean dismissProgress) {
        new CheckServerStatusAsyncTask() {
            @Override
            protected void onPostExecute(Pair<Integer, String> status) {
                // first holds the status code and second the message. Both are stored before the
                // label is redrawn, so updateSystemStatusTextView works from the new values.
                status_sistem = status.first;
                mesaj_status_sistem = status.second;
                updateSystemStatusTextView();
                if (dismissProgress) {
                    dismissProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Colors the status by code and fills a default message only when none is held, storing it
     * back so later redraws reuse it. A code of -1 set while offline keeps an earlier server
     * message, shown in red. The label becomes the status text plus the current time as
     * "dd/MM/yyyy HH:mm:". checkTime is reset for the three-minute refresh.
     */
    private void updateSystemStatusTextView() {
        String system_status_message = mesaj_status_sistem;
        String text = getString(R.string.status_piconet_system);

        if (status_sistem == 0) {
            statusTextView.setTextColor(Color.parseColor("#56AF45"));
            if (mesaj_status_sistem.equals("")) {
                system_status_message = getString(R.string.status_ok);
                mesaj_status_sistem = system_status_message;
            }
        } else if (status_sistem == 1) {
            statusTextView.setTextColor(Color.parseColor("#0052CC"));
        } else {
            statusTextView.setTextColor(Color.parseColor("#cc0000"));
            if (mesaj_status_sistem.equals("")) {
                system_status_message = getString(R.string.status_not_ok);
                mesaj_status_sistem = system_status_message;
            }
        }

        DateFormat df = new DateFormat();
        text = text + ' ' + df.format("dd/MM/yyyy HH:mm", new Date()) + ":";
        statusTextLabel.setText(text);
        statusTextView.setText(system_status_message);

        checkTime = System.currentTimeMillis();
    }

    /**
     * Puts each entry on its own line followed by a newline: ["GPS inactiv.", "Bluetooth
     * inactiv."] gives "GPS inactiv.\nBluetooth inactiv.\n", and an empty list gives "".
     */
    public static String setTextStatusuri(List<String> lista) {
        String s = "";
        for (int i = 0; i < lista.size(); i++) {
            s = s + lista.get(i) + '\n';
        }
        return s;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Matches the raw field text case-insensitively against masini_parcate, so "tm00tst" counts as
     * parked.
     */
    private Boolean isNumberParked(String plate) {
        for (int i = 0; i < masini_parcate.length; i++) {
            if (masini_parcate[i].equalsIgnoreCase(plate))
                return true;
        }
        return false;
    }

    /**
     * Shows the test-account answer for a parked plate in green and hides the add-fine button.
     * serverResponse stays null, so no confirmation dialog would appear.
     */
    private void showLayoutForParkedNumber(String license_plate) {
        raspunsTextView.setVisibility(View.VISIBLE);
        raspunsTextView.setText(license_plate + " este parcat in zona de test");
        raspunsTextView.setTextColor(Color.parseColor("#00b33c"));
        addFineBtn.setVisibility(View.GONE);
    }

    /**
     * A plate that is not parked is shown in red with the add-fine button, the same as a red
     * server answer.
     */
    private void showLayoutForNotParkedNumber(String license_plate) {
        raspunsTextView.setVisibility(View.VISIBLE);
        raspunsTextView.setText(license_plate + " nu este parcat");
        raspunsTextView.setTextColor(Color.parseColor("#cc0000"));
        addFineBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the version, with " (debug)" added in debug mode, and makes the two links clickable
     * through LinkMovementMethod. The contact link builds an email prefilled with the device,
     * Android, city, operator, connection and licence details. The email starts only when
     * READ_PHONE_STATE is granted.
     */
    void showAboutLayout() {
        final View dialog = getLayoutInflater().inflate(R.layout.despre, null);
        TextView textviewVersiune = dialog.findViewById(R.id.textView1);
        Button closeBtn = dialog.findViewById(R.id.elmerio_about_close_btn);
        String appVersion;
        if (Config.isDebugMode()) {
            appVersion = BuildConfig.VERSION_NAME + " (debug)";
        } else {
            appVersion = BuildConfig.VERSION_NAME;
        }

        textviewVersiune.setText("Versiune aplicatie: " + appVersion);

        TextView elmerioLink = dialog.findViewById(R.id.elmerio_link);
        elmerioLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView elmerioContactLink = dialog.findViewById(R.id.elmerio_contact_underline);
        elmerioContactLink.setMovementMethod(LinkMovementMethod.getInstance());


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BlackDialog);
        builder.setView(dialog);
        AlertDialog dlg = builder.create();
        dlg.show();
        closeBtn.setOnClickListener(v -> {
            dlg.dismiss();
        });

        elmerioContactLink.setOnClickListener(v -> {
            String[] TO = {getString(R.string.app_about_contact)};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // provide device info
            String mManufacturer = Build.MANUFACTURER;
            String mModel = Build.MODEL;
            int mSDKInt = Build.VERSION.SDK_INT;
            String mRelease = Build.VERSION.RELEASE;

            String mOperator = NetworkUtil.getPhoneOperator(MainActivity.this);
            String mPhoneConnexion = NetworkUtil.getPhoneConnexion(MainActivity.this);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            String licenceCode = "AppVer: " + appVersion + "\nTelefon: " + mManufacturer + " " + mModel + "\nAndroid: " + mRelease + ", SDK: " + mSDKInt +
                    "\nVersiune: googleplay" + "\nOras control: " + selectedCity.getName(true) + "\nOperator: " + mOperator + "\nConexiune: " + mPhoneConnexion +
                    "\nLicence Code: " + PrefsManager.getLicenceCode(MainActivity.this) + "\n--------------------\n";

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_TEXT, licenceCode);
            emailIntent.setType("message/rfc822");

            startActivity(Intent.createChooser(emailIntent, getString(R.string.app_about_contact)));

        });
    }

    /**
     * A null list returns without setting selectedCity. With one city the title shows its name
     * with the first letter uppercased, so "arad" gives "Control Arad". An empty name toasts and
     * finishes. With several cities a spinner replaces the title, and the first city is selected.
     */
    private void showActionBarByCitiesList(final List<City> orase, ActionBar ab) {
        if (orase == null) {
            return;
        }

        if (orase.size() == 1) {
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            String orasName = orase.get(0).getName(false);
            if (orasName != null && !orasName.equals("")) {
                ab.setTitle("Control " + orasName.substring(0, 1).toUpperCase() + orasName.substring(1));
                selectedCity = orase.get(0);
            } else {
                showToast(getString(R.string.error_message_bad_data), Toast.LENGTH_LONG);
                finish();
            }
        } else {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_orase_layout, null);
            Spinner spinner = v.findViewById(R.id.spinner_orase);

            ArrayAdapter<City> adapter = new ArrayAdapter<>(this, R.layout.actionbar_spinner_text, orase);

            // A new drawable made from the background's constant state is tinted white and set on
            // the spinner. Any exception, such as a missing constant state, only leaves the
            // default background.
            try {
                //noinspection deprecation
                Drawable drawableOld = spinner.getBackground();
                Drawable.ConstantState constantState = drawableOld.getConstantState();
                Drawable drawable = constantState.newDrawable();
                drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
                //noinspection deprecation
                spinner.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // selectedCity is the first city before the loop, so the loop always selects position
            // 0.
            selectedCity = orase.get(0);
            for (int i = 0; i < orase.size(); i++) {
                if (orase.get(i).getId().equals(selectedCity.getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new choice is saved to the session and rebuilds the zone spinner, because
                    // only Tg. Mures has zones.
                    selectedCity = orase.get(position);
                    session.setCityID(prefs, selectedCity.getId());
                    updateZonesSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ab.setCustomView(v);
        }
    }


    /**
     * Fills the zone spinner for Tg. Mures and hides it for the other cities.
     * Called from onCreate and when a city is chosen in the action bar.
     */
    private void updateZonesSpinner() {
        // selectedCity is set by showActionBarByCitiesList and by the city spinner. The zone spinner
        // is built only for Tg. Mures and is hidden otherwise, including when there was no city list.
        if (selectedCity != null) {
            if (selectedCity.getName(false).equalsIgnoreCase("Tg. Mures")) {
                zoneTgMuresMap.clear();
                zoneTgMuresMap.put("Zona 2", 2);
                zoneTgMuresMap.put("Zona 1", 1);
                zoneTgMuresMap.put("Zona 0", 0);

                // The labels come from a HashMap key set, so the spinner follows the map's
                // iteration order, not the insertion order. verifyLicencePlate sends the selected
                // label text itself, not the mapped number.
                ArrayList<String> zonesTgMuresList = new ArrayList<>(zoneTgMuresMap.keySet());

                ArrayAdapter<String> zonesTgMuresAdapter = new ArrayAdapter<>(this, R.layout.basic_spinner, zonesTgMuresList);
                zonesSpinner.setAdapter(zonesTgMuresAdapter);
                zonesSpinner.setVisibility(View.VISIBLE);
            } else {
                zonesSpinner.setVisibility(View.GONE);
            }
        } else {
            zonesSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLicensePlateVerificationBegin() {
        // Disabled while a check is running. onLicensePlateVerificationReady, onDisconnected and
        // onError each enable it again.
        verificaButton.setEnabled(false);
    }

    /**
     * Stores the answer before updateUI, so addFine and the FineConfigActivity extras see the same
     * answer that is shown. The timings are differences in milliseconds shown in seconds with two
     * decimals, so a 1234 ms request shows "1.23s". The decimal separator follows the default
     * locale.
     */
    @Override
    public void onLicensePlateVerificationReady(ServerResponse serverResponse) {
        this.serverResponse = serverResponse;

        endSystemRequest = System.currentTimeMillis();

        dismissProgressDialog();
        updateUI(serverResponse);
        verificaButton.setEnabled(true);

        // debug time functionality
        endButtonRequest = System.currentTimeMillis();
        long totalTime = endButtonRequest - startButtonRequest;
        long requestTime = endSystemRequest - startSystemRequest;
        long gpsTime = endGPSRequest - startGPSRequest;

        String finalText = "Req: " + String.format("%.2f", (requestTime / 1000.0)) + "s, GPS: " + String.format("%.2f", (gpsTime / 1000.0)) + "s, Total: " + String.format("%.2f", (totalTime / 1000.0)) + "s";
        textViewLogRequest.setText(finalText);
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. It invalidates the stored
     * session, opens LoginActivity and finishes this screen.
     */
    @Override
    public void onDisconnected() {
        dismissProgressDialog();
        verificaButton.setEnabled(true);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Sesiune expirata");
        alert.setMessage(R.string.session_expired);
        alert.setCancelable(false);
        alert.setNegativeButton("OK", (dialog, which) -> {
            Session.invalidate(prefs);
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        });
        alert.create().show();
    }

    /**
     * A failed or empty check closes the progress dialog and enables the verify button again, so
     * the user can retry.
     */
    @Override
    public void onError() {
        dismissProgressDialog();
        verificaButton.setEnabled(true);
        Toast.makeText(MainActivity.this, R.string.data_not_available, Toast.LENGTH_LONG)
                .show();
    }


    /**
     * Starts the timing and clears the last answer. Text with any character other than a letter or
     * digit is rejected, so "TM 12" fails because of the space. Test accounts get an emulated
     * answer, and the device must be online. A control licence then needs location on and verifies
     * after a fresh fix. A licence without control but with a printer jumps straight to the
     * add-fine flow.
     */
    public void onVerifyButtonClick(View v) {
        startButtonRequest = System.currentTimeMillis();
        showProgressDialog(getString(R.string.loading_data));
        serverResponse = null;
        if ((ControlApp.thePrinterConn == null || !ControlApp.thePrinterConn.isConnected())
                && ControlApp.mPrinter == null && session.getLicence().havePrinter()) {
            layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
        }

        String licensePlateNr = Objects.requireNonNull(licensePlateEditText.getText())
                .toString();
        // The raw text must equal its stripped form, so "TM12ABC" passes and "TM-12ABC" is
        // rejected. An empty field passes this test.
        if (!licensePlateNr.equals(licensePlateNr.replaceAll("[^A-Za-z0-9]", ""))) {
            dismissProgressDialog();
            Toast.makeText(getBaseContext(), getString(R.string.invalid_plate_number), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isTestAccount(selectedCity)) {
            dismissProgressDialog();
            // here we emulate a verification request from the server
            if (isNumberParked(licensePlateEditText.getText().toString())) {
                showLayoutForParkedNumber(licensePlateEditText.getText().toString());
            } else {
                showLayoutForNotParkedNumber(licensePlateEditText.getText().toString());
            }
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissProgressDialog();
            Toast.makeText(getBaseContext(), "Porniti internetul si incercati din nou.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //closing the soft dialog
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // if it's control flow
        if (session.getLicence().isControlAvailable()) {
            // first check if GPS is enabled
            boolean isLocationEnabled = GPSLocationManager.isLocationEnabled(this);
            if (!isLocationEnabled) {
                dismissProgressDialog();

                final AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle("Nu se pot prelua coordonatele");
                b.setMessage("Va rugam activati locatia inainte de a folosi aceasta functie");
                b.setNegativeButton("Inchide", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                b.show();
                return;
            }

            startGPSRequest = System.currentTimeMillis();
            // The check runs only when the location answer arrives. endGPSRequest is taken there,
            // so the GPS time in the debug line covers only the wait for the fix.
            GPSLocationManager.getInstance().requestLocation((location) -> {
                endGPSRequest = System.currentTimeMillis();
                Log.d("MainActivity", "on requested gps location changed: " + location);
                verifyLicencePlate(location);
                AnalyticsManager.getInstance().logEvent(this, Config.EVENT_CHECK, new Bundle());
            }, this);

            // check system status at 3 minutes
            if (checkTime + 180000 < System.currentTimeMillis()) {
                updateSystemStatusTextView();
                requestSystemStatus(false);
            }

        } else {
            // if don't have control and he's just a pay user
            if (session.getLicence().havePrinter()) {
                dismissProgressDialog();
                // performClick runs the add-fine listener directly, whatever the button's
                // visibility, so licences without control go straight to addFine.
                this.addFineBtn.performClick();
            } else {
                dismissProgressDialog();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog
                        .setMessage("Nu exista drepturi de folosire a aplicatiei. Contactati departamentul suport ParkDesk: \n" +
                                "tel: 0700000000\n" +
                                "e-mail: support@company.example");
                alertDialog.setNegativeButton(R.string.btn_cancel,
                        (dialog, id) -> {

                        });
                alertDialog.show();
            }
        }
    }

    /**
     * A null location is sent as 0.0, 0.0, and the plate is sent stripped. Tg. Mures uses the zone
     * variant of the call with the selected zone label. Error code 3 ends the session through
     * onDisconnected, and any other body becomes a ServerResponse. A null body, an unsuccessful
     * status or a network failure all go to onError. Retrofit delivers these callbacks on the
     * Android main thread, so they update views directly.
     */
    private void verifyLicencePlate(Location location) {
        double lat = 0.0;
        double lng = 0.0;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        String licensePlateNr = licensePlateEditText.getText().toString().replaceAll("[^A-Za-z0-9]",
                "");
        startSystemRequest = System.currentTimeMillis();
        if (selectedCity.getName(false).equalsIgnoreCase("Tg. Mures")) {
            RestManager.getClient(Config.getApiUrl())
                    .create(RetrofitService.class)
                    .getCheckparkingZone("1", "checkparking",
                            licensePlateNr,
                            String.valueOf(lat),
                            String.valueOf(lng),
                            session.getToken(),
                            selectedCity.getId(),
                            zonesSpinner.getSelectedItem().toString(),
                            String.valueOf(BuildConfig.VERSION_CODE)).enqueue(new Callback<Checkparking>() {
                @Override
                public void onResponse(Call<Checkparking> call, Response<Checkparking> response) {
                    if (response.isSuccessful()) {
                        Checkparking checkparking = response.body();

                        if (checkparking != null) {
                            Log.d("MainActivity", "Response: " + checkparking);
                            if (checkparking.getErrorCode() == 3) {
                                onDisconnected();
                            } else {
                                ServerResponse serverResponse = new ServerResponse(checkparking.getMessage(),
                                        checkparking.getColor(), checkparking.getFine(), checkparking.getType(), checkparking.getErrorCode(),
                                        checkparking.getErrorMessage(), checkparking.getShowFineBtn());
                                onLicensePlateVerificationReady(serverResponse);
                            }
                        } else {
                            onError();
                        }

                    } else {
                        onError();
                    }
                }

                @Override
                public void onFailure(Call<Checkparking> call, Throwable t) {
                    onError();
                }
            });
        } else {
            RestManager.getClient(Config.getApiUrl())
                    .create(RetrofitService.class)
                    .getCheckparking("1", "checkparking",
                            licensePlateNr,
                            String.valueOf(lat),
                            String.valueOf(lng),
                            session.getToken(),
                            selectedCity.getId(),
                            String.valueOf(BuildConfig.VERSION_CODE)).enqueue(new Callback<Checkparking>() {
                @Override
                public void onResponse(Call<Checkparking> call,
                                       Response<Checkparking> response) {
                    if (response.isSuccessful()) {
                        Checkparking checkparking = response.body();
                        if (checkparking != null) {
                            if (checkparking.getErrorCode() == 3) {
                                onDisconnected();
                            } else {
                                ServerResponse serverResponse = new ServerResponse(checkparking.getMessage(),
                                        checkparking.getColor(), checkparking.getFine(), checkparking.getType(), checkparking.getErrorCode(),
                                        checkparking.getErrorMessage(), checkparking.getShowFineBtn());
                                onLicensePlateVerificationReady(serverResponse);
                            }
                        } else {
                            onError();
                        }
                    } else {
                        onError();
                    }
                }

                @Override
                public void onFailure(Call<Checkparking> call, Throwable t) {
                    onError();
                }
            });
        }
    }


    /**
     * Clears the plate, the flag and the answer before the camera opens, so an old answer never
     * sits beside a new recognition. The result returns under ALPR_IMAGE_CAPTURE_REQUEST_CODE.
     */
    private void dispatchTakePictureIntentForPlateRecognition() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            licensePlateEditText.setText("");
            isOcrPhoto = false;
            raspunsTextView.setVisibility(View.INVISIBLE);
            raspunsTextView.setText("");

            startActivityForResult(takePictureIntent, ALPR_IMAGE_CAPTURE_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when the session token is neither null nor empty.
     */
    private boolean isTokenAvailable() {
        return !(session.getToken() == null || session.getToken().isEmpty());
    }

}
