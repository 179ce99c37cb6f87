/*
 * Routes map marker taps by page type. On page 1 a tap opens the info window of the first NavItem
 * that owns the marker. On pages 2 and 3 a tap on cancelMarker hides the line and removes both
 * control markers. Other pages hand the marker to onMarkerClicked. Every tap returns true.
 */
package com.tortarix.hxcamera;

import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.Marker;

class BDMarkerClickListener implements OnMarkerClickListener {

	final BDMapActivity activity;

	BDMarkerClickListener(BDMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (activity.pageType == 1) {
			for (int i = 0; i < CameraHub.babyList.size(); ++i) {
				final NavItem item = CameraHub.babyList.get(i);
				if (item != null && marker == item.marker) {
					activity.showInfoWindow(item);
					break;
				}
			}
		} else if (activity.pageType == 2 || activity.pageType == 3) {
			if (marker == activity.cancelMarker) {
				if (activity.polyline != null) {
					activity.polyline.setVisible(false);
				}
				activity.cancelMarker.remove();
				activity.cancelMarker = null;
				activity.micMarker.remove();
				activity.micMarker = null;
			}
		} else {
			activity.onMarkerClicked(marker);
		}
		return true;
	}
}
