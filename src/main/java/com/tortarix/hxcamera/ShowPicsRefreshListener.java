/*
 * Click handler that closes the clicked dialog and then deletes the current item through
 * ShowPics.deleteCurrent.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsRefreshListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsRefreshListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		showPics.deleteCurrent();
	}
}
