/*
 * Takes a one-time location snapshot in the constructor and exposes it through plain getters.
 * Nothing updates it afterwards, so a fresh reading needs a new instance. Providers are tried in
 * the order given, and the first non-null last known location is kept. canGetLocation only records
 * whether any provider is enabled. The activity is kept solely for showSettingsAlert's dialog.
 */
package com.selmeza.sinaga2.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Reads the device position once, on construction: the last known location of the first enabled
 * provider that has one, GPS before network. Without location permission there is no location.
 */
public class GPSTracker {

    private Activity activity;
    /**
     * Set to true once any listed provider is enabled, even when permission is missing or no
     * location was found; callers can therefore see true alongside coordinates of 0.0.
     */
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context, Activity activity) {
        this(context, activity, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Protected so subclasses pass their own provider list. LocationFinder passes only the network
     * provider and a null activity, so showSettingsAlert has no activity to build its dialog on
     * there.
     */
    protected GPSTracker(Context context, Activity activity, String... providers) {
        this.activity = activity;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either a fine or a coarse grant is enough; getLastKnownLocation is only called when one
        // is held, which avoids its SecurityException.
        boolean izinLokasi = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                // location == null keeps the first result. If GPS has a last fix, the network one
                // is never read; if GPS returns null, the network provider is tried next.
                if (izinLokasi && location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0.0 when no location was read, which a caller cannot tell apart from a real
        // latitude of 0.0.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pengaturan GPS");
        builder.setMessage("GPS tidak aktif. Buka pengaturan lokasi?")
                .setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; nothing here re-reads the location
                        // when the user comes back.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
