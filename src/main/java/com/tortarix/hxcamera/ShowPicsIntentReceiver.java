/*
 * Broadcast receiver for ShowPics: a set-name broadcast imports or opens the named file, and a
 * position broadcast moves the shared picture indexes and redraws the current item.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShowPicsIntentReceiver extends BroadcastReceiver {
	final ShowPics showPics;
	
	ShowPicsIntentReceiver(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String stringName = intent.getAction();
		// Actions are compared ignoring case; the route action branch takes no step.
		if (stringName.equalsIgnoreCase(CameraHub.routeAction)) {
			
		} else if (stringName.equalsIgnoreCase(CameraHub.setNameAction)) {
			String fileName = intent.getStringExtra(CameraHub.nameKey);
			if (fileName != null) {
				// The ".hxc" check ignores case; the file is opened under its own name.
				stringName = fileName.toLowerCase();
				if (stringName.contains(".hxc")) showPics.importHxcFile(fileName);
				else showPics.openNewFile(fileName);
			}
		} else if (stringName.equalsIgnoreCase(CameraHub.pngPosPngIndexKey)) {
			// Missing extras default to -1, and both ints are narrowed to short before being
			// stored.
			ShowPics.picPosition.poiIndex = (short) intent
					.getIntExtra(CameraHub.poiIndexKey, -1);
			ShowPics.picPosition.pngIndex = (short) intent.getIntExtra(
					CameraHub.pngPosPngIndexKey, -1);
			showPics.showCurrentItem();
		}
	}
}
