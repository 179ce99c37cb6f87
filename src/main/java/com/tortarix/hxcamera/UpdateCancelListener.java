/*
 * Negative button of the update prompt: it only dismisses the dialog, so no download starts and
 * the owner is not used.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class UpdateCancelListener implements OnClickListener {

	final UpdateChecker  owner;

	UpdateCancelListener(UpdateChecker owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
