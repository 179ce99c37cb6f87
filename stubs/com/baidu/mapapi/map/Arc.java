// Stand-in for the Baidu map SDK's Arc.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Arc extends Overlay {
	LatLng start, middle, end;
	int color = 0xFF000000, width = 5;

	void draw(Canvas canvas, Projection proj, Paint paint) {
		if (start == null || middle == null || end == null)
			return;
		Point a = proj.toScreenLocation(start), m = proj.toScreenLocation(middle), b = proj.toScreenLocation(end);
		// a curve from start to end through middle
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.quadTo(2 * m.x - (a.x + b.x) / 2f, 2 * m.y - (a.y + b.y) / 2f, b.x, b.y);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
