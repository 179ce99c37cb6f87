/*
 * Click handler that only dismisses the dialog that received the click, leaving ShowPics state
 * untouched.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsDismissAllListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsDismissAllListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
