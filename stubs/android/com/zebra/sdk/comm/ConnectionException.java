package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra SDK's connection error: a link that can't be opened or written.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
