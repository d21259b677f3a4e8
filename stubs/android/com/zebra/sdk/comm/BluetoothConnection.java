package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Zebra SDK's Bluetooth connection: an RFCOMM (serial port profile) socket to
 * the printer's MAC address; write() sends the bytes as they are to the socket.
 */
public class BluetoothConnection implements Connection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            socket = s;
        } catch (IOException e) {
            throw new ConnectionException("Could not connect to " + macAddress + ": "
                    + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws ConnectionException {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }
}
