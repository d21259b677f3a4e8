/*
 * Receives a fix from GPSLocationManager; onLocationResult calls it once and then drops it.
 */
package ro.elmerio.control.manager;

import android.location.Location;

public interface LocationReceivedListener {

    void onLocation(Location location);
}
