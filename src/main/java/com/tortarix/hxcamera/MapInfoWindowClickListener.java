/*
 * Info-window click listener that hides the info window currently shown on the activity's map when
 * that window is tapped.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.InfoWindow;

class MapInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
    final BDMapActivity activity;

    MapInfoWindowClickListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onInfoWindowClick() {
        this.activity.map.hideInfoWindow();
    }
}
