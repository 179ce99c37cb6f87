/*
 * Handler on the given Looper that turns result messages for ShowPics into screen and
 * navigation-data updates. Message 183 only refreshes the title button; every other message
 * carries a Slot whose succeeded flag picks one of two switches. On success, codes 10, 12 and 186
 * set a save status that is written to the guide manager and saved to disk only for the current
 * navigation file, while other codes play voice, report uploads, reset navigation or redraw. On
 * failure, 10, 12 and 186 are dropped, 62 reports the failed upload step, and the rest redraw the
 * current item.
 */
package com.tortarix.hxcamera;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

public class ShowPicsHandler extends Handler {
	final ShowPics showPics;
	
	public ShowPicsHandler(ShowPics showPics, Looper looper) {
		super(looper);
		this.showPics = showPics;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int saveAction = 0; // status passed to the nav data when above zero
		int what = msg.what;
		if (what == 183) {
			showPics.updateTitleButton();
			return;
		}
		// Every message except 183 must carry a Slot in obj.
		Slot slot = (Slot) msg.obj;
		// Successful results set a save status; failed results mostly just redraw.
		boolean succeeded = slot.succeeded;
		if (succeeded) {
			switch (what) {
			case 10:
				saveAction = 4;
				break;
			case 12:
				saveAction = 3;
				break;
			case 16:
				if (showPics.viewMode == 1 && showPics.voiceName != null && CameraHub.autoPlayVoice) { // if no file name, don't try to update
					showPics.playVoice();
				}
				break;
			case 19:
				showPics.playVoice();
				break;
			case 62:
				if (!showPics.cancelled) { // not cancelled by user
					showPics.onUploadStepDone((RecordInfo) slot.first, slot.label, true);
				}
				break;
			case 186:
				saveAction = 5;
				break;
			case 188:
				CameraHub.readKeepDays(true, showPics.picType, showPics.handler);
				break;
			case 200:
				// With more than one guide entry the view starts at poi 1 and resets the sub
				// index; otherwise poi -2 and png -1 are set.
				if (NaviHelper.navSettings.guideManager.count > 1) {
					ShowPics.picPosition.poiIndex = 1;
					showPics.resetSubIndex();
				} else {
					ShowPics.picPosition.poiIndex = -2;
					ShowPics.picPosition.pngIndex = -1;
				}
				showPics.title = NaviHelper.navSettings.startRoadName;
				showPics.viewMode = 1; // exits from navigation view mode
				showPics.setupViews(); // repaint the controls
				showPics.saveNavState(); // save nav state
				showPics.sendBroadcast(new Intent(CameraHub.finishNameAction));
				break;
			default:
				if (showPics.downloadDialog != null) {
					showPics.downloadDialog.dismiss();
					showPics.downloadDialog = null;
				}
				showPics.showCurrentItem();
				showPics.refreshControls();
				break;
			}
			// slot.first is read as a String here, so codes 10, 12 and 186 must carry a file name
			// there; arg1 and arg2 pass straight to updateStatus.
			if (saveAction > 0 && ((String) slot.first).equals(NaviHelper.navSettings.navFileName)) { // save navigation data
				NaviHelper.navSettings.guideManager.updateStatus(msg.arg1, msg.arg2, saveAction);
				NaviHelper.navSettings.saveNamedFile(CameraHub.folderForType(showPics.picType), NaviHelper.navSettings.navFileName);
			}
			return;
		}
		switch (what) {
		case 10:
		case 12:
		case 186:
			return;
		case 62:
			// The failure toast appears only when colIndex is 0, but the failed step is still
			// reported for any column.
			if (slot.colIndex == 0) {
				NaviHelper.showToast("上传失败！", (byte) 95, 1);
			}
			if (!showPics.cancelled) { // not cancelled by user
				showPics.onUploadStepDone((RecordInfo) slot.first, slot.label, false); // failed
			}
			return;
		default:
			break;
		}
		if (showPics.downloadDialog != null) {
			showPics.downloadDialog.dismiss();
			showPics.downloadDialog = null;
		}
		showPics.showCurrentItem();
	}
}
