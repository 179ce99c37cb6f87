/*
 * Click handler that closes the dialog, asks the shared navigation settings to save to the
 * external root folder with byte 2, and shows a long toast saying the export succeeded only when
 * that save returns true.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tortarix.navigation.NaviHelper;

class ExportDoneDialogListener implements DialogInterface.OnClickListener {
	final ShowPics showPics;
	
	ExportDoneDialogListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		boolean succeeded = NaviHelper.navSettings.saveToFile(CameraHub.externalRootDir, (byte) 2);
		if (succeeded) {
			Toast.makeText(showPics, "已成功导出！", Toast.LENGTH_LONG).show();
		}
	}
}
