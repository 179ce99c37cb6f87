// Stand-in for the Baidu map SDK's Projection: a linear screen <-> LatLng mapping around the map centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final double lat, lng, degX, degY, cx, cy;

	Projection(MapStatus s, int width, int height) {
		lat = s.target.latitude;
		lng = s.target.longitude;
		// 256 pixels span the world at zoom 0; latitude is squeezed by cos(lat)
		degX = 360.0 / (256.0 * Math.pow(2, s.zoom));
		degY = degX * Math.cos(Math.toRadians(lat));
		cx = width / 2.0;
		cy = height / 2.0;
	}

	public LatLng fromScreenLocation(Point p) {
		return fromScreen(p.x, p.y);
	}

	LatLng fromScreen(double x, double y) {
		return new LatLng(lat - (y - cy) * degY, lng + (x - cx) * degX);
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(cx + (ll.longitude - lng) / degX), (int) Math.round(cy - (ll.latitude - lat) / degY));
	}
}
