/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class LoginDialogClickListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;

	LoginDialogClickListener(final LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
