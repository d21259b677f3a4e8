package com.zebra.sdk.printer;

/**
 * Stand-in for the Zebra SDK's printer status, as reported by ZebraPrinter.getCurrentStatus().
 */
public class PrinterStatus {

    public boolean isHeadCold;
    public boolean isPaperOut;
    public boolean isReadyToPrint;
    public boolean isReceiveBufferFull;
    public boolean isPaused;
    public int labelLengthInDots;

    PrinterStatus() {
    }
}
