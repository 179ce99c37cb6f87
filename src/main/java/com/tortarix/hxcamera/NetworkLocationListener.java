/*
 * Handles network-provider fixes: every fix with an accuracy marks CameraHub as having a fix and
 * goes to NavController, but it replaces CameraHub's stored fix only when it is fresh enough.
 */
package com.tortarix.hxcamera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tortarix.navigation.NavController;

class NetworkLocationListener implements LocationListener {
    NetworkLocationListener() {
    }

    public void onLocationChanged(Location location) {
        if (location.hasAccuracy()) {
            CameraHub.hasLocationFix = true;
            // A fix is applied when it is more than 30 s newer than currentFix or when
            // currentFix.level is 50; with a fix stored at 1000 s, a network fix at 1020 s is
            // skipped unless the level is 50.
            if ((location.getTime() / 1000) - CameraHub.currentFix.time > 30 || CameraHub.currentFix.level == 50) {
                CameraHub.applyLocationFix(location, false);
            }
            NavController.updateLocation((int) (location.getLongitude() * 100000.0d), -((int) (location.getLatitude() * 100000.0d)), (int) (location.getTime() / 1000), location.getSpeed(), (byte) ((int) (location.getBearing() / 2.0d)), location.getAccuracy());
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
        LocationManager locationManager = (LocationManager) HXZJApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && CameraHub.networkListener != null) {
            // Re-registers networkListener every 30 s with no distance threshold.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0.0f, CameraHub.networkListener);
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
