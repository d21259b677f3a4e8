package com.zebra.sdk.printer;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

/**
 * Stand-in for the Zebra SDK's printer (CPCL only, the language the app uses): commands go to
 * the connection as CPCL text.
 * <ul>
 * <li>getCurrentStatus(): sends {@code ! U1 getvar "device.status"\r\n} and reports a ready
 * printer (nothing cold, out, full or paused, label length 0: journal media); it throws
 * ConnectionException when the connection is not open.</li>
 * <li>printImage(...): {@code EG {widthBytes} {height} {x} {y} {hex}\r\n}, the image scaled to
 * width x height, rows of widthBytes = (width + 7) / 8 bytes, most significant bit first,
 * 1 = black (luminance under 128; transparent pixels are white), as upper-case hex. When not
 * inside a format it is wrapped in {@code ! 0 200 200 {height} 1\r\n} ... {@code PRINT\r\n}.</li>
 * </ul>
 */
public class ZebraPrinter {

    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    public PrinterStatus getCurrentStatus() throws ConnectionException {
        connection.write("! U1 getvar \"device.status\"\r\n".getBytes());
        PrinterStatus status = new PrinterStatus();
        status.isReadyToPrint = true;
        return status;
    }

    public void printImage(ZebraImageAndroid image, int x, int y, int width, int height,
                           boolean insideFormat) throws ConnectionException {
        Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), width, height, true);
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width];
        StringBuilder cmd = new StringBuilder();
        if (!insideFormat) {
            cmd.append("! 0 200 200 ").append(height).append(" 1\r\n");
        }
        cmd.append("EG ").append(rowBytes).append(' ').append(height).append(' ')
                .append(x).append(' ').append(y).append(' ');
        for (int row = 0; row < height; row++) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            byte[] bits = new byte[rowBytes];
            for (int col = 0; col < width; col++) {
                int c = pixels[col];
                int luminance = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF)
                        + 114 * (c & 0xFF)) / 1000;
                if ((c >>> 24) >= 128 && luminance < 128) {
                    bits[col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
            for (byte b : bits) {
                cmd.append(String.format("%02X", b & 0xFF));
            }
        }
        cmd.append("\r\n");
        if (!insideFormat) {
            cmd.append("PRINT\r\n");
        }
        connection.write(cmd.toString().getBytes());
    }
}
