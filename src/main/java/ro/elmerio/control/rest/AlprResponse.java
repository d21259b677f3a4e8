/*
 * Callbacks reporting a recognized plate with its image, or an API error.
 */
package ro.elmerio.control.rest;

import android.graphics.Bitmap;

public interface AlprResponse {
    public void processFinished(String plateNumber, Bitmap bitmapImage);
    public void onApiError(String errorMessage);
}
