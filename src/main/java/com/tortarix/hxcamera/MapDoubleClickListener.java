/*
 * Map double-click listener tied to one BDMapActivity; it receives the clicked LatLng but does not
 * use it, so double-clicks change no activity state.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

class MapDoubleClickListener implements BaiduMap.OnMapDoubleClickListener {
    final BDMapActivity activity;

    MapDoubleClickListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onMapDoubleClick(LatLng latLng) {
    }
}
