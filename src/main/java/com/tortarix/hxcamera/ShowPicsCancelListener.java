/*
 * Click handler that sets the activity's cancelled flag before closing its upload dialog;
 * ShowPicsHandler reads that flag and then stops passing upload results to onUploadStepDone.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsCancelListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsCancelListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		showPics.cancelled = true;
		showPics.uploadDialog.dismiss();
	}
}
