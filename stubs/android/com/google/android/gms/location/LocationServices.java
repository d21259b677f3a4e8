package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services' location entry point (its host app is absent here).
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
