package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location callback: receives the updates asked for with
 * FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
