package com.zebra.sdk.printer;

/**
 * Stand-in for the Zebra SDK's printer command languages.
 */
public enum PrinterLanguage {
    CPCL,
    ZPL
}
