/*
 * Exercises MainActivity along the same path a phone takes. TestSession stores a session,
 * LoginActivity is only created so that it forwards to the main screen, and that forwarded intent
 * builds MainActivity. The helpers all share the main looper: menu() rebuilds the toolbar menu,
 * broadcast() and fix() deliver system events, and waitFor() polls for work done off the main
 * thread. The last test runs a throwaway HttpServer on the backend port only to record the request
 * URLs the app sends. MainActivity.listaStatusuri is static and is cleared before each test so
 * that status lines from one test cannot carry into the next.
 */
package ro.elmerio.control.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ro.elmerio.control.AndroidHostRunner;
import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.R;
import ro.elmerio.control.TestSession;
import ro.elmerio.control.model.City;

/**
 * The main screen's jobs that need no server: its menu, the status list, the photo move and the
 * city choice. Each starts from the launcher with the session an earlier login left.
 */
@RunWith(AndroidHostRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        // Grants every permission the login screen would ask for, so neither screen stops at a
        // permission request.
        shadowOf(app).grantPermissions(LoginActivity.getPermissions(app));
        MainActivity.listaStatusuri.clear();
    }

    /**
     * LoginActivity, the launcher, finds the stored session and starts MainActivity.
     */
    private MainActivity launch(City... cities) {
        TestSession.store(app, cities);
        // Only create() runs: with a session stored the launcher starts MainActivity from
        // onCreate, and that started intent is taken next.
        Robolectric.buildActivity(LoginActivity.class).create();
        Intent main = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs work the main screen posted during setup before any assertion reads its state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menu(MainActivity activity) {
        // The toolbar rebuilds its menu on a posted pass, so invalidating and idling is what makes
        // titles and checked states set since the last build show up.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, or about ten seconds, idling the main looper each
        // time so results posted from background threads are handled; the final assert fails the
        // test if the condition never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time and handed to the shadow LocationManager, which
        // passes it to listeners the activity registered; the idle runs their reaction.
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedSessionOpensTheMainScreenAndKeepsItsTokenOutOfTheCrashReports() {
        MainActivity main = launch(TestSession.timisoara());
        assertEquals("Control Timisoara", main.getSupportActionBar().getTitle().toString());
        // the custom keys that Crashlytics sends with a report
        Object core = ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "core");
        UserMetadata metadata = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.callInstanceMethod(core, "getController"), "getUserMetadata");
        assertTrue(metadata.getCustomKeys().containsKey("session"));
        // A session key must be present, yet nothing in the custom keys' text may contain the
        // token.
        assertFalse(metadata.getCustomKeys().toString().contains(TestSession.TOKEN));
    }

    @Test
    public void pagesToPrintKeepsOneToThreeAndTitleShowsTheCount() {
        MainActivity main = launch(TestSession.timisoara());
        // "2" is accepted and "5" is rejected, so the title still shows 2, which proves a rejected
        // value leaves the previous one in place.
        for (String typed : new String[]{"2", "5"}) {
            menu(main).performIdentifierAction(R.id.pages_to_print, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This toast comes from the second, out-of-range entry.
        assertEquals("Valori permise: 1, 2, sau 3", ShadowToast.getTextOfLatestToast());
        assertEquals("Număr exemplare: 2", menu(main).findItem(R.id.pages_to_print).getTitle().toString());
    }

    @Test
    public void aboutShowsTheVersionAndTheContactOpensTheMailChooser() {
        MainActivity main = launch(TestSession.timisoara());
        // performIdentifierAction runs the item as if it were tapped.
        menu(main).performIdentifierAction(R.id.action_about, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The about dialog's textView1 carries the app's version name after a fixed prefix.
        assertEquals("Versiune aplicatie: 3.2.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());

        about.findViewById(R.id.elmerio_contact_underline).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.app_about_contact)},
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void newOcrSettingTogglesAndIsRemembered() {
        MainActivity main = launch(TestSession.timisoara());
        // The item starts unchecked; after one toggle, a freshly launched instance reads it
        // checked, so the choice outlives the activity.
        assertFalse(menu(main).findItem(R.id.new_ocr_settings).isChecked());
        menu(main).performIdentifierAction(R.id.new_ocr_settings, 0);

        MainActivity again = launch(TestSession.timisoara());
        assertTrue(menu(again).findItem(R.id.new_ocr_settings).isChecked());
    }

    @Test
    public void timisoaraMapOpensWithTheLocation() {
        MainActivity main = launch(TestSession.timisoara());
        Menu menu = menu(main);
        // The map item is shown for the Timisoara session.
        assertTrue(menu.findItem(R.id.tm_map).isVisible());
        menu.performIdentifierAction(R.id.tm_map, 0);
        // The map opens only once a location arrives; the URL carries that fix's latitude and
        // longitude and the agent id from the stored session.
        fix(45.7537, 21.2257);

        assertEquals(Uri.parse(MainActivity.TIM_URL + "?api_key=YOUR_API_KEY&lat=45.7537&long=21.2257&id_agent=7"),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void recentListsOpenTheServersPages() {
        MainActivity main = launch(TestSession.timisoara());
        // The two arrays run in parallel: index i pairs a menu item with the server operation its
        // page must name, and every URL also carries the session token.
        int[] items = {R.id.check_recent, R.id.fine_recent, R.id.free_parking, R.id.half_hour};
        String[] operations = {"getverified", "getfined", "getfreeverified", "getfreeparked"};
        for (int i = 0; i < items.length; i++) {
            menu(main).performIdentifierAction(items[i], 0);
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse(BuildConfig.BACKEND_URL + "/APIControl.php?operation=" + operations[i]
                    + "&token=" + TestSession.TOKEN), page.getData());
        }
    }

    @Test
    public void statusListFollowsBluetoothInternetGpsAndThePrinterLink() {
        MainActivity main = launch(TestSession.timisoara());
        TextView info = main.findViewById(R.id.text_info);
        View banner = main.findViewById(R.id.layout_imprimanta);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Starts hidden so the check further down shows that the status events bring the banner
        // back.
        banner.setVisibility(View.GONE); // as with a connected printer

        // Turns all three services off: a Bluetooth state broadcast, no active network plus a
        // connectivity broadcast, and both location providers off.
        bluetooth(BluetoothAdapter.STATE_OFF);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        location(false);
        assertTrue(info.isShown());
        // One line for each inactive service, in this order, each ending with a newline.
        assertEquals("Bluetooth inactiv.\nInternet inactiv.\nGPS inactiv.\n", info.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // With all three back on, the status view is gone again.
        bluetooth(BluetoothAdapter.STATE_ON);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        location(true);
        assertEquals(View.GONE, info.getVisibility());

        banner.setVisibility(View.GONE);
        // A lost ACL link alone must show the banner again and report the lost printer in a toast.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Conexiunea cu imprimanta s-a pierdut", ShadowToast.getTextOfLatestToast());
    }

    private void bluetooth(int state) {
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    private void location(boolean on) {
        LocationManager location = app.getSystemService(LocationManager.class);
        // Both providers switch together, so the test holds whichever one the activity looks at.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues the intent; idling the looper delivers it to the activity's
        // receivers.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startMovesSavedPhotosToPictures() throws Exception {
        // Marks external storage as mounted so both the app-specific directory and the public
        // Pictures directory can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo sits in the app's external files directory; starting the main screen must move
        // it to the public Pictures directory under the same folder and name.
        File saved = new File(app.getExternalFilesDir(null), "ElmerioControl/TM01ABC.jpg");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        File moved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ElmerioControl/TM01ABC.jpg");

        launch(TestSession.timisoara());
        // The move happens off the main thread, so the test polls for it; the bytes must arrive
        // unchanged.
        waitFor(() -> moved.exists() && !saved.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(moved.toPath()));
    }

    @Test
    public void chosenCityIsStoredAndTheNextCheckGoesOutWithIt() throws Exception {
        // A CopyOnWriteArrayList, because the server's handler thread adds to it while the test
        // thread reads it.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Bound on localhost at the port of BACKEND_URL so the app's requests reach it; every path
        // answers 404 with no body (length -1), since only the URLs matter here.
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", URI.create(BuildConfig.BACKEND_URL).getPort()), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            // The spinner lists the cities in the order passed, Tg. Mures first.
            MainActivity main = launch(TestSession.tgMures(), TestSession.timisoara());
            Spinner cities = main.getSupportActionBar().getCustomView().findViewById(R.id.spinner_orase);
            assertEquals("Control Tg. Mures", cities.getAdapter().getItem(0).toString());
            assertEquals("Control Timisoara", cities.getAdapter().getItem(1).toString());

            // Choosing index 1 must store that city's id, "1", under key_city_id in the default
            // preferences file.
            cities.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", app.getSharedPreferences(app.getPackageName() + "_preferences", 0)
                    .getString("key_city_id", null));

            ((EditText) main.findViewById(R.id.nrInmatet)).setText("TM01ABC");
            // The check is sent only after a location fix arrives, so the fix comes after the
            // click and the test then polls for the request.
            main.findViewById(R.id.buttonVerifica).performClick();
            fix(45.7537, 21.2257);
            waitFor(() -> requests.stream().anyMatch(r -> r.contains("operation=checkparking")));
            String check = requests.stream().filter(r -> r.contains("operation=checkparking")).findFirst().get();
            // id_oras must be the chosen city and sit between other parameters.
            assertTrue(check, check.startsWith("/APIControl.php?") && check.contains("&id_oras=1&"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
