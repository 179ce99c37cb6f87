// Stand-in for the Baidu map SDK's ArcOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class ArcOptions extends OverlayOptions {
	LatLng start, middle, end;
	int color = 0xFF000000, width = 5;

	public ArcOptions color(int color) {
		this.color = color;
		return this;
	}

	public ArcOptions width(int width) {
		this.width = width;
		return this;
	}

	public ArcOptions points(LatLng start, LatLng middle, LatLng end) {
		this.start = start;
		this.middle = middle;
		this.end = end;
		return this;
	}

	Overlay newOverlay() {
		Arc a = new Arc();
		a.start = start;
		a.middle = middle;
		a.end = end;
		a.color = color;
		a.width = width;
		return a;
	}
}
