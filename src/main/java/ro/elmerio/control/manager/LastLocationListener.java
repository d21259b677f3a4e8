/*
 * Receives the cached fix from getLastKnownLocation, or null when none exists or the lookup fails.
 */
package ro.elmerio.control.manager;

import android.location.Location;

public interface LastLocationListener {

    void onLocationReceived(Location location);
}
