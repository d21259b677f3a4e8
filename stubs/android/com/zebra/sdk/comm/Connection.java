package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra SDK's printer connection: a byte link to the printer.
 */
public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}
