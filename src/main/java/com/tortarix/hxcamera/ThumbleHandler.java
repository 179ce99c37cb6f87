/*
 * Handler for ThumbleActivity results. Codes 61 and 62 report an upload step: when it counts as
 * done, the step is marked uploaded in the navigation settings and the navigation file is saved.
 * If a loading dialog is still open, handleMenuAction then runs with action 3 for 61 or 2 for 62.
 * Any other code rebuilds the grouped list and restores the scroll row.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

public class ThumbleHandler extends Handler {
	final ThumbleActivity thumbleActivity;
	
	public ThumbleHandler(ThumbleActivity thumbleActivity, Looper looper) {
		super(looper);
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Slot slot = (Slot) msg.obj;
		boolean done = false;
		int menuAction;
		switch (msg.what) {
		case 61:
			menuAction = 3;
			break;
		case 62:
			menuAction = 2;
			break;
		default:
			menuAction = 1;
			break;
		}
		switch (msg.what) {
		case 61:
		case 62:
			done = slot.succeeded;
			// A result that has not succeeded still counts when colIndex is 1.
			if (!done) done = (slot.colIndex == 1);
			if (done) {
				RecordInfo info = (RecordInfo) slot.first;
				NaviHelper.navSettings.markStepUploaded(true, info.name, info.poiIndex, info.pngIndex, info.index);
				NaviHelper.navSettings.saveNamedFile(CameraHub.folderForType(thumbleActivity.folderType), NaviHelper.navSettings.navFileName);
				if (thumbleActivity.loadingDialog != null) thumbleActivity
						.handleMenuAction(menuAction);
			}
			break;
		default:
			// repaint the basic list view
			thumbleActivity.buildGroupedItems();
			thumbleActivity.adapter.setItems(thumbleActivity.items);
			thumbleActivity.adapter.notifyDataSetChanged();
			// The list returns to scrollRow after notifyDataSetChanged, so a refresh keeps the
			// user's position.
			thumbleActivity.listView.setSelection(thumbleActivity.scrollRow);
			break;
		}
	}
}
