/*
 * Click handler that closes the clicked dialog before starting the upload through
 * ShowPics.startUpload.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsOptionListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsOptionListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		showPics.startUpload();
	}
}
