package ro.elmerio.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.datecs.api.printer.Printer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import ro.elmerio.control.model.City;
import ro.elmerio.control.ui.activity.LoginActivity;
import ro.elmerio.control.ui.activity.MainActivity;
import stubs.server.BackendServer;

/**
 * The main screen's jobs on the operator's server (its stand-in, on BuildConfig's port, with a
 * copy of its data), each from the launcher with the session an earlier login left; and the
 * login, which the server refuses.
 */
@RunWith(AndroidHostRunner.class)
public class ServerJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Path data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Path source = Paths.get("stubs/server/data/backend");
        data = tmp.getRoot().toPath().resolve("backend");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = BackendServer.start(URI.create(BuildConfig.BACKEND_URL).getPort(), data);
        shadowOf(app).grantPermissions(LoginActivity.getPermissions(app));
    }

    @After
    public void stopServer() {
        server.stop(0);
        ControlApp.mPrinter = null;
    }

    @Test
    public void statusLabelShowsTheServersStatusAndRefreshes() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        TextView status = main.findViewById(R.id.textViewStatus);
        assertEquals("OK", status.getText().toString());
        assertEquals(Color.parseColor("#56AF45"), status.getCurrentTextColor());

        Files.write(data.resolve("status.tsv"), "1\tPlata prin SMS întârzie.\n".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.buttonRefresh).performClick();
        assertEquals("Plata prin SMS întârzie.", status.getText().toString());
        assertEquals(Color.parseColor("#0052CC"), status.getCurrentTextColor());
    }

    @Test
    public void paidPlateChecksGreenAndUnpaidRedWithTheFineButton() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        TextView answer = main.findViewById(R.id.textViewRaspuns);
        Button fine = main.findViewById(R.id.btn_add_fine);

        assertTrue(check(main, "TM01ABC").contains("31.12.2099 23:59"));
        assertEquals(Color.parseColor("#00b33c"), answer.getCurrentTextColor());

        assertTrue(check(main, "TM99XYZ").contains("TM99XYZ"));
        assertEquals(Color.parseColor("#cc0000"), answer.getCurrentTextColor());
        assertEquals(View.VISIBLE, fine.getVisibility());
        assertEquals(main.getString(R.string.new_fine), fine.getText().toString());
    }

    @Test
    public void zoneChoiceReachesTheServerForTgMures() throws Exception {
        MainActivity main = launch(TestSession.tgMures());
        Spinner zones = main.findViewById(R.id.zonaSpinner);
        TextView answer = main.findViewById(R.id.textViewRaspuns);
        assertEquals(View.VISIBLE, zones.getVisibility());

        selectZone(zones, "Zona 1");
        check(main, "MS01ABC");
        assertEquals(Color.parseColor("#00b33c"), answer.getCurrentTextColor());
        selectZone(zones, "Zona 2");
        check(main, "MS01ABC");
        assertEquals(Color.parseColor("#cc0000"), answer.getCurrentTextColor());
    }

    @Test
    public void badCharactersGpsOffAndNoNetworkEachGiveTheirMessage() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        EditText plate = main.findViewById(R.id.nrInmatet);
        View verify = main.findViewById(R.id.buttonVerifica);

        plate.setText("TM 01");
        verify.performClick();
        assertEquals(main.getString(R.string.invalid_plate_number), ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        plate.setText("TM01ABC");
        verify.performClick();
        assertEquals("Va rugam activati locatia inainte de a folosi aceasta functie", dialogMessage());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        verify.performClick();
        assertEquals("Porniti internetul si incercati din nou.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFineDownloadsTheChosenPrn() throws Exception {
        MainActivity main = launch(TestSession.tgMures());
        check(main, "MS99XYZ");
        Button fine = main.findViewById(R.id.btn_add_fine);
        assertEquals(main.getString(R.string.new_notice), fine.getText().toString());
        ControlApp.mPrinter = new Printer(null, new ByteArrayOutputStream()); // a connected printer

        fine.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"tgmures_amenda", "tgmures_avertisment"}, shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(1);

        File prn = new File(main.getFilesDir(), "2.prn");
        waitFor(prn::exists);
        assertArrayEquals(Files.readAllBytes(data.resolve("prn/tgmures_avertisment.prn")), Files.readAllBytes(prn.toPath()));
    }

    @Test
    public void recentListsOpenTheServersPagesOfWhatWasCheckedAndFined() throws Exception {
        // a fine as the fine screen sends it
        new ServiceHandler().getData(BuildConfig.BACKEND_URL + "/APIControl.php?app=1&operation=insertfine&token="
                + TestSession.TOKEN + "&id_oras=1&plate_number=TM99XYZ&picture_name=TM99XYZ.jpg;");
        MainActivity main = launch(TestSession.timisoara());
        assertTrue(check(main, "TM99XYZ").contains(String.format(main.getString(R.string.fine_str_format), "1001")));
        check(main, "TM03FRE");

        int[] items = {R.id.check_recent, R.id.fine_recent, R.id.free_parking, R.id.half_hour};
        String[] listed = {"TM99XYZ", "TM99XYZ.jpg", "TM03FRE", "TM03FRE"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            String page = new ServiceHandler().getData(view.getDataString());
            assertTrue(page, page.contains(listed[i]));
        }
    }

    @Test
    public void logoutReachesTheServerAndTheOldTokenThenExpires() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main = launch(TestSession.timisoara());
        ((EditText) main.findViewById(R.id.nrInmatet)).setText("TM01ABC");
        main.findViewById(R.id.buttonVerifica).performClick();
        simulateFix();
        String expired = main.getString(R.string.session_expired);
        waitFor(() -> expired.equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.utilizator)).setText("agent7");
        ((EditText) login.findViewById(R.id.parola)).setText("parola7");
        login.findViewById(R.id.button).performClick();
        waitFor(() -> BackendServer.LOGIN_REFUSAL.equals(dialogMessage()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The launcher with a stored session goes on to the main screen (and finishes in onCreate,
     * so Android runs no onResume of it): that screen.
     */
    private MainActivity launch(City city) {
        TestSession.store(app, city);
        Robolectric.buildActivity(LoginActivity.class).create();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Checks a plate at a location fix and gives the answer shown. */
    private String check(MainActivity main, String plate) throws InterruptedException {
        TextView answer = main.findViewById(R.id.textViewRaspuns);
        ((EditText) main.findViewById(R.id.nrInmatet)).setText(plate);
        main.findViewById(R.id.buttonVerifica).performClick();
        simulateFix();
        waitFor(() -> answer.getText().length() > 0);
        return answer.getText().toString();
    }

    private void simulateFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.7537);
        fix.setLongitude(21.2257);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void selectZone(Spinner zones, String label) {
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).equals(label)) {
                zones.setSelection(i);
            }
        }
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
