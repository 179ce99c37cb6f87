/*
 * Click handler that closes the clicked dialog and then opens the account screen through
 * ShowPics.openAccount.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ShowPicsLoginListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsLoginListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		showPics.openAccount();
	}
}
