// Stand-in for the Baidu map SDK's Text overlay.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
	String text;
	LatLng position;
	int bgColor, fontSize = 12, fontColor = 0xFF000000;
	float rotate;

	void draw(Canvas canvas, Projection proj, Paint paint) {
		if (text == null || position == null)
			return;
		Point p = proj.toScreenLocation(position);
		paint.setTextSize(fontSize);
		float w = paint.measureText(text);
		canvas.save();
		canvas.rotate(rotate, p.x, p.y);
		paint.setColor(bgColor);
		canvas.drawRect(p.x - w / 2, p.y - fontSize / 2, p.x + w / 2, p.y + fontSize / 2, paint);
		paint.setColor(fontColor);
		canvas.drawText(text, p.x - w / 2, p.y + fontSize / 3, paint);
		canvas.restore();
	}
}
