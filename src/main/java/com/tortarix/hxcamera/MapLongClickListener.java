/*
 * Long-press handler that acts only when the activity's pageType is 2 or 3; other page types
 * ignore long presses.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

class MapLongClickListener implements BaiduMap.OnMapLongClickListener {
    final BDMapActivity activity;

    MapLongClickListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onMapLongClick(LatLng latLng) {
        if (this.activity.pageType == 2 || this.activity.pageType == 3) {
            // Below zoom 16 a press only zooms to 17 centered on the point, so a second press
            // places the drag marker; at zoom 15.5 the first press just zooms in.
            if (this.activity.map.getMapStatus().zoom < 16.0f) {
                this.activity.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 17.0f));
            } else {
                this.activity.showDragMarker(latLng, false);
            }
        }
    }
}
