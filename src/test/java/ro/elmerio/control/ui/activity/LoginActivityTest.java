/*
 * Drives LoginActivity under Robolectric with no stored session. It checks the form's views, the
 * help dialog, the copy and mail actions that carry the device code, the two store links, and the
 * answer to the permission request. Every test but the last uses the activity built in launch(),
 * after the secure Android ID was fixed, so each expected "Android ID: ..." string follows
 * ANDROID_ID. The last test builds its own activity with SDK_INT lowered, so the screen shows the
 * IMEI instead. It puts the field back in a finally block because the field is static and shared
 * by every later test in the JVM.
 */
package ro.elmerio.control.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.elmerio.control.AndroidHostRunner;
import ro.elmerio.control.R;

/**
 * The login screen and its helpers, from the launcher without a stored session.
 */
@RunWith(AndroidHostRunner.class)
public class LoginActivityTest {

    /**
     * Written into Settings.Secure before each launch; the label, the clipboard and the mail body
     * are all checked against "Android ID: " followed by this value.
     */
    private static final String ANDROID_ID = "5a1e2c3d4f607182";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void launch() {
        // Must come before the activity is built, so the ID is already in place when the screen
        // fills its code label.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click listeners are live for performClick.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        // With no stored session the launcher stays open instead of finishing on to the main
        // screen.
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.utilizator));
        assertNotNull(activity.findViewById(R.id.parola));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void helpDialogNamesTheAndroidId() {
        activity.findViewById(R.id.button2).performClick();

        // The expected message is the login_help resource formatted with "Android ID", the label
        // used on this host's sdk; the IMEI test below shows the other label.
        assertEquals(activity.getString(R.string.login_help, "Android ID"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void copyIconPutsTheShownCodeOnTheClipboard() {
        String shown = ((TextView) activity.findViewById(R.id.android_id)).getText().toString();
        assertEquals("Android ID: " + ANDROID_ID, shown);

        // The copy must take the label's whole text, prefix included, and confirm it with a toast.
        activity.findViewById(R.id.copy_imei_id).performClick();

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Android ID copiat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailButtonOpensTheChooserOnceUntilTheScreenResumes() {
        View mail = activity.findViewById(R.id.send_mail);
        mail.performClick();

        // The activity starts a chooser, not the mail intent itself; the mail intent is read back
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertArrayEquals(new String[]{activity.getString(R.string.app_about_contact)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Android ID: " + ANDROID_ID));
        // After one tap the button turns unclickable, so a second tap cannot open a second chooser
        // until the screen comes back.
        assertFalse(mail.isClickable());

        // Pausing and resuming stands for returning from the chooser; resume must make the button
        // clickable again.
        controller.pause().resume();
        assertTrue(mail.isClickable());
    }

    @Test
    public void storeLogoAndButtonOpenTheAppsStorePage() {
        // Both views must fire the same VIEW intent; getNextStartedActivity takes each intent off
        // the queue, so each pass checks only the intent from its own click.
        for (int id : new int[]{R.id.google_play_logo, R.id.goToELMERIOApp}) {
            activity.findViewById(id).performClick();

            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=eu.innovaapps.elmerio.ro"), store.getData());
        }
    }

    /**
     * Below Android 10 the device code is the IMEI, which needs READ_PHONE_STATE. The host stays
     * on sdk 35, so this test lowers Build.VERSION.SDK_INT to 28 while it runs.
     */
    @Test
    public void permissionAnswerRefreshesTheImeiAndADenialLeadsToTheSettings() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so without the finally block every later test in this JVM would run
        // as the lowered version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // The device id is set before the activity is built, yet the label reads null until
            // READ_PHONE_STATE is granted below.
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            TextView code = login.findViewById(R.id.android_id);
            assertEquals("IMEI: null", code.getText().toString());

            // The answers follow the order the activity asked in: every permission but CAMERA is
            // granted, in the answers array and on the shadow application alike, so later
            // permission checks agree with the answers.
            String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
            // Clearing here makes the getNextStartedActivity call at the end return the settings
            // intent rather than an earlier request.
            shadowOf(app).clearNextStartedActivities(); // the system's permission requests
            int[] answers = new int[asked.length];
            for (int i = 0; i < asked.length; i++) {
                boolean granted = !asked[i].equals(Manifest.permission.CAMERA);
                answers[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                if (granted) {
                    shadowOf(app).grantPermissions(asked[i]);
                }
            }
            // The callback is called directly with request code 100, which has to match the code
            // the activity handles.
            login.onRequestPermissionsResult(100, asked, answers);

            assertEquals("IMEI: 356938035643809", code.getText().toString());
            // The single CAMERA denial is enough to bring up the denied dialog, while the granted
            // phone permission already refreshed the label.
            AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(R.string.permission_request_denied), shadowOf(denied).getMessage().toString());
            // The looper is idled after the click so any work the dialog posted has run before the
            // started intent is read.
            denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent settings = shadowOf(login).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals(Uri.fromParts("package", login.getPackageName(), null), settings.getData());
        } finally {
            // Restores the saved value even when an assertion above failed.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
