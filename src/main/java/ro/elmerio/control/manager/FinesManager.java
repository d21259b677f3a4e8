/*
 * Builds printable fine text and sends it to the paired printer. getModifiedFine loads a city's
 * PRN template through PrnUtils, replaces literal escape sequences and then each parameter
 * placeholder, and returns the text. printFine takes a bitmap plus text and reads the paired
 * printer type from default shared preferences. It then drives either the Datecs printer held in
 * ControlApp.mPrinter or a Zebra printer over ControlApp.thePrinterConn with raw CPCL commands,
 * and a "<pic>" marker in the text places the bitmap between two text pieces. Both printer objects
 * are static in ControlApp and shared with the rest of the app, and lastError is left for
 * getLastError after each print attempt.
 */
package ro.elmerio.control.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import java.io.IOException;
import java.util.List;

import ro.elmerio.control.Config;
import ro.elmerio.control.ControlApp;
import ro.elmerio.control.R;
import ro.elmerio.control.model.City;
import ro.elmerio.control.model.ParameterItem;
import ro.elmerio.control.ui.activity.PrinterListActivity;
import ro.elmerio.control.util.PrnUtils;

public class FinesManager {

    /**
     * Used for reading the template, shared preferences and string resources, and for analytics
     * logging.
     */
    private Context ctx;
    /**
     * Reset to empty by each printFine call and set only when no known printer type is paired, so
     * failed Datecs or Zebra prints leave it empty.
     */
    private String lastError = "";

