// Stand-in for the Baidu map SDK's MapView: no tiles, no network; draws the overlays on a plain background.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Screen points map linearly to LatLng around the status centre (see Projection). onMapLoaded comes
 * once the view has a size. A tap on a marker is a marker click, elsewhere a map click (a quick
 * second tap a double click, zooming in); a long press on a draggable marker starts a drag, elsewhere
 * it is a map long click; moving the finger pans the map.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint();
	private boolean loaded, dragging, panning, longPressed;
	private float downX, downY, lastX, lastY;
	private long lastTap;
	private Marker hit;
	private final Runnable longPress = new Runnable() {
		public void run() {
			onLongPress();
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFF2EFE9);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These are empty in this stub, whereas the SDK's MapView resumes, pauses and frees its map
	 * engine in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			post(new Runnable() {
				public void run() {
					if (map.loadedCallback != null)
						map.loadedCallback.onMapLoaded();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection proj = map.getProjection();
		// shapes first, markers on top
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < map.overlays.size(); i++) {
				Overlay o = map.overlays.get(i);
				if (o.visible && (o instanceof Marker) == (pass == 1)) {
					paint.reset();
					paint.setAntiAlias(true);
					o.draw(canvas, proj, paint);
				}
			}
		}
		InfoWindow w = map.infoWindow;
		Rect r = w == null ? null : w.bounds(proj);
		if (r != null)
			canvas.drawBitmap(w.icon.bitmap, r.left, r.top, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (map.touchListener != null)
			map.touchListener.onTouch(ev);
		Projection proj = map.getProjection();
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = panning = longPressed = false;
			hit = markerAt(proj, (int) x, (int) y);
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				Point p = proj.toScreenLocation(hit.position);
				hit.setPosition(proj.fromScreen(p.x + x - lastX, p.y + y - lastY));
				if (map.dragListener != null)
					map.dragListener.onMarkerDrag(hit);
			} else if (!longPressed && (panning
					|| Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
				removeCallbacks(longPress);
				if (!panning) {
					panning = true;
					map.statusChanged(0);
				}
				map.status = new MapStatus(proj.fromScreen(getWidth() / 2.0 - (x - lastX), getHeight() / 2.0 - (y - lastY)), map.status.zoom);
				invalidate();
				map.statusChanged(1);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (dragging) {
				if (map.dragListener != null)
					map.dragListener.onMarkerDragEnd(hit);
			} else if (panning) {
				map.statusChanged(2);
			} else if (!longPressed) {
				tap(proj, x, y, ev.getEventTime());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			break;
		}
		return true;
	}

	private Marker markerAt(Projection proj, int x, int y) {
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			Overlay o = map.overlays.get(i);
			if (o.visible && o instanceof Marker) {
				Rect r = ((Marker) o).bounds(proj);
				if (r != null && r.contains(x, y))
					return (Marker) o;
			}
		}
		return null;
	}

	private void tap(Projection proj, float x, float y, long time) {
		InfoWindow w = map.infoWindow;
		Rect r = w == null ? null : w.bounds(proj);
		LatLng ll = proj.fromScreen(x, y);
		if (r != null && r.contains((int) x, (int) y)) {
			if (w.listener != null)
				w.listener.onInfoWindowClick();
		} else if (hit != null && hit.map == map) {
			if (map.markerClickListener != null)
				map.markerClickListener.onMarkerClick(hit);
		} else if (time - lastTap < ViewConfiguration.getDoubleTapTimeout()) {
			if (map.doubleClickListener != null)
				map.doubleClickListener.onMapDoubleClick(ll);
			map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, map.status.zoom + 1));
		} else if (map.clickListener != null) {
			map.clickListener.onMapClick(ll);
		}
		lastTap = time;
	}

	private void onLongPress() {
		longPressed = true;
		if (hit != null && hit.draggable && hit.map == map) {
			dragging = true;
			if (map.dragListener != null)
				map.dragListener.onMarkerDragStart(hit);
		} else if (map.longClickListener != null) {
			map.longClickListener.onMapLongClick(map.getProjection().fromScreen(downX, downY));
		}
	}
}
