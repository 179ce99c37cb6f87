/*
 * Turns marker drags into route edits and voice-guidance gestures. On page 1, releasing a marker
 * titled "r:<segment>:<point>" or "p1:<stop>" moves that route point or guide stop of the first
 * active Baby to the drop position. On pages 2 and 3, dragging dragMarker draws a red line from
 * startPoint to endPoint. Holding and releasing micMarker records a wav file and then asks what to
 * do with it. onMarkerDragStart must run first, since it sets startPoint, recordStartTime and
 * wavName, which the other callbacks read.
 */
package com.tortarix.hxcamera;

import android.app.AlertDialog;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap.OnMarkerDragListener;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.navigation.NaviHelper;

import java.util.ArrayList;
import java.util.List;

class BDMarkerDragListener implements OnMarkerDragListener {

	final BDMapActivity activity;

	BDMarkerDragListener(BDMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		if (activity.pageType == 1) {
			String title;
			if ((title = marker.getTitle()) != null && title.startsWith("r:")) {
				final String[] parts = NaviHelper.splitString(title, ":");
				if (parts != null && parts.length > 2) {
					final int idx = Integer.parseInt(parts[1]);
					final int pt = Integer.parseInt(parts[2]);
				}
			}
		} else if (activity.pageType == 2 || activity.pageType == 3) {
			// endPoint is replaced on every move event, so once the drag stops it holds the last
			// reported position.
			if (marker == activity.dragMarker) {
				final LatLng finalPos = marker.getPosition();
				activity.endPoint = new LatLng(finalPos.latitude, finalPos.longitude);

				List<LatLng> list = new ArrayList<LatLng>();
				list.add(activity.startPoint);
				list.add(activity.endPoint);

				// The polyline is created once, red, 4 wide, at zIndex 6. Later moves reuse it
				// through setPoints instead of adding another overlay.
				if (activity.polyline == null) {
					final PolylineOptions polylineOptions = new PolylineOptions().width(4).color(Color.RED).points(list)
							.zIndex(6);
					activity.polyline = (Polyline) activity.map.addOverlay(polylineOptions);
				} else {
					activity.polyline.setVisible(true);
					activity.polyline.setPoints(list);
				}
			}
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		if (activity.pageType == 1) {
			final String title = marker.getTitle();
			// The drop position goes through CameraHub.correctToMapCoord before it is stored for
			// "r:" markers, and likewise in the "p1:" branch.
			final LatLng dropPos = CameraHub.correctToMapCoord(marker.getPosition());
			if (title != null) {
				// Title parts must be decimal integers, because Integer.parseInt throws on
				// anything else. For example, "r:2:5" moves point 5 of segment 2.
				if (title.startsWith("r:")) {
					final String[] parts = NaviHelper.splitString(title, ":");
					if (parts != null && parts.length > 2) {
						final int idx = Integer.parseInt(parts[1]);
						final int pt = Integer.parseInt(parts[2]);
						// Only the first active Baby in babyList is edited; the break stops at it.
						for (int i = 0; i < CameraHub.babyList.size(); ++i) {
							final Baby baby = CameraHub.babyList.get(i);
							if (baby.active) {
								// Coordinates are stored as degrees * 100000, latitude negated
								baby.history.segments[idx].movePoint((short) pt, (int) (100000.0 * dropPos.longitude),
										-(int) (100000.0 * dropPos.latitude));
								break;
							}
						}
					}
				} else if (title.startsWith("p1:")) {
					final String[] parts = NaviHelper.splitString(title, ":");
					if (parts != null && parts.length > 1) {
						final int idx = Integer.parseInt(parts[1]);
						final LatLng stopPos = CameraHub.correctToMapCoord(marker.getPosition());
						for (int i = 0; i < CameraHub.babyList.size(); ++i) {
							final Baby baby = CameraHub.babyList.get(i);
							if (baby.active) {
								baby.history.guideManager.setItemPosition((short) idx, (int) (stopPos.longitude * 100000.0),
										-(int) (stopPos.latitude * 100000.0));
								// The dragged marker is removed and the stop is redrawn through
								// draw from the position just stored.
								marker.remove();
								baby.history.guideManager.stops[idx].draw(activity, activity.map, NaviHelper.labelEntry,
										activity.mapBounds, NaviHelper.naviDir, idx, activity.handler, false,
										activity.needsRefresh, (short) 0, activity.scaleX, activity.scaleY);
								break;
							}
						}
					}
				}
			}
		} else if (activity.pageType == 2 || activity.pageType == 3) {
			if (marker == activity.dragMarker) {
				activity.resetMarkers(false);
			} else if (marker == activity.micMarker) {
				activity.time.setToNow();
				// The warning dialog appears only on page 2 while SharedState.agreed is false, and
				// its button just calls resetMarkers.
				if ((activity.pageType == 2 && !SharedState.agreed)
						&& activity.pageType != 3) {
					new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage("对方还没有同意，不能给对方指路。")
							.setPositiveButton("确定", new ConfirmDialogClickListener(this))
							.create().show();
				} else if (activity.time.toMillis(false) - activity.recordStartTime >= 1000) {
					// Reached when the hold lasted at least 1000 ms. Page 3 shows a different
					// positive label, but both labels lead to SendDialogClickListener.
					final String positiveLabel = (activity.pageType == 3) ? "不重录" : "发送";
					new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage("需要重录吗？")
							.setPositiveButton(positiveLabel, new SendDialogClickListener(this))
							.setNegativeButton("重录", new RerecordDialogClickListener(this))
							.create().show();
				} else {
					// Shorter holds discard the file and reset the markers. For example,
					// recordStartTime 5000 and a release at 5800 give 800 ms.
					NaviHelper.showToast("录音时间太短！", (byte) 120, 1);
					NaviHelper.deleteFile(NaviHelper.wavDir, activity.wavName);
					activity.resetMarkers(false);
				}
			}
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		if (activity.pageType == 1) {
			String title;
			if ((title = marker.getTitle()) != null && title.startsWith("r:")) {
				final String[] parts = NaviHelper.splitString(title, ":");
				if (parts != null && parts.length > 2) {
					final int idx = Integer.parseInt(parts[1]);
					final int pt = Integer.parseInt(parts[2]);
				}
			}
		} else if (activity.pageType == 2 || activity.pageType == 3) {
			if (marker == activity.dragMarker) {
				if (activity.polyline != null) {
					activity.polyline.setVisible(false);
				}
				// The marker's screen point is moved down by anchorOffset pixels and converted
				// back to a map position. A marker at (200, 300) with anchorOffset 40 gives a
				// start point under (200, 340), and the marker jumps there with the active icon.
				final LatLng markerPos = marker.getPosition();
				final Projection proj = activity.map.getProjection();
				activity.screenPoint = proj.toScreenLocation(markerPos);
				// Shift the start point down by the icon's anchor offset
				activity.screenPoint.y += activity.anchorOffset;
				final LatLng startPos = proj.fromScreenLocation(activity.screenPoint);
				activity.startPoint = new LatLng(startPos.latitude, startPos.longitude);
				marker.setIcon(activity.dragActiveIcon);
				marker.setPosition(startPos);
			} else if (marker == activity.micMarker) {
				// recordStartTime is taken in milliseconds here and compared with the release time
				// in onMarkerDragEnd.
				marker.setIcon(activity.micIdleIcon);
				activity.time.setToNow();
				activity.recordStartTime = activity.time.toMillis(false);
				// Holding the mic marker starts recording; the file name comes from useWav and
				// the start time.
				activity.wavName = CameraHub.buildRecordName(activity.useWav, activity.time);
				BDMapActivity.recorder = CameraHub.startRecording(activity.useWav, activity.wavName);
			}
		}
	}
}
