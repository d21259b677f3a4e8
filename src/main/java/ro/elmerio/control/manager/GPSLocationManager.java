/*
 * Singleton that gets the device location through the fused location provider. init must run
 * first, because requestLocation and getLastKnownLocation use the client without checking it.
 * requestLocation stores its listener in a static field and registers this object as the callback,
 * and onLocationResult hands over the first non-null fix and unregisters. getLastKnownLocation
 * returns the cached fix at once and starts a fresh request when that fix is over ten minutes old.
 * isLocationEnabled is a static check of the GPS and network providers.
 */
package ro.elmerio.control.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Date;

public class GPSLocationManager extends LocationCallback implements ILocationManager, LocationListener {

    private static final String TAG = "GPSLocationManager";

    private static GPSLocationManager instance = null;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Static, so one pending listener is shared. Each requestLocation replaces the previous
     * listener, which is then never called.
     */
    private static LocationReceivedListener locationReceivedListener;

    public static GPSLocationManager getInstance() {
        if (instance == null) {
            // The null check is repeated under the lock, so two threads that both saw null create
            // only one instance.
            synchronized(LocationManager.class) {
                if (instance == null) {
                    instance = new GPSLocationManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns this so it can be chained after getInstance.
     */
    public ILocationManager init(Context ctx) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        return this;
    }


    @Override
    public void requestLocation(LocationReceivedListener listener, Context context) {
        Log.d(TAG, "Requesting current location");
        locationReceivedListener = listener;
        LocationRequest locationRequest = LocationRequest.create();
        // Asks for high-accuracy updates every 10 s and accepts them as often as every 0.5 s. Only
        // the first fix is used, since onLocationResult stops updates.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The listener is already stored above. Without fine or coarse permission the method
        // returns silently and the listener is never called.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Callbacks run on the main thread's looper.
        fusedLocationClient.requestLocationUpdates(locationRequest, this, Looper.getMainLooper());

    }

    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        Location location = locationResult.getLastLocation();
        if (location != null) {
            Log.d(TAG, "location result: " + location.getLatitude() + ", " + location.getLongitude());
            // One-shot behaviour: updates stop at the first non-null fix, and the listener is
            // called once and then dropped. A null listener only stops them.
            fusedLocationClient.removeLocationUpdates(this);
            if (locationReceivedListener != null) {
                locationReceivedListener.onLocation(location);
                locationReceivedListener = null;
            }
        }
    }

    /**
     * Unlike onLocationResult, this forwards every fix and keeps the listener.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed received");
        if (location != null) {
            locationReceivedListener.onLocation(location);
        }
    }

    /**
     * Only removes the callback; the stored listener stays in place.
     */
    public void stopLocationUpdates(Activity context) {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(this);
        }
    }

    @Override
    public void getLastKnownLocation(Activity ctx, LastLocationListener listener) {
        // The success listener is tied to the Activity, so it is dropped when that Activity stops.
        fusedLocationClient.getLastLocation()
        .addOnSuccessListener(ctx, location -> {
                if (location != null) {
                    Log.d(TAG, "Last location: " + location);
                    listener.onLocationReceived(location);
                    // Example: a fix taken 15 minutes ago gives 900_000 ms, which is over the
                    // limit, so a refresh starts after the caller has already received the old
                    // fix.
                    Date now = new Date();
                    // location.getTime() and now are both ms since the epoch; a fix older than
                    // 600_000 ms (10 minutes) triggers a new request; a pending request keeps
                    // its listener.
                    if ((now.getTime() - location.getTime()) > 600_000) { // 10 minutes
                        // refresh the location
                        requestLocation(locationReceivedListener, ctx);
                    }
                } else {
                    // Callers get null both when no fix is cached and, below, when the lookup
                    // fails.
                    listener.onLocationReceived(null);
                }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "failure: " + e.getLocalizedMessage());
                listener.onLocationReceived(null);
            }
        });
    }

    /**
     * Empty: required by LocationListener and not used here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns true if either provider is on. A null service, or an exception while checking a
     * provider, counts as off.
     */
    public static boolean isLocationEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return gps_enabled || network_enabled;
    }

}
