// Stand-in for the Baidu map SDK's Polygon.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polygon extends Overlay {
	List<LatLng> points;
	Stroke stroke;
	int fillColor = 0xFF000000;

	void draw(Canvas canvas, Projection proj, Paint paint) {
		Path path = path(proj, points, true);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		if (stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawPath(path, paint);
		}
	}
}
