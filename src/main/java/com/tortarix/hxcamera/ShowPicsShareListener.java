/*
 * Click handler that closes the clicked dialog and then calls openWeixinLogin on the owning
 * ShowPics activity.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsShareListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsShareListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		showPics.openWeixinLogin();
	}
}
