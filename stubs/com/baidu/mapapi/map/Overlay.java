// Stand-in for the Baidu map SDK's Overlay (base of everything added to a BaiduMap).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class Overlay {
	BaiduMap map;
	int zIndex;
	boolean visible = true;
	Bundle extraInfo;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map.changed();
			map = null;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		changed();
	}

	public boolean isVisible() {
		return visible;
	}

	public int getZIndex() {
		return zIndex;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	final void changed() {
		if (map != null)
			map.changed();
	}

	abstract void draw(Canvas canvas, Projection proj, Paint paint);

	static Path path(Projection proj, List<LatLng> points, boolean close) {
		Path path = new Path();
		for (int i = 0; points != null && i < points.size(); i++) {
			Point p = proj.toScreenLocation(points.get(i));
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		if (close)
			path.close();
		return path;
	}
}
