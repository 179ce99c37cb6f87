/*
 * Dispatches messages posted to the map screen's looper to BDMapActivity and CameraHub, choosing
 * the branch by msg.what. Each message carries a Slot in msg.obj. Codes without a branch are
 * ignored. The cast to Slot runs before the switch for every message, so senders must put a Slot
 * or null in obj.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

import java.io.File;

public class ActivityMessageHandler extends Handler {
	final BDMapActivity activity;

	public ActivityMessageHandler(final BDMapActivity activity, final Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Slot slot = (Slot) msg.obj;
		switch (msg.what) {
			case -1:
				NaviHelper.showToast((String) slot.second, (byte) 95, 1);
				break;
			case 16:
				NaviHelper.onKeypointClick(slot.depth, 0, activity, activity.dirType, activity.handler, true);
				break;
			// Code 10 clears uploadPending. On success the overlays are cleared and rebuilt.
			// Otherwise the image named by slot.first is requested again, and uploadPending holds
			// what downloadAsync returned.
			case 10:
				CameraHub.uploadPending = false;
				if (slot.succeeded) {
					activity.clearOverlays();
					activity.refreshAll();
				} else {
					final String dir = NaviHelper.naviDir;
					if (dir != null) {
						// The first character of slot.first is dropped to get the file name, so
						// "/a.png" becomes "a.png" inside the images folder.
						final String fname = ((String) slot.first).substring(1);
						File file = new File(dir + "/images", fname);
						if (file != null) {
							CameraHub.uploadPending = NaviHelper.downloadAsync(null, CameraHub.appPngFolder, fname,
									activity.handler, 1, file, 0, slot.depth, 10,
									true, null, 0, null);
						}
					}
				}
				break;
			case 52:
				if (slot.succeeded) {
					activity.refreshItemAt(slot.depth);
				}
				break;
			// arg1 carries the record id and arg2 the serial. On page 2 the marker is redrawn only
			// when both match the current target.
			case 51:
				if (activity.pageType == 1) {
					activity.refreshOverlay(CameraHub.babyList, (short) msg.arg1, msg.arg2);
				} else if (activity.pageType == 2) {
					if (activity.target != null && activity.target.recordId == (short) msg.arg1
							&& activity.target.serial == msg.arg2) {
						activity.updateMarker(activity.target, 0);
					}
				}
				break;
			case 53:
				// msg.arg1 is range-checked before it indexes guideManager.stops. refreshAll runs
				// either way.
				if (msg.arg1 >= 0 && msg.arg1 < NaviHelper.navSettings.guideManager.count) {
					BDMapActivity.selectedStop.poiIndex = (short) msg.arg1;
					BDMapActivity.selectedStop.pngIndex = (short) msg.arg2;
					activity.animateToPoint(NaviHelper.navSettings.guideManager.stops[msg.arg1].position.y,
							NaviHelper.navSettings.guideManager.stops[msg.arg1].position.x);
				}
				activity.refreshAll();
				break;
			// Start and end points are passed as degrees times 100000 with latitude negated, and
			// arg1 is passed on cut to a byte.
			case 63:
				CameraHub.createNavItem(activity, (byte) 1, activity.pageType == 2, 2,
						(byte) 0, activity.useWav, BDMapActivity.recorder,
						(int) (100000.0 * activity.startPoint.longitude), -(int) (100000.0 * activity.startPoint.latitude),
						(int) (100000.0 * activity.endPoint.longitude), -(int) (100000.0 * activity.endPoint.latitude),
						(byte) msg.arg1, activity.wavName, activity.handler, null);
				break;
			case 186:
				if (activity.pageType == 2) {
					CameraHub.handleUploadResult(activity.routeList, (String) slot.second,
							(short) slot.colIndex, slot.label, (byte[]) slot.first);
				}
				break;
			default:
				break;
		}
	}
}
