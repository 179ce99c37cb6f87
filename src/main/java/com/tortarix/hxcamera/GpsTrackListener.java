/*
 * Handles fast GPS updates: each fix that carries an accuracy marks CameraHub as having a fix,
 * updates CameraHub's stored fix, feeds NavController, then broadcasts CameraHub.locAction.
 */
package com.tortarix.hxcamera;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tortarix.navigation.NavController;
import com.tortarix.navigation.NaviHelper;

class GpsTrackListener implements LocationListener {
    GpsTrackListener() {
    }

    public void onLocationChanged(Location location) {
        if (location.hasAccuracy()) {
            CameraHub.hasLocationFix = true;
            CameraHub.applyLocationFix(location, false);
            // Coordinates are sent as integer 1e-5 degrees with latitude negated (39.5 becomes
            // -3950000), time in whole seconds, and bearing halved: 300° gives 150, which the byte
            // cast stores as -106.
            NavController.updateLocation((int) (location.getLongitude() * 100000.0d), -((int) (location.getLatitude() * 100000.0d)), (int) (location.getTime() / 1000), location.getSpeed(), (byte) ((int) (location.getBearing() / 2.0d)), location.getAccuracy());
            NaviHelper.appContext.sendBroadcast(new Intent(CameraHub.locAction));
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
        LocationManager locationManager = (LocationManager) HXZJApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && CameraHub.fastGpsListener != null) {
            // Re-registers CameraHub.fastGpsListener at 1 s and 5 m once GPS is enabled again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5.0f, CameraHub.fastGpsListener);
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
        }
    }
}