    public FinesManager(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Placeholders are plain substrings, and String.replace swaps every occurrence, so a
     * placeholder that appears twice in the template gets the value twice. Parameters are applied
     * in list order, so a value that contains a later parameter's placeholder text is itself
     * rewritten by that later step.
     */
    public String getModifiedFine(City city, List<ParameterItem> listaParametrii, String p_ff, String p_crlf, String p_tab) throws IOException {

        String amenda = PrnUtils.getPRNFile(ctx, city);

        System.out.println("listaParametrii = " + listaParametrii.toString());


        // The patterns are two-character sequences, a backslash followed by f, r or t, as they
        // appear in the template file, not control characters. They are replaced before the
        // parameters, so such sequences inside selected values stay as typed.
        amenda = amenda.replace("\\f", p_ff);
        amenda = amenda.replace("\\r", p_crlf);
        amenda = amenda.replace("\\t", p_tab);

        for (int i = 0; i < listaParametrii.size(); i++) {
            // L_replace parameters print a mapped text instead of the raw selection; the first
            // value whose key (the part before "::") is the selected value is applied.
            if (listaParametrii.get(i).getType().equals("L_replace")) {
                for (int j = 0; j < listaParametrii.get(i).getValues().size(); j++) {

                    // The key is the text before the first "::". For "X::a::b" the key is X, and
                    // the substring below yields "a::b" because indexOf also finds the first "::".
                    // If no value's key matches, the placeholder stays in the text unchanged.
                    if (listaParametrii.get(i).getValues().get(j).split("::", 2)[0].equals(listaParametrii.get(i).getSelectedValue())) {
                        // values are "key::replacement"; use the part after "::"
                        String s = listaParametrii.get(i).getValues().get(j);
                        s = s.substring(s.indexOf("::") + 2);
                        amenda = amenda.replace(listaParametrii.get(i).getReplacementParameter(), s);
                    }
                }
            } else {
                // Example: placeholder "{p}" with selected value "42" turns "Sum: {p}" into "Sum:
                // 42".
                amenda = amenda.replace(listaParametrii.get(i).getReplacementParameter(), listaParametrii.get(i).getSelectedValue());
            }
        }

        return amenda;
    }


    /**
     * Returns true only when the chosen printer branch finishes without an exception. A recycled
     * bitmap, a caught exception or an unknown printer type give false. The bitmap is processed in
     * every printer branch, even when the text has no "<pic>".
     */
    public boolean printFine(Bitmap extractedBitmap, String amenda, String logo) {
        Log.d("ControlApp", "Printing fine ...");
        lastError = "";
        boolean printed = false;
        boolean print2parts = false;
        String[] s = new String[2];
        // see if we have a logo in the printed fine; if yes, split text in two parts and send
        // one first, then send image and then the second part of the text
        if (amenda.contains("<pic>")) {
            s = amenda.split("<pic>");
            print2parts = true;
        }

        // The stored value is compared against the PrinterListActivity device constants. It is -1
        // when nothing is stored, which falls through to the final else branch.
        int printerToConnect = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(ControlApp.TIP_IMPRIMANTA_IMPERECHEATA, -1);
        if (printerToConnect == PrinterListActivity.DEVICE_DATECS) {

            Log.d("ControlApp", "--> Starting printing with DATECS");

            // DATECS printer
            extractedBitmap = Bitmap.createScaledBitmap(extractedBitmap, 560, 380, false);

            // Just above, the bitmap is scaled to a fixed 560 x 380 without keeping its aspect
            // ratio and with filtering off. The pixel array holds one int per pixel, 212,800 for
            // that size.
            int width = extractedBitmap.getWidth();
            int height = extractedBitmap.getHeight();
            int pixels[] = new int[width * height];

            // A recycled bitmap cannot be read, so the method returns false before touching the
            // printer, with lastError left empty.
            if (!extractedBitmap.isRecycled()) {
                extractedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            } else {
                return false;
            }

            try {
                // The printer is reset before each job. Text pieces and the image go out in
                // document order, and flush pushes buffered data to the device. Any IOException
                // leaves printed false and skips the analytics event.
                ControlApp.mPrinter.reset();

                if (print2parts) {
                    ControlApp.mPrinter.printTaggedText(s[0]);
                    ControlApp.mPrinter.printImage(pixels, width, height, 1, true);
                    ControlApp.mPrinter.printTaggedText(s[1]);
                } else {
                    ControlApp.mPrinter.printTaggedText(amenda);
                }
                ControlApp.mPrinter.feedPaper(110);
                ControlApp.mPrinter.flush();

                // Logged only after flush returned, so failed jobs are not counted.
                AnalyticsManager.getInstance().logEvent(ctx, Config.EVENT_DATECS_PRINT, new Bundle());

                printed = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (printerToConnect == PrinterListActivity.DEVICE_ZEBRA) {
            try {
                // The connection is opened here only when it exists, and it is closed again in the
                // finally block, so each call reopens it.
                if (ControlApp.thePrinterConn != null) {
                    if (!ControlApp.thePrinterConn.isConnected()) {
                        ControlApp.thePrinterConn.open();
                    }
                }
                // ZEBRA printer
                Log.d("ControlApp", "--> Starting printing with zebra");
                // The SDK printer wraps the same connection that raw commands are written to
                // below, so the SDK image output and the raw text share one stream.
                ZebraPrinter printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, ControlApp.thePrinterConn);
                ZebraImageAndroid printImage = new ZebraImageAndroid(extractedBitmap);

                // Printing waits two seconds after opening. The status is only logged, so a cold
                // head or missing paper does not stop the job.
                Thread.sleep(2000);

                PrinterStatus printerStatus = printer.getCurrentStatus();
                Log.d("ZEBRA", "Head cold: " + printerStatus.isHeadCold);
                Log.d("ZEBRA", "Paper out: " + printerStatus.isPaperOut);
                Log.d("ZEBRA", "Ready: " + printerStatus.isReadyToPrint);
                Log.d("ZEBRA", "Buffer full: " + printerStatus.isReceiveBufferFull);
                Log.d("ZEBRA", "Paused: " + printerStatus.isPaused);

                // Setup commands precede the page; the BEGIN-PAGE sent here pairs with the
                // END-PAGE written after the content.
                ControlApp.thePrinterConn.write("! UTILITIES SETLP 7 0 15 PW 720 PRINT\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 setvar \"media.type\" \"journal\"\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 setvar \"media.feed_length\" \"25\"\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 setvar \"media.tof\" \"0\"\"\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 BEGIN-PAGE \r\n".getBytes());

                String data;


                if (print2parts) {
                    // Each LF becomes CRLF, so "A\nB" is sent as "A\r\nB", and text already using
                    // CRLF gets an extra CR. getBytes uses the platform default charset.
                    data = s[0].replaceAll("\n", "\r\n");
                    Log.d("ZEBRA_DATA", data);
                    ControlApp.thePrinterConn.write(data.getBytes());
                    Thread.sleep(500);
                    Log.d("ControlApp", "-> Original image size: " + extractedBitmap.getWidth() + ", " + extractedBitmap.getHeight());
                    Log.d("ControlApp", "-> Resized image size: " + printImage.getWidth() + ", " + printImage.getHeight());
                    // The journal and form-feed command goes between the first text piece and the
                    // image. In this branch the image is printed at the original bitmap size.
                    ControlApp.thePrinterConn.write("! UTILITIES\r\nJOURNAL\r\nSETFF 5 5\r\nPRINT\r\n".getBytes());
                    Thread.sleep(100);
                    printer.printImage(printImage, 0, 0, printImage.getWidth(), printImage.getHeight(), false);
                    data = s[1].replaceAll("\n", "\r\n");
                    ControlApp.thePrinterConn.write(data.getBytes());
                    Log.d("ZEBRA_DATA", data);
                } else {
                    data = amenda.replaceAll("\n", "\r\n");
                    Log.d("ZEBRA_DATA", data);
                    ControlApp.thePrinterConn.write(data.getBytes());
                    Thread.sleep(500);
                    ControlApp.thePrinterConn.write("! UTILITIES\r\nJOURNAL\r\nSETFF 5 5\r\nPRINT\r\n".getBytes());
                }
                Thread.sleep(100);
                ControlApp.thePrinterConn.write("! U1 END-PAGE \r\n".getBytes());

                AnalyticsManager.getInstance().logEvent(ctx, Config.EVENT_ZEBRA_PRINT, new Bundle());

                printed = true;

            } catch (ConnectionException e) {
                e.printStackTrace();
                printed = false;
            } catch (Exception e) {
                e.printStackTrace();
                printed = false;
            } finally {
                try {
                    if (ControlApp.thePrinterConn != null) {
                        // Runs after both success and failure: it waits one second and then closes
                        // the connection. A ConnectionException on close is ignored.
                        Thread.sleep(1000);
                        ControlApp.thePrinterConn.close();
                    }
                } catch (ConnectionException e) {
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (printerToConnect == PrinterListActivity.DEVICE_ZEBRA_ZQ220) {
            try {
                if (ControlApp.thePrinterConn != null) {
                    if (!ControlApp.thePrinterConn.isConnected()) {
                        ControlApp.thePrinterConn.open();
                    }
                }
                // ZEBRA printer
                Log.d("ControlApp", "--> Starting printing with zebra");
                ZebraPrinter printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, ControlApp.thePrinterConn);
                ZebraImageAndroid printImage = new ZebraImageAndroid(extractedBitmap);

                Thread.sleep(2000);

                PrinterStatus printerStatus = printer.getCurrentStatus();
                Log.d("ZEBRA", "Head cold: " + printerStatus.isHeadCold);
                Log.d("ZEBRA", "Paper out: " + printerStatus.isPaperOut);
                Log.d("ZEBRA", "Ready: " + printerStatus.isReadyToPrint);
                Log.d("ZEBRA", "Buffer full: " + printerStatus.isReceiveBufferFull);
                Log.d("ZEBRA", "Paused: " + printerStatus.isPaused);

                ControlApp.thePrinterConn.write("! UTILITIES SETLP 7 0 15 PW 720 PRINT\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 setvar \"media.type\" \"journal\"\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 setvar \"media.feed_length\" \"25\"\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 setvar \"media.tof\" \"0\"\"\r\n".getBytes());
                ControlApp.thePrinterConn.write("! U1 BEGIN-PAGE \r\n".getBytes());

                String data;


                if (print2parts) {
                    data = s[0].replaceAll("\n", "\r\n");
                    Log.d("ZEBRA_DATA", data);
                    ControlApp.thePrinterConn.write(data.getBytes());
                    Thread.sleep(500);
                    // Scales the SDK image copy, not extractedBitmap, so the log below shows the
                    // bitmap's original size next to 560 x 380.
                    printImage.scaleImage(560, 380);
                    Log.d("ControlApp", "-> Original image size: " + extractedBitmap.getWidth() + ", " + extractedBitmap.getHeight());
                    Log.d("ControlApp", "-> Resized image size: " + printImage.getWidth() + ", " + printImage.getHeight());
                    ControlApp.thePrinterConn.write("! UTILITIES\r\nJOURNAL\r\nSETFF 5 5\r\nPRINT\r\n".getBytes());
                    Thread.sleep(100);
                    printer.printImage(printImage, 0, 0, printImage.getWidth(), printImage.getHeight(), false);
                    data = s[1].replaceAll("\n", "\r\n");
                    ControlApp.thePrinterConn.write(data.getBytes());
                    Log.d("ZEBRA_DATA", data);

                } else {
                    data = amenda.replaceAll("\n", "\r\n");
                    Log.d("ZEBRA_DATA", data);
                    ControlApp.thePrinterConn.write(data.getBytes());
                    Thread.sleep(500);
                    ControlApp.thePrinterConn.write("! UTILITIES\r\nJOURNAL\r\nSETFF 5 5\r\nPRINT\r\n".getBytes());
                }
                Thread.sleep(100);
                ControlApp.thePrinterConn.write("! U1 END-PAGE \r\n".getBytes());

                // Logged under the same event as the other Zebra branch, so analytics does not
                // tell the two models apart.
                AnalyticsManager.getInstance().logEvent(ctx, Config.EVENT_ZEBRA_PRINT, new Bundle());

                printed = true;

            } catch (ConnectionException e) {
                e.printStackTrace();
                printed = false;
            } catch (Exception e) {
                e.printStackTrace();
                printed = false;
            } finally {
                try {
                    if (ControlApp.thePrinterConn != null) {
                        Thread.sleep(1000);
                        ControlApp.thePrinterConn.close();
                    }
                } catch (ConnectionException e) {
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No known printer type paired
            lastError = ctx.getString(R.string.no_printer_connected);
            // The logged value is the raw stored type, -1 when nothing is stored.
            Log.d("ControlApp", "Fine not printed, no printer connected: " + printerToConnect);
        }

        return printed;
    }

    /**
     * Read after printFine returns false. A non-empty message means no known printer type was
     * paired, while an empty one means the printer branch itself failed.
     */
    public String getLastError() {
        return lastError;
    }
}
