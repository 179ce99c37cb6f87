/*
 * Cancel handler for a ShowPics dialog whose onCancel body is empty, so cancelling changes no
 * activity state.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
	final ShowPics showPics;
	
	EmptyCancelListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {}
}
