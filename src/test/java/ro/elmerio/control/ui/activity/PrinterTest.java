package ro.elmerio.control.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.elmerio.control.AndroidHostRunner;
import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.ControlApp;
import ro.elmerio.control.R;
import ro.elmerio.control.TestSession;
import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.PrinterItem;

/**
 * The printer jobs from the main screen behind the login: the banner opens the list of bonded
 * devices, the chosen one is connected as its type, and a fine printed from the fine screen
 * reaches the printer's socket once per copy.
 */
@RunWith(AndroidHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrinterTest.Radio.class)
public class PrinterTest {

    private static final String DATECS = "00:11:22:33:44:01";
    private static final String ZEBRA = "00:11:22:33:44:02";
    private static final String FINE = "Amenda nr. A-123 auto TM01ABC";

    /** What the printers were sent, over every socket. */
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static String refusing;

    private Application app;
    private SharedPreferences prefs;
    private MainActivity main;

    /**
     * Robolectric's Bluetooth device, with a new RFCOMM socket per connection as on a phone
     * (Robolectric hands out one socket for good, and a Zebra print closes it). The sockets'
     * output goes to received; the device at the address refusing refuses the connection.
     */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            shadowOf(socket).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(byte[] b, int off, int len) {
                    received.write(b, off, len);
                }
            });
            if (device.getAddress().equals(refusing)) {
                shadowOf(socket).setConnectException(new IOException("Connection refused"));
                socket.close();
            }
            return socket;
        }
    }

    @Before
    public void startWithTwoBondedPrinters() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String address : new String[]{DATECS, ZEBRA}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("Imprimanta " + address.substring(15));
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        // A new app process: no printer held from an earlier test
        ControlApp.mPrinter = null;
        ControlApp.thePrinterConn = null;
        received.reset();
        refusing = null;

        TestSession.store(app, TestSession.timisoara());
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Robolectric.buildActivity(LoginActivity.class).create(); // it finishes in onCreate, as Android then skips onResume
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bannerOpensTheBondedPrintersAndTheChosenDatecsConnects() throws Exception {
        View banner = main.findViewById(R.id.layout_imprimanta);
        assertEquals(View.VISIBLE, banner.getVisibility());

        ListView devices = choosePrinter(R.id.radio_datecs, DATECS).findViewById(R.id.devices_list);

        assertEquals(2, devices.getCount());
        assertEquals(ZEBRA, ((PrinterItem) devices.getItemAtPosition(1)).getAddress());
        await(() -> DATECS.equals(storedPrinter()) && banner.getVisibility() == View.GONE);
        assertTrue(ControlApp.mBtSocket.isConnected());
    }

    @Test
    public void refusedConnectionLeavesNoPrinterStored() throws Exception {
        refusing = DATECS;

        choosePrinter(R.id.radio_datecs, DATECS);
        await(() -> "Conectarea la imprimanta a esuat.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ControlApp.IMPRIMANTA_IMPERECHEATA, storedPrinter());

        choosePrinter(R.id.radio_zebra, DATECS);
        await(() -> app.getString(R.string.msg_failed_to_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ControlApp.IMPRIMANTA_IMPERECHEATA, storedPrinter());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_imprimanta).getVisibility());
    }

    @Test
    public void datecsPrintsTheFineAndPhotoTwice() throws Exception {
        String printed = printTwoCopies(R.id.radio_datecs, DATECS);

        assertEquals(2, count(printed, "\u001B@" + FINE + "\n"));
        // the photo scaled to 560x380: 70 bytes a row, 380 rows (little endian), its left half black
        Matcher photo = Pattern.compile("\u001Dv0\u0000F\u0000\\|\u0001(.{70})", Pattern.DOTALL).matcher(printed);
        for (int i = 0; i < 2; i++) {
            assertTrue(photo.find());
            assertTrue(photo.group(1).startsWith("\u00FF\u00FF") && photo.group(1).endsWith("\u0000\u0000"));
        }
        assertEquals(2, count(printed, "Data 17.12.2026 10:00:00\n\u001Bd" + (char) 110));
    }

    @Test
    public void zebraPrintsTheFineAndPhotoTwice() throws Exception {
        assertZebraPrint(printTwoCopies(R.id.radio_zebra, ZEBRA), 88, 475);
    }

    @Test
    public void zq220PrintsThePhotoScaledTo560x380() throws Exception {
        assertZebraPrint(printTwoCopies(R.id.radio_zebra_220, ZEBRA), 70, 380);
    }

    /**
     * Taps the banner (no printer stored) and chooses the printer in the list as the type of the
     * radio button; the list's result goes back to the main screen.
     */
    private PrinterListActivity choosePrinter(int typeRadio, String address) {
        main.findViewById(R.id.layout_imprimanta).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PrinterListActivity.class.getName(), listIntent.getComponent().getClassName());
        PrinterListActivity list = Robolectric.buildActivity(PrinterListActivity.class, listIntent).setup().get();
        ((RadioButton) list.findViewById(typeRadio)).setChecked(true);
        ListView devices = list.findViewById(R.id.devices_list);
        for (int i = 0; i < devices.getCount(); i++) {
            if (((PrinterItem) devices.getItemAtPosition(i)).getAddress().equals(address)) {
                shadowOf(devices).performItemClick(i);
            }
        }
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return list;
    }

    /**
     * Connects the printer, then prints a fine of 2 copies from the fine screen, the operator's
     * server giving the number A-123. Returns what the printer was sent, one char a byte.
     */
    private String printTwoCopies(int typeRadio, String address) throws Exception {
        choosePrinter(typeRadio, address);
        await(() -> address.equals(storedPrinter()));
        PrefsManager.saveIntValueToPrefs(app, PrefsManager.KEY_PRINT_PAGES_NUMBER, 2);

        City city = TestSession.timisoara();
        Files.write(new File(app.getFilesDir(), city.getId() + ".prn").toPath(),
                "Amenda nr. \\f auto \\r\n<pic>\nData \\t\n".getBytes(StandardCharsets.US_ASCII));
        File photo = new File(app.getFilesDir(), "TM01ABC.png");
        Bitmap bitmap = Bitmap.createBitmap(700, 475, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        new Canvas(bitmap).drawRect(0, 0, 350, 475, new Paint());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        URI backend = URI.create(BuildConfig.BACKEND_URL);
        HttpServer server = HttpServer.create(new InetSocketAddress(backend.getHost(), backend.getPort()), 0);
        server.createContext(backend.getPath() + "/APIControl.php", exchange -> {
            byte[] body = "{\"fine_number\":\"A-123\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            received.reset();
            Intent intent = new Intent(main, FineConfigActivity.class)
                    .putExtra("IMG", photo.getAbsolutePath())
                    .putExtra("extra_plate_number", "TM01ABC")
                    .putExtra("extra_selected_city_id", city.getId())
                    .putExtra("extra_type_prn", "fine")
                    .putExtra("extra_prn_used", city.getTemplateAmenda())
                    .putExtra("extra_general_date", "17.12.2026 10:00:00");
            FineConfigActivity fine = Robolectric.buildActivity(FineConfigActivity.class, intent).setup().get();
            shadowOf(fine).clickMenuItem(R.id.action_print);
            await(fine::isFinishing);
        } finally {
            server.stop(0);
        }
        return received.toString(StandardCharsets.ISO_8859_1.name());
    }

    /**
     * Two copies in CPCL: the fine's text, the photo as an EG command of rowBytes x rows (its
     * left half black), the text after it.
     */
    private static void assertZebraPrint(String printed, int rowBytes, int rows) {
        assertEquals(2, count(printed, "! U1 BEGIN-PAGE \r\n" + FINE + "\r\n"));
        Matcher photo = Pattern.compile("EG (\\d+) (\\d+) 0 0 ([0-9A-F]+)\r\nPRINT\r\n\r\nData 17.12.2026 10:00:00\r\n")
                .matcher(printed);
        for (int i = 0; i < 2; i++) {
            assertTrue(photo.find());
            assertEquals(rowBytes + " " + rows, photo.group(1) + " " + photo.group(2));
            String hex = photo.group(3);
            assertEquals(2 * rowBytes * rows, hex.length());
            assertTrue(hex.startsWith("FFFF") && hex.startsWith("0000", 2 * rowBytes - 4));
        }
    }

    private String storedPrinter() {
        return prefs.getString(ControlApp.IMPRIMANTA_IMPERECHEATA, ControlApp.IMPRIMANTA_IMPERECHEATA);
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
