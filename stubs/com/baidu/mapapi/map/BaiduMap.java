// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, map status and listeners for a MapView.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	InfoWindow infoWindow;
	MyLocationData locationData;
	OnMapStatusChangeListener statusListener;
	OnMapClickListener clickListener;
	OnMapTouchListener touchListener;
	OnMapLongClickListener longClickListener;
	OnMapDoubleClickListener doubleClickListener;
	OnMarkerDragListener dragListener;
	OnMapLoadedCallback loadedCallback;
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		o.zIndex = options.zIndex;
		o.map = this;
		overlays.add(o);
		changed();
		return o;
	}

	public final void clear() {
		for (int i = 0; i < overlays.size(); i++)
			overlays.get(i).map = null;
		overlays.clear();
		infoWindow = null;
		changed();
	}

	public final MapStatus getMapStatus() {
		return status;
	}

	public final Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public final void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		changed();
	}

	public final void hideInfoWindow() {
		infoWindow = null;
		changed();
	}

	// no animation: the status is set at once
	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	// the status change listener is told afterwards on the UI thread, as the SDK does
	public final void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
		changed();
		view.post(new Runnable() {
			public void run() {
				statusChanged(0);
				statusChanged(1);
				statusChanged(2);
			}
		});
	}

	public final void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public final void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public final void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		doubleClickListener = listener;
	}

	public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	final void changed() {
		view.postInvalidate();
	}

	// 0 start, 1 change, 2 finish
	final void statusChanged(int step) {
		OnMapStatusChangeListener l = statusListener;
		if (l == null)
			return;
		if (step == 0)
			l.onMapStatusChangeStart(status);
		else if (step == 1)
			l.onMapStatusChange(status);
		else
			l.onMapStatusChangeFinish(status);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
