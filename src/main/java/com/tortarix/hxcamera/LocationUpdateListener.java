/*
 * Handles slower GPS updates: each fix with an accuracy updates CameraHub's stored fix and then
 * calls CameraHub.sendPositionReport with an empty string and 0, without touching NavController or
 * hasLocationFix.
 */
package com.tortarix.hxcamera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {
    LocationUpdateListener() {
    }

    public void onLocationChanged(Location location) {
        if (location.hasAccuracy()) {
            CameraHub.applyLocationFix(location, false);
            CameraHub.sendPositionReport("", 0);
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
        LocationManager locationManager = (LocationManager) HXZJApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && CameraHub.slowGpsListener != null) {
            // Re-registers CameraHub.slowGpsListener at 8 s and 5 m once GPS is enabled again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 8000, 5.0f, CameraHub.slowGpsListener);
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
        }
    }
}
