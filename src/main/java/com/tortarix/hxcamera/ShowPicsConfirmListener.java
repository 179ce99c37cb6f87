package com.tortarix.hxcamera;

import android.content.DialogInterface;

/**
 * deleteAll picks the action: true shares the picture, false opens the name activity.
 */
class ShowPicsConfirmListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	private final boolean deleteAll;
	
	ShowPicsConfirmListener(ShowPics showPics, boolean deleteAll) {
		this.showPics = showPics;
		this.deleteAll = deleteAll;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (deleteAll) {
			showPics.sharePicture();
		} else {
			showPics.openNameActivity(false, true);
		}
	}
}
