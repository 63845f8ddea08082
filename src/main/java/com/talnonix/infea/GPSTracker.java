/*
 * Reports the device's position from the last location a provider already holds, without asking
 * for new updates. canGetLocation tells whether the GPS or the network provider is switched on;
 * getLatitude and getLongitude each look up the last known location again, so the two numbers can
 * come from different readings. showSettingsAlert offers to open the system location settings.
 */
package com.talnonix.infea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/** The device's location from the GPS or network provider. */
public class GPSTracker {
    private final Context context;
    private final LocationManager manager;

    public GPSTracker(Context pcontext) {
        context = pcontext;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when at least one of the two providers is enabled; it says nothing about whether a
     * location is known yet.
     */
    public boolean canGetLocation() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Prefers the GPS reading and falls back to the network one; null when neither provider has
     * one.
     */
    private Location lastLocation() {
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        Location location = lastLocation();
        // With no known location the answer is 0, which is also a valid coordinate, so callers
        // cannot tell the two apart from this value alone.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        // Posted to the main looper so the dialog is built on the UI thread even when this is
        // called from a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.gps_title)
                        .setMessage(R.string.gps_message)
                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }
}
