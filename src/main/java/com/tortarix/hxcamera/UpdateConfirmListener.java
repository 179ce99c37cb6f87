/*
 * Positive button of the update prompt: closes it and opens the progress dialog, which starts the
 * APK download thread.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class UpdateConfirmListener implements OnClickListener {

	final UpdateChecker  owner;

	UpdateConfirmListener(UpdateChecker owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 删除对话框界面
        dialog.dismiss();
        owner.showProgressDialog();
	}

}
