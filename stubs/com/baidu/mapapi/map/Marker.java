// Stand-in for the Baidu map SDK's Marker.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	float anchorX = 0.5f, anchorY = 1.0f;
	String title;
	boolean draggable;

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Null positions, like null icons, are kept here; the SDK throws for either.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}

	// anchor as a fraction of the icon; like the SDK, values outside 0..1 are ignored
	public void setAnchor(float anchorX, float anchorY) {
		if (anchorX < 0 || anchorX > 1 || anchorY < 0 || anchorY > 1)
			return;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		changed();
	}

	public String getTitle() {
		return title;
	}

	Rect bounds(Projection proj) {
		if (icon == null || position == null)
			return null;
		Point p = proj.toScreenLocation(position);
		int w = icon.bitmap.getWidth(), h = icon.bitmap.getHeight();
		int l = p.x - (int) (anchorX * w), t = p.y - (int) (anchorY * h);
		return new Rect(l, t, l + w, t + h);
	}

	void draw(Canvas canvas, Projection proj, Paint paint) {
		Rect r = bounds(proj);
		if (r != null)
			canvas.drawBitmap(icon.bitmap, r.left, r.top, paint);
	}
}
