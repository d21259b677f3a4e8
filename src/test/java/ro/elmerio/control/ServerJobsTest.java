/*
 * Drives the main screen, the fine screen and the login against a local HTTP backend. The backend
 * is started before each test on the port taken from BuildConfig.BACKEND_URL and serves a fresh
 * copy of stubs/server/data/backend, so a test can edit those files to change the answers. Most
 * tests go through launch, which stores a TestSession and passes from LoginActivity to
 * MainActivity. Asynchronous results are awaited with waitFor, location updates come from
 * simulateFix, and screens that get started are caught with waitForStarted and then built by hand.
 * ControlApp.mPrinter is static, so it is reset after every test.
 */
package ro.elmerio.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.City;
import ro.elmerio.control.ui.activity.FineConfigActivity;
import ro.elmerio.control.ui.activity.LoginActivity;
import ro.elmerio.control.ui.activity.MainActivity;
import ro.elmerio.control.ui.activity.PrinterListActivity;
import ro.elmerio.control.ui.activity.SelectionActivity;
import stubs.server.BackendServer;

/**
 * The main screen's jobs on the operator's server (its stand-in, on BuildConfig's port, with a
 * copy of its data), each from the launcher with the session an earlier login left; and the
 * login, which the server refuses.
 */
@RunWith(AndroidHostRunner.class)
public class ServerJobsTest {

