/*
 * Click handler that closes the clicked dialog and then calls confirmUpload on the owning ShowPics
 * activity.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsDeleteListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsDeleteListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		showPics.confirmUpload();
	}
}
