/*
 * Touch listener for the BDMapActivity map that examines only single-pointer events while pageType
 * is 2.
 */
package com.tortarix.hxcamera;

import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;

class MapTouchListener implements BaiduMap.OnMapTouchListener {
    final BDMapActivity activity;

    MapTouchListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onTouch(MotionEvent event) {
        if (this.activity.pageType == 2 && event.getPointerCount() <= 1) {
            switch (event.getAction()) {
                default:
                    break;
            }
        }
    }
}
