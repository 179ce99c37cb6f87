// Stand-in for the Baidu map SDK's InfoWindow.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor icon;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.icon = bd;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	// bottom centre at the position, moved by yOffset
	Rect bounds(Projection proj) {
		if (icon == null || position == null)
			return null;
		Point p = proj.toScreenLocation(position);
		int w = icon.bitmap.getWidth(), h = icon.bitmap.getHeight();
		int l = p.x - w / 2, b = p.y + yOffset;
		return new Rect(l, b - h, l + w, b);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
