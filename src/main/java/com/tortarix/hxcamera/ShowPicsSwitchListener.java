/*
 * Click handler that closes the clicked dialog and then calls takePhoto on the owning ShowPics
 * activity.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsSwitchListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsSwitchListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		showPics.takePhoto();
	}
}
