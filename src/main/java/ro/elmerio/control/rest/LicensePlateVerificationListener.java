package ro.elmerio.control.rest;

import ro.elmerio.control.model.ServerResponse;

/**
 * Callbacks for the license plate verification request.
 */
public interface LicensePlateVerificationListener {
    public void onLicensePlateVerificationBegin();
    public void onLicensePlateVerificationReady(ServerResponse response);
    public void onDisconnected();
    /**
     * Carries no message, unlike DataReceived.onError.
     */
    public void onError();
}