    /**
     * A fresh directory for each test, deleted by JUnit afterwards together with any edits made to
     * the backend data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of this test's copy of the backend data. Tests rewrite files under it to change what
     * the server answers.
     */
    private Path data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Path source = Paths.get("stubs/server/data/backend");
        data = tmp.getRoot().toPath().resolve("backend");
        // Files.walk lists each directory before its contents, starting with the source itself.
        // The source's relative path is empty, so it maps to data. Copying a directory creates
        // only an empty one, which is exactly what the files that follow need to be copied into.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The port is read from the app's own backend URL, so the app's requests reach this server
        // without any change to the app.
        server = BackendServer.start(URI.create(BuildConfig.BACKEND_URL).getPort(), data);
        // The permissions LoginActivity asks for are already granted when any screen starts.
        shadowOf(app).grantPermissions(LoginActivity.getPermissions(app));
    }

    @After
    public void stopServer() {
        // With a delay of zero, stop does not wait for exchanges that are still open.
        server.stop(0);
        // mPrinter is static, so without this reset a printer set in one test would still be there
        // in the next.
        ControlApp.mPrinter = null;
    }

    @Test
    public void statusLabelShowsTheServersStatusAndRefreshes() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        TextView status = main.findViewById(R.id.textViewStatus);
        // The first status request runs when the screen opens, so the label can reach OK without
        // any click.
        waitFor(() -> status.getText().toString().equals("OK"));
        assertEquals(Color.parseColor("#56AF45"), status.getCurrentTextColor());

        Path statusFile = data.resolve("status.tsv");
        // A status line is a code and a message separated by a tab. Code 1 makes the label show
        // the message itself, in the colour checked next.
        Files.write(statusFile, "1\tPlata prin SMS întârzie.\n".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.buttonRefresh).performClick();
        waitFor(() -> status.getText().toString().equals("Plata prin SMS întârzie."));
        assertEquals(Color.parseColor("#0052CC"), status.getCurrentTextColor());

        // a status code that is not a number gives the default status
        Files.write(statusFile, "\tx\n".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.buttonRefresh).performClick();
        String ok = app.getString(R.string.status_ok);
        waitFor(() -> status.getText().toString().equals(ok));

        // a slow server: the screen does not wait for it (the server reads a pipe that is written
        // two seconds later)
        Files.delete(statusFile);
        // A named pipe keeps the server's read blocked until the thread below writes to it. mkfifo
        // must exist on the host and exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", statusFile.toString()).start().waitFor());
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                Files.write(statusFile, "1\tRevenim.\n".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        // The click must return within one second although the answer takes two, so the request
        // cannot be running on the main thread during the click.
        long start = System.currentTimeMillis();
        main.findViewById(R.id.buttonRefresh).performClick();
        assertTrue(System.currentTimeMillis() - start < 1000);
        // waitFor's ten-second limit covers the two-second delay of the pipe.
        waitFor(() -> status.getText().toString().equals("Revenim."));
    }

    @Test
    public void paidPlateChecksGreenAndUnpaidRedWithTheFineButton() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        TextView answer = main.findViewById(R.id.textViewRaspuns);
        Button fine = main.findViewById(R.id.btn_add_fine);

        // For a paid plate the answer carries the date and time its payment runs to, in colour
        // 00b33c.
        assertTrue(check(main, "TM01ABC").contains("31.12.2099 23:59"));
        assertEquals(Color.parseColor("#00b33c"), answer.getCurrentTextColor());

        // For an unpaid plate the answer names the plate in colour cc0000, and the fine button
        // appears labelled new_fine for this city.
        assertTrue(check(main, "TM99XYZ").contains("TM99XYZ"));
        assertEquals(Color.parseColor("#cc0000"), answer.getCurrentTextColor());
        assertEquals(View.VISIBLE, fine.getVisibility());
        assertEquals(main.getString(R.string.new_fine), fine.getText().toString());
    }

    @Test
    public void payOnlyLicenceVerifyGoesStraightToTheFine() throws Exception {
        MainActivity main = launch(TestSession.timisoara());
        // The session held by the activity is changed in place, so the licence lacks the control
        // right when the click is handled.
        main.session.getLicence().setControl(false);
        ControlApp.mPrinter = new Printer(null, new ByteArrayOutputStream()); // the paired printer
        ((EditText) main.findViewById(R.id.nrInmatet)).setText("TM99XYZ");
        // No location update follows this click, so the button can only be disabled by the path
        // that skips the check.
        main.findViewById(R.id.buttonVerifica).performClick();
        // the fine is being added (no check was made, so there is no answer to confirm)
        assertFalse(main.findViewById(R.id.btn_add_fine).isEnabled());
    }

    @Test
    public void zoneChoiceReachesTheServerForTgMuresChosenInTheActionBar() throws Exception {
        // Two cities, with the city spinner in the action bar starting on the first. The zone
        // spinner stays hidden for that city.
        MainActivity main = launch(TestSession.timisoara(), TestSession.tgMures());
        Spinner zones = main.findViewById(R.id.zonaSpinner);
        TextView answer = main.findViewById(R.id.textViewRaspuns);
        assertEquals(View.GONE, zones.getVisibility());

        ((Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.spinner_orase)).setSelection(1);
        // Runs the selection listener that was posted to the main looper before visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, zones.getVisibility());

        // The same plate gives green in Zona 1 and red in Zona 2, so the chosen zone must be part
        // of the request.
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

        // The space makes the plate invalid before any location or network step is taken.
        plate.setText("TM 01");
        verify.performClick();
        assertEquals(main.getString(R.string.invalid_plate_number), ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off no location can be had, so the check must ask for location to be
        // turned on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        plate.setText("TM01ABC");
        verify.performClick();
        assertEquals("Va rugam activati locatia inainte de a folosi aceasta functie", dialogMessage());

        // The providers are still disabled here, yet once there is no active network the latest
        // toast must be the network message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        verify.performClick();
        assertEquals("Porniti internetul si incercati din nou.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFineDownloadsTheChosenPrn() throws Exception {
        // Tg. Mures lists two templates separated by a semicolon, so the fine button reads
        // new_notice and adding a fine asks which template to use.
        MainActivity main = launch(TestSession.tgMures());
        check(main, "MS99XYZ");
        Button fine = main.findViewById(R.id.btn_add_fine);
        assertEquals(main.getString(R.string.new_notice), fine.getText().toString());
        ControlApp.mPrinter = new Printer(null, new ByteArrayOutputStream()); // a connected printer

        fine.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Items are the template file names without their folder or .prn ending, in the order of
        // the city's list. Item 1 is the second one.
        assertArrayEquals(new CharSequence[]{"tgmures_amenda", "tgmures_avertisment"}, shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(1);

        // The chosen template is saved under the city id, 2, in the app's files directory. waitFor
        // covers the download.
        File prn = new File(main.getFilesDir(), "2.prn");
        waitFor(prn::exists);
        assertArrayEquals(Files.readAllBytes(data.resolve("prn/tgmures_avertisment.prn")), Files.readAllBytes(prn.toPath()));
    }

    @Test
    public void recentListsOpenTheServersPagesOfWhatWasCheckedAndFined() throws Exception {
        // a fine as the fine screen sends it
        new ServiceHandler().getData(BuildConfig.BACKEND_URL + "/APIControl.php?app=1&operation=insertfine&token="
                + TestSession.TOKEN + "&id_oras=1&plate_number=TM99XYZ&picture_name=TM99XYZ.jpg;");
        // The fine was recorded before the screen opened, so the first check already reports fine
        // number 1001 for this plate.
        MainActivity main = launch(TestSession.timisoara());
        assertTrue(check(main, "TM99XYZ").contains(String.format(main.getString(R.string.fine_str_format), "1001")));
        // TM03FRE is the plate the last two lists below must show.
        check(main, "TM03FRE");

        // items and listed are parallel arrays. Each menu entry must start an ACTION_VIEW page,
        // which is fetched here directly and must contain the matching text.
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
        // Logging out must finish the main screen and start the login screen.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The same token is stored again, but the server has logged it out, so the next check
        // meets an expired session.
        main = launch(TestSession.timisoara());
        ((EditText) main.findViewById(R.id.nrInmatet)).setText("TM01ABC");
        main.findViewById(R.id.buttonVerifica).performClick();
        // The location update lets the check go on to the server, where the token is refused.
        simulateFix(0);
        String expired = main.getString(R.string.session_expired);
        waitFor(() -> expired.equals(dialogMessage()));
        // The negative button of the expired-session dialog must lead back to the login, as the
        // next lines check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginShowsTheServersRefusal() throws Exception {
        // No session is stored in this test, so the form is filled and sent as a user would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.utilizator)).setText("agent7");
        ((EditText) login.findViewById(R.id.parola)).setText("parola7");
        login.findViewById(R.id.button).performClick();
        // The dialog must carry the backend's refusal text unchanged.
        waitFor(() -> BackendServer.LOGIN_REFUSAL.equals(dialogMessage()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fineFromTheMainScreenPrintsTheFilledTemplateAndRemembersTheValues() throws Exception {
        // the operator's template maps a repeated overstay before the plain one
        Path template = data.resolve("prn/timisoara.prn");
        // A mapping whose key begins with the plain key is placed ahead of it. The Fapta text
        // expected below therefore holds only if the plain key is matched as a whole.
        Files.writeString(template, Files.readString(template).replace("Depasire::",
                "Depasire repetata::Depasirea repetata a timpului platit;Depasire::"));
        MainActivity main = launch(TestSession.timisoara());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Printed bytes are collected in this stream and read back after printing.
        ControlApp.mPrinter = new Printer(null, printed); // the paired Datecs printer
        // Stores the paired printer type next to the static printer object.
        PrefsManager.saveIntValueToPrefs(app, ControlApp.TIP_IMPRIMANTA_IMPERECHEATA, PrinterListActivity.DEVICE_DATECS);
        // as on a phone, Pictures/ lies in the external storage that the FileProvider's paths name,
        // and a new process has no roots cached by FileProvider (the tests share one process)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the default category gives the
        // capture intent somewhere to resolve. Robolectric's package manager has no such activity
        // on its own.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        // An unpaid plate, so the fine button is offered.
        check(main, "TM99XYZ");
        // the map, asked for when the last fix is 11 minutes old, waits for a new fix meanwhile
        simulateFix(11 * 60_000);
        shadowOf(main).clickMenuItem(R.id.tm_map);
        main.findViewById(R.id.btn_add_fine).performClick();
        Intent photo = waitForStarted(intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        // The activity stores the photo's target path under IMG. The test writes an 800 by 600
        // JPEG there, as a camera would.
        String photoPath = main.prefs.getString("IMG", "");
        try (FileOutputStream out = new FileOutputStream(photoPath)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK for the capture intent moves on to FineConfigActivity.
        shadowOf(main).receiveResult(photo, Activity.RESULT_OK, new Intent());
        Intent fineIntent = waitForStarted(screen(FineConfigActivity.class));
        // A location update dated now ends the map's wait, so the map page opens at TIM_URL.
        simulateFix(0);
        assertTrue(waitForStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString().startsWith(MainActivity.TIM_URL));
        // The fine screen is built from the intent the main screen started.
        FineConfigActivity fine = Robolectric.buildActivity(FineConfigActivity.class, fineIntent).setup().get();

        // Strada (L), Fapta (L_replace), Observatii (T), Chitantier (T_persist), Chitanta (T_incr),
        // each under its title; the user's code (UserCurentLogat) needs no control
        LinearLayout settings = fine.findViewById(R.id.layout_setari);
        // Five settings, each after its title, make ten children, so the controls sit at odd
        // indexes: 1 Strada, 3 Fapta, 5 Observatii, 7 Chitantier, 9 Chitanta.
        assertEquals(10, settings.getChildCount());
        // Each pick is a control index and a list position. The selection screen's result is
        // handed back to the fine screen by hand.
        for (int[] pick : new int[][]{{1, 1}, {3, 2}}) { // Str. Alba Iulia, Depasire
            settings.getChildAt(pick[0]).performClick();
            Intent choice = waitForStarted(screen(SelectionActivity.class));
            SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, choice).setup().get();
            RecyclerView values = selection.findViewById(R.id.item_selection_recycler_view);
            values.findViewHolderForAdapterPosition(pick[1]).itemView.performClick();
            shadowOf(fine).receiveResult(choice, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        }
        ((EditText) settings.getChildAt(5)).setText("Parcat pe trotuar");

        shadowOf(fine).clickMenuItem(R.id.action_print);
        waitFor(fine::isFinishing);
        // Bytes written to the printer are decoded as UTF-8. Markers such as {b} must appear in
        // the text exactly as the parts below spell them.
        String text = printed.toString(StandardCharsets.UTF_8.name());
        String date = fineIntent.getStringExtra("extra_general_date");
        // The date comes from the intent extra, so this check does not depend on the clock.
        for (String part : new String[]{"nr. {b}1001{/b}", "{b}TM99XYZ{/b}", "constatarii: " + date,
                "Strada: Str. Alba Iulia", "Fapta: Depasirea timpului platit", "Observatii: Parcat pe trotuar",
                "Chitantier: TM-A nr. 1", "Agent: AG007"}) {
            assertTrue(part, text.contains(part));
        }
        // After printing, the photo path must be in the list of images waiting for upload.
        assertTrue(PrefsManager.getStringFromDataStrings(app, PrefsManager.KEY_IMAGES_TO_UPLOAD).contains(photoPath));

        // the next fine: the street chosen, the receipt book and the next receipt number
        settings = Robolectric.buildActivity(FineConfigActivity.class, fineIntent).setup().get().findViewById(R.id.layout_setari);
        assertEquals("Str. Alba Iulia", ((TextView) settings.getChildAt(1)).getText().toString());
        assertEquals("TM-A", ((TextView) settings.getChildAt(7)).getText().toString());
        assertEquals("2", ((TextView) settings.getChildAt(9)).getText().toString());
    }

    @Test
    public void printWithNoPrinterPairedOrNoNumberFromTheServerSaysSoOnce() throws Exception {
        // Uses Timisoara's template, so the unknown id is the only difference from the first case.
        City unknown = new City("Arad", "9", TestSession.PRN_URL + "timisoara.prn"); // not in cities.tsv
        MainActivity main = launch(TestSession.timisoara(), unknown);
        Intent intent = new Intent(main, FineConfigActivity.class)
                .putExtra("IMG", new File(main.getFilesDir(), "TM99XYZ.jpg").getPath())
                .putExtra("extra_plate_number", "TM99XYZ")
                .putExtra("extra_type_prn", "fine")
                .putExtra("extra_prn_used", "")
                .putExtra("extra_general_date", "17.12.2026 10:00:00");
        // Templates are placed ahead of time as id.prn files, so the fine screen needs no download
        // for either city.
        for (String city : new String[]{"1", "9"}) {
            Files.copy(data.resolve("prn/timisoara.prn"), new File(main.getFilesDir(), city + ".prn").toPath());
        }
        FineConfigActivity fine = Robolectric.buildActivity(FineConfigActivity.class,
                new Intent(intent).putExtra("extra_selected_city_id", "1")).setup().get();

        // mPrinter is null here, as the teardown leaves it, so printing finds no printer.
        shadowOf(fine).clickMenuItem(R.id.action_print);
        String noPrinter = app.getString(R.string.no_printer_connected);
        waitFor(() -> ShadowToast.showedToast(noPrinter));
        // A short pause and an idle let any second toast appear before counting, and exactly one
        // may have been shown.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // The fine screen must stay open after a print that failed.
        assertFalse(fine.isFinishing());

        // a paired printer, but the server gives no number for that city: nothing is printed
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ControlApp.mPrinter = new Printer(null, printed);
        PrefsManager.saveIntValueToPrefs(app, ControlApp.TIP_IMPRIMANTA_IMPERECHEATA, PrinterListActivity.DEVICE_DATECS);
        fine = Robolectric.buildActivity(FineConfigActivity.class,
                new Intent(intent).putExtra("extra_selected_city_id", "9")).setup().get();
        shadowOf(fine).clickMenuItem(R.id.action_print);
        // The server gives no number for id 9. The screen must show this message while nothing
        // reaches the printer's stream.
        waitFor(() -> ShadowToast.showedToast("Oraș necunoscut."));
        assertEquals(0, printed.size());
        assertFalse(fine.isFinishing());
    }

    /**
     * The launcher with a stored session goes on to the main screen (and finishes in onCreate,
     * so Android runs no onResume of it): that screen.
     */
    private MainActivity launch(City... cities) {
        // The session is stored before LoginActivity is created, which is what leads it on to the
        // main screen.
        TestSession.store(app, cities);
        Robolectric.buildActivity(LoginActivity.class).create();
        // MainActivity is built from the intent LoginActivity started, so any extras that intent
        // carries reach the screen.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Checks a plate at a location fix and gives the answer shown. */
    private String check(MainActivity main, String plate) throws InterruptedException {
        TextView answer = main.findViewById(R.id.textViewRaspuns);
        ((EditText) main.findViewById(R.id.nrInmatet)).setText(plate);
        main.findViewById(R.id.buttonVerifica).performClick();
        // The check waits for a location, and this update, dated now, lets it go on.
        simulateFix(0);
        waitFor(() -> answer.getText().length() > 0);
        return answer.getText().toString();
    }

    /** A fix of ageMillis ago. */
    private void simulateFix(long ageMillis) {
        // The coordinates are the same on every call; only the timestamp changes.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.7537);
        fix.setLongitude(21.2257);
        // Example: an ageMillis of 660000 dates the location 11 minutes back, while 0 makes it
        // current.
        fix.setTime(System.currentTimeMillis() - ageMillis);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void selectZone(Spinner zones, String label) {
        // Every matching entry is selected in turn, so with duplicate labels the last one stays. A
        // label that is absent leaves the selection unchanged.
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).equals(label)) {
                zones.setSelection(i);
            }
        }
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // When there is no dialog yet this gives an empty string, so comparisons made while
        // polling are false instead of throwing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The next activity started that is the one wanted (earlier starts are passed over). */
    private Intent waitForStarted(Predicate<Intent> wanted) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it took.
        Intent[] started = new Intent[1];
        // Each poll takes the next started activity off the queue, so intents that do not match
        // are used up and lost.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && wanted.test(started[0]));
        return started[0];
    }

    private static Predicate<Intent> screen(Class<?> activity) {
        // Only explicit intents can match, because implicit ones have no component.
        return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. After each failed poll the main looper is idled, so
        // posted work and callbacks run between checks.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            // Fails with "timed out" once the ten seconds have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
