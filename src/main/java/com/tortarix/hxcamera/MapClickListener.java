package com.tortarix.hxcamera;

import android.view.View;

/**
 * Recentres the map on the current location when the view is clicked.
 */
class MapClickListener implements View.OnClickListener {
    final BDMapActivity activity;

    MapClickListener(BDMapActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        activity.moveToCurrentLocation();
    }
}
