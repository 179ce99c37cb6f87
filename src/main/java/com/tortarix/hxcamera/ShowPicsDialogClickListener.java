/*
 * Click handler for the login popup's items: it always dismisses the popup first, then maps the
 * clicked view id to one ShowPics action.
 */
package com.tortarix.hxcamera;

import android.view.View;

import com.tortarix.vh.hxcamera.R;

class ShowPicsDialogClickListener implements View.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsDialogClickListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(View v) {
		showPics.loginPopup.dismiss();
		// Each action answers to two ids, the row and its button; an id not listed here only
		// closes the popup.
		switch (v.getId()) {
		case R.id.map:
		case R.id.btn_map:
			// map
			showPics.openMap();
			break;
		case R.id.login:
		case R.id.btn_login:
			// login
			showPics.openAccount();
			break;
		case R.id.auto:
		case R.id.btn_auto:
			showPics.toggleVoiceAuto();
			break;
		case R.id.export:
		case R.id.btn_export:
			showPics.showExportNotice();
			break;
		case R.id.inport:
		case R.id.btn_inport:
			showPics.openImportList();
			break;
		}
	}
}
