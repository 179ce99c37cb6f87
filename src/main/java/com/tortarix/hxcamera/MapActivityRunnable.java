/*
 * Runnable that calls refreshStaleMarkers on its BDMapActivity each time it runs.
 */
package com.tortarix.hxcamera;

class MapActivityRunnable implements Runnable {
    final BDMapActivity activity;

    MapActivityRunnable(BDMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshStaleMarkers();
    }
}
