package com.datecs.api.printer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Datecs printer SDK's printer: the printer is a device, so everything it would
 * print goes to the output stream (the Bluetooth socket's) in this byte form, one command after
 * another:
 * <ul>
 * <li>reset(): ESC '@' (1B 40)</li>
 * <li>printTaggedText(text): the text with its tags as given, UTF-8</li>
 * <li>printImage(argb, width, height, align, dither): ESC 'a' align (1B 61 n), then the raster
 * block GS 'v' '0' 0 (1D 76 30 00), bytes per row and height as 16-bit little endian, then
 * height rows of (width + 7) / 8 bytes, most significant bit first, 1 = black (a dark pixel:
 * luminance under 128; transparent pixels are white; no dithering)</li>
 * <li>feedPaper(lines): ESC 'd' n (1B 64 n), repeated in steps of at most 255 lines</li>
 * </ul>
 * A write that fails with IOException tells the connection listener (onDisconnect). After
 * close() every write throws IOException.
 */
public class Printer {

    public interface ConnectionListener {
        void onDisconnect();
    }

    private static boolean debug;

    private final OutputStream out;
    private volatile boolean closed;
    private ConnectionListener connectionListener;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public Printer(InputStream in, OutputStream out) {
        this.out = out;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void reset() throws IOException {
        write(new byte[]{0x1B, '@'});
    }

    public void printTaggedText(String text) throws IOException {
        write(text.getBytes(StandardCharsets.UTF_8));
    }

    public void printImage(int[] argb, int width, int height, int align, boolean dither)
            throws IOException {
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{0x1B, 'a', (byte) align, 0x1D, 'v', '0', 0,
                (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)});
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int luminance = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF)
                        + 114 * (c & 0xFF)) / 1000;
                if ((c >>> 24) >= 128 && luminance < 128) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            data.write(row);
        }
        write(data.toByteArray());
    }

    public void feedPaper(int lines) throws IOException {
        for (int left = lines; left > 0; left -= 255) {
            write(new byte[]{0x1B, 'd', (byte) Math.min(left, 255)});
        }
    }

    public void flush() throws IOException {
        checkOpen();
        try {
            out.flush();
        } catch (IOException e) {
            disconnected();
            throw e;
        }
    }

    /** Ends the use of the printer; the socket itself is closed by its owner. */
    public void close() {
        closed = true;
    }

    private void write(byte[] data) throws IOException {
        checkOpen();
        if (debug) {
            Log.d("Printer", "write " + data.length + " bytes");
        }
        try {
            out.write(data);
        } catch (IOException e) {
            disconnected();
            throw e;
        }
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("Printer is closed");
        }
    }

    private void disconnected() {
        if (connectionListener != null) {
            connectionListener.onDisconnect();
        }
    }
}
