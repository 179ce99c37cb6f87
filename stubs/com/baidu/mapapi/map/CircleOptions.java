// Stand-in for the Baidu map SDK's CircleOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	LatLng center;
	int radius;
	Stroke stroke;
	int fillColor = 0xFF000000;

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	Overlay newOverlay() {
		Circle c = new Circle();
		c.center = center;
		c.radius = radius;
		c.stroke = stroke;
		c.fillColor = fillColor;
		return c;
	}
}
