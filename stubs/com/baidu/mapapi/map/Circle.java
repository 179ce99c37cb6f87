// Stand-in for the Baidu map SDK's Circle.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	LatLng center;
	int radius;	// metres
	Stroke stroke;
	int fillColor = 0xFF000000;

	void draw(Canvas canvas, Projection proj, Paint paint) {
		if (center == null)
			return;
		Point c = proj.toScreenLocation(center);
		// about 111320 metres to a degree of latitude
		float r = Math.abs(proj.toScreenLocation(new LatLng(center.latitude + radius / 111320.0, center.longitude)).y - c.y);
		paint.setColor(fillColor);
		canvas.drawCircle(c.x, c.y, r, paint);
		if (stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawCircle(c.x, c.y, r, paint);
		}
	}
}
