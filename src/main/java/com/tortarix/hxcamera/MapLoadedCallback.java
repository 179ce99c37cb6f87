/*
 * Rebuilds the map drawing once the Baidu map has loaded. It refreshes bounds and zoom, removes
 * every overlay held in the four NaviHelper lists and empties them. It then centres on the
 * selected guide stop when that index is valid and redraws everything through refreshAll.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteHolder;

class MapLoadedCallback implements OnMapLoadedCallback {
    final BDMapActivity activity;

    MapLoadedCallback(BDMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLoaded() {
        activity.updateBounds();
        // Adding 0.1 before truncating keeps a zoom just under a whole level on that level: 14.95
        // becomes 15, while 14.5 stays 14.
        activity.zoomLevel = (int) (activity.map.getMapStatus().zoom + 0.1);
        for (int i = 0; i < NaviHelper.overlayMarkers.size(); ++i) {
            ((Marker) NaviHelper.overlayMarkers.get(i)).remove();
        }
        for (int i = 0; i < NaviHelper.routeOverlays.size(); ++i) {
            ((RouteHolder) NaviHelper.routeOverlays.get(i)).polyline.remove();
        }
        for (int i = 0; i < NaviHelper.polygonOverlays.size(); ++i) {
            ((Overlay) NaviHelper.polygonOverlays.get(i)).remove();
        }
        for (int i = 0; i < NaviHelper.textOverlays.size(); ++i) {
            ((Overlay) NaviHelper.textOverlays.get(i)).remove();
        }
        // The lists are emptied only after each overlay is removed from the map. Clearing first
        // would leave those overlays drawn with no reference left to remove them.
        NaviHelper.overlayMarkers.clear();
        NaviHelper.routeOverlays.clear();
        NaviHelper.polygonOverlays.clear();
        NaviHelper.textOverlays.clear();
        // selectedStop.poiIndex may be -1 or stale; it is used only while it is inside the guide item range.
        if (BDMapActivity.selectedStop.poiIndex >= 0 && BDMapActivity.selectedStop.poiIndex < NaviHelper.navSettings.guideManager.count) {
            activity.animateToPoint(NaviHelper.navSettings.guideManager.stops[BDMapActivity.selectedStop.poiIndex].position.y,
                    NaviHelper.navSettings.guideManager.stops[BDMapActivity.selectedStop.poiIndex].position.x);
        }
        activity.refreshAll();
    }
}
