/*
 * Contract of GPSLocationManager: init returns the manager, then fix requests or last-known
 * lookups report through listener callbacks.
 */
package ro.elmerio.control.manager;

import android.app.Activity;
import android.content.Context;

public interface ILocationManager {

    ILocationManager init(Context ctx);

    void requestLocation(LocationReceivedListener listener, Context context);

    void getLastKnownLocation(Activity ctx, LastLocationListener listener);
}
