// Stand-in for the Baidu map SDK's Polyline.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
	List<LatLng> points;
	int width = 5, color = 0xFF000000;

	public void setPoints(List<LatLng> points) {
		this.points = points;
		changed();
	}

	public void setWidth(int width) {
		this.width = width;
		changed();
	}

	void draw(Canvas canvas, Projection proj, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(path(proj, points, false), paint);
	}
}
