/*
 * Click handler that dismisses the activity's loadingDialog rather than the clicked one, then
 * clears the field so ThumbleHandler stops calling handleMenuAction.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ThumbleDialogDismissListener implements DialogInterface.OnClickListener {
	final ThumbleActivity thumbleActivity;
	
	ThumbleDialogDismissListener(ThumbleActivity thumbleActivity) {
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		thumbleActivity.loadingDialog.dismiss();
		thumbleActivity.loadingDialog = null;
	}
}
