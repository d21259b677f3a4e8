package com.datecs.api.emsr;

/**
 * Stand-in for the Datecs SDK's magnetic stripe reader: the app only switches its debug output,
 * and the stand-in printer has no reader, so only the flag is kept.
 */
public class EMSR {

    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
