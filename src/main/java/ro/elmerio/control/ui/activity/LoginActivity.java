/*
 * Entry screen for users without a valid token. When the stored session has a valid token,
 * onCreate forwards straight to MainActivity; otherwise it shows the login layout and asks for the
 * runtime permissions the app needs. Static helpers build the permission list for the running SDK
 * level, check which permissions are granted and drive the request flow; they take a Context or
 * Activity, so other screens can use them too. When the result for request code 100 arrives, the
 * login fragment refreshes the device identifier, and any denied permission other than storage
 * leads to a dialog that opens the app's settings page. The remaining public handlers take a View
 * and show help, copy the device identifier, open the store listing and compose a support email.
 */
package ro.elmerio.control.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.Config;
import ro.elmerio.control.R;
import ro.elmerio.control.manager.AnalyticsManager;
import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.Session;
import ro.elmerio.control.ui.fragment.LoginFragment;
import ro.elmerio.control.util.NetworkUtil;

public class LoginActivity extends AppCompatActivity {

    /**
     * Five-entry list used below Android 12 (API 31, S).
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static String[] getPermissions(Context context) {
        // From S on, a new eight-entry array adds the Bluetooth connect, scan and advertise
        // runtime permissions. Earlier versions get the PERMISSIONS array itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};
        } else {
            return PERMISSIONS;
        }
    }

    /**
     * True when every permission except write-storage is granted. A null context or array also
     * yields true. Example: camera granted and storage denied gives true, because storage is
     * skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // storage permission is not required
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    continue;

                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This check does not skip write-storage. It returns the first non-granted permission in array
     * order, storage included, or null when all are granted or an input is null.
     */
    public static String getDeniedPermission(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return permission;
                }
            }
        }
        return null;
    }

    /**
     * Always the opposite of hasPermissions for the same arguments: true at the first non-storage
     * permission that is not granted, false for null input.
     */
    public static boolean isDeniedPermission(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // storage permission is not required
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    continue;

                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void requestForDeniedPermissions(final Activity activity) {
        // The dialog cannot be cancelled and has only OK. OK opens the system details page for
        // this package, with request code 125, where the user must grant permissions by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.permission_request_denied));
        builder.setCancelable(false);

        builder.setPositiveButton("OK", (dialog, which) -> {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, 125);
        });
        builder.show();
    }

    public static void requestPermissions(final Activity activity) {
        // If the system would show a rationale for any of these permissions, an explanatory dialog
        // comes first and the request is made only after OK; otherwise the request is made at
        // once. The rationale list also includes SMS and call permissions that getPermissions does
        // not request. Both paths use request code 100.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.SEND_SMS)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_SCAN)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_ADVERTISE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.permission_request);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, getPermissions(activity), 100);
                }
             });
            builder.show();

        } else {
            ActivityCompat.requestPermissions(activity, getPermissions(activity), 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // An empty result array means the permission interaction was interrupted, so
                // nothing is done.
                if (grantResults.length > 0) {
                    // The fragment refreshes the identifier whatever the grant outcome.
                    LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

                    if (fragment != null)
                        fragment.showAndroidIdOrIMEI();

                    // The first denied permission other than storage opens the settings dialog
                    // once and stops the loop; storage denials are ignored, as in hasPermissions.
                    // Example: camera granted, storage denied, phone state denied opens the dialog
                    // at phone state.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED && !permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestForDeniedPermissions(this);
                            return;
                        }
                    }
                }

                break;
            }

            // Other request codes, such as 125 from the settings page, are only logged.
            default: {
                Log.d("ControlApp", "requestCode: " + requestCode);
            }
        }
    }
    
	/**
	 * Set only on the login path. onEmailClick disables it against repeated taps, and onResume
	 * enables it again.
	 */
	private Button btnSendMail; 
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Session session = Session.getSession(prefs);

		// Only token validity is checked here, not session.isValid as in isLoggedIn. finish
		// removes the login screen from the back stack.
		if (session != null && session.isTokenValid()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();

		} else {
			// onResume reads btnSendMail, which is assigned only here. That is reached only on
			// this path, because calling finish inside onCreate sends the activity straight to
			// onDestroy.
			setContentView(R.layout.activity_login);

            if (!hasPermissions(this, getPermissions(this))) {
                requestPermissions(this);
            }
			
			btnSendMail = findViewById(R.id.send_mail);
			findViewById(R.id.google_play_logo).setOnClickListener(view -> sendToGooglePlay());
			findViewById(R.id.goToELMERIOApp).setOnClickListener(view -> sendToGooglePlay());
		}
	}

	private void sendToGooglePlay() {
		// The store app's market scheme is used when some activity can handle it; otherwise the
		// web listing opens in a browser. Both cases log the analytics event with an empty bundle.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.innovaapps.elmerio.ro"));
		if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			startActivity(intent);
			
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://play.google.com/store/apps/details?id=eu.innovaapps.elmerio.ro")));
		}

		AnalyticsManager.getInstance().logEvent(this, Config.EVENT_TO_ELMERIO_APP, new Bundle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		btnSendMail.setClickable(true);
	}

	public void onHelpButtonClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BlackBorderedDialog);

        // Below Android 10 (Q) the help text names the IMEI, and from Q on the Android ID.
        // onCopyCode and onEmailClick use the same split, so all three show the same identifier.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            builder.setMessage(getString(R.string.login_help, getString(R.string.login_android_imei)));
        } else {

            builder.setMessage(getString(R.string.login_help, getString(R.string.login_android_id)));
        }
        builder.setCancelable(true);
        // The only button is cancel; because the dialog is cancelable, Back also closes it.
        builder.setNegativeButton(R.string.btn_cancel, (d, which) -> d.dismiss());
        builder.show();
	}

	public void onCopyCode(View view) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip;
		String msg;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			msg = getString(R.string.login_android_imei);
			// Clipboard text has the form label, colon, identifier; the same label is used in the
			// toast.
			clip = ClipData.newPlainText("code", msg + ": " + PrefsManager.getDeviceIMEI(this));
		} else {
			msg = getString(R.string.login_android_id);
			clip = ClipData.newPlainText("code", msg + ": " + PrefsManager.getAndroidId(this));
		}
		clipboard.setPrimaryClip(clip);

		// notify user
		msg = getString(R.string.toast_btn_copy, msg);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public void onEmailClick(View view) {
		// Disabled so repeated taps cannot open several choosers before the activity resumes.
		btnSendMail.setClickable(false);
		String destMail = getString(R.string.app_about_contact);

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		int apiLevel = Build.VERSION.SDK_INT;
		String androidVer = Build.VERSION.RELEASE;
		String operatorName = NetworkUtil.getPhoneOperator(this);
		String connexionType = NetworkUtil.getPhoneConnexion(this);

		String code;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			code = getString(R.string.login_android_imei) + ": " + PrefsManager.getDeviceIMEI(this);
		} else {
			code = getString(R.string.login_android_id) + ": " + PrefsManager.getAndroidId(this);
		}

		// The body lists the app name and version, maker and model, Android release and SDK level,
		// the identifier line, the distribution channel, operator and connection type, and ends
		// with a dashed separator line.
		String msgBody = getString(R.string.app_name) + "\nAppVer: " + BuildConfig.VERSION_NAME + "\nTelefon: " + manufacturer + " "
			+ model + "\nAndroid: " + androidVer + ", SDK: " + apiLevel + "\n" + code + "\n"
			+ "Versiune: googleplay\nOperator: " + operatorName + "\nConexiune: " + connexionType + "\n--------------------\n";

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ", solicitare cont");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ destMail });
		emailIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
		// The message/rfc822 type limits the chooser to apps that handle email; the chooser title
		// reuses the contact string.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.app_about_contact)));

	}
	
}
