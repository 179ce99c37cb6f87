package com.tortarix.hxcamera;

import android.content.DialogInterface;

/**
 * openExisting picks the action: true opens the album list, false opens the name activity.
 */
class ShowPicsConfirmListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	private final boolean openExisting;
	
	ShowPicsConfirmListener(ShowPics showPics, boolean openExisting) {
		this.showPics = showPics;
		this.openExisting = openExisting;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (openExisting) {
			showPics.openAlbumList();
		} else {
			showPics.openNameActivity(false, true);
		}
	}
}
