/*
 * Generic callbacks reporting a typed result with a success flag, an error message, or a
 * disconnect.
 */
package ro.elmerio.control.rest;

/**
 * General data interface
 */
public interface DataReceived<T> {
    public void onData(boolean success,  T data);
    public void onError(String errorMessage);
    public void onDisconnected();
}
