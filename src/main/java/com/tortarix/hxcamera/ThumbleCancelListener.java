/*
 * Click handler for ThumbleActivity dialogs that dismisses the clicked dialog and changes no
 * activity state.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ThumbleCancelListener implements DialogInterface.OnClickListener {
	final ThumbleActivity thumbleActivity;
	
	ThumbleCancelListener(ThumbleActivity thumbleActivity) {
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
