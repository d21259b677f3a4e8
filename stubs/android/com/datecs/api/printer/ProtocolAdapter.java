package com.datecs.api.printer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Datecs printer SDK's protocol adapter: the stand-in printer always runs in
 * protocol mode, and a channel's streams are the socket's own streams (no framing is added).
 * After close() writes on a channel throw IOException. The stand-in printer reports no head,
 * paper or battery events, so the listener is only kept.
 */
public class ProtocolAdapter {

    public interface PrinterListener {
        void onThermalHeadStateChanged(boolean overheated);

        void onPaperStateChanged(boolean out);

        void onBatteryStateChanged(boolean low);
    }

    /** A logical channel of the adapter; channel 1 is the printer. */
    public class Channel {

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    checkOpen();
                    out.write(b, off, len);
                }

                @Override
                public void write(int b) throws IOException {
                    checkOpen();
                    out.write(b);
                }
            };
        }
    }

    private final InputStream in;
    private final OutputStream out;
    private volatile boolean closed;
    private PrinterListener printerListener;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public boolean isProtocolEnabled() {
        return true;
    }

    public void setPrinterListener(PrinterListener listener) {
        printerListener = listener;
    }

    public Channel getChannel(int channel) throws IOException {
        checkOpen();
        return new Channel();
    }

    /** Ends the use of the adapter; the socket itself is closed by its owner. */
    public void close() {
        closed = true;
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("Protocol adapter is closed");
        }
    }
}
