/*
 * Map click listener for a BDMapActivity that ignores plain map clicks and returns false for every
 * POI tap.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

class MapPoiClickListener implements BaiduMap.OnMapClickListener {
    final BDMapActivity activity;

    MapPoiClickListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onMapClick(LatLng latLng) {
    }

    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }
}
