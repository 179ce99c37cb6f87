/*
 * Keeps BDMapActivity in step with camera moves: a move start hides the info window, and each
 * finished move recomputes bounds and refreshes content before any zoom-based filtering.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;

class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
    final BDMapActivity activity;

    MapStatusChangeListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onMapStatusChangeStart(MapStatus mapStatus) {
        this.activity.map.hideInfoWindow();
    }

    public void onMapStatusChange(MapStatus mapStatus) {
    }

    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        this.activity.updateBounds();
        this.activity.refreshAll();
        // Zoom is rounded by adding 0.1 and truncating, so 15.95 counts as 16 while 15.85 stays
        // 15; filterByZoom runs only when that integer level changes.
        if (this.activity.zoomLevel != ((int) (mapStatus.zoom + 0.1))) {
            this.activity.zoomLevel = (int) (mapStatus.zoom + 0.1);
            this.activity.filterByZoom(this.activity.zoomLevel);
        }
        // Markers are reset only while micMarker exists and is visible.
        if (this.activity.micMarker != null && this.activity.micMarker.isVisible()) {
            this.activity.resetMarkers(false);
        }
    }
}
