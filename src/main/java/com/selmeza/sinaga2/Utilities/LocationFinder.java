package com.selmeza.sinaga2.Utilities;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device position as the network provider alone gives it.
 */
public class LocationFinder extends GPSTracker {

    public LocationFinder(Context context) {
        super(context, null, LocationManager.NETWORK_PROVIDER);
    }
}
