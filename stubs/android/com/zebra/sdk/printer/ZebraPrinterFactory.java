package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

/**
 * Stand-in for the Zebra SDK's printer factory: a CPCL printer on the connection (the stand-in
 * printer speaks CPCL only).
 */
public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(PrinterLanguage language, Connection connection) {
        return new ZebraPrinter(connection);
    }
}
