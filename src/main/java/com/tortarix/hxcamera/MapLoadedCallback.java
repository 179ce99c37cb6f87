package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.tortarix.navigation.NaviHelper;

/**
 * When the map finishes loading, this clears every overlay tracked in NaviHelper and redraws.
 */
class MapLoadedCallback implements OnMapLoadedCallback {
    final BDMapActivity activity;

    MapLoadedCallback(BDMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLoaded() {
        activity.updateBounds();
        // Adding 0.1 before truncating keeps a zoom like 14.9999 from dropping to 13; it gives 15.
        activity.selectedIndex = (int) (activity.map.getMapStatus().zoom + 0.1);
        for (int i = 0; i < NaviHelper.overlayMarkers.size(); ++i) {
            // Each overlay is removed from the map first, and only then are the lists cleared, so
            // no overlay is left on the map with nothing tracking it.
            NaviHelper.overlayMarkers.get(i).remove();
        }
        for (int i = 0; i < NaviHelper.overlayLines.size(); ++i) {
            NaviHelper.overlayLines.get(i).polyline.remove();
        }
        for (int i = 0; i < NaviHelper.overlayPolygons.size(); ++i) {
            NaviHelper.overlayPolygons.get(i).remove();
        }
        for (int i = 0; i < NaviHelper.overlayTexts.size(); ++i) {
            NaviHelper.overlayTexts.get(i).remove();
        }
        NaviHelper.overlayMarkers.clear();
        NaviHelper.overlayLines.clear();
        NaviHelper.overlayPolygons.clear();
        NaviHelper.overlayTexts.clear();
        // state.index may be -1 or stale; it is used only while it is inside the guide item range.
        if (BDMapActivity.state.index >= 0 && BDMapActivity.state.index < NaviHelper.navSettings.guideManager.count) {
            // point.y is passed before point.x, so animateToPoint takes the y value first.
            activity.animateToPoint(NaviHelper.navSettings.guideManager.items[BDMapActivity.state.index].point.y,
                    NaviHelper.navSettings.guideManager.items[BDMapActivity.state.index].point.x);
        }
        activity.refreshAll();
    }
}
