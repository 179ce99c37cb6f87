/*
 * Click handler for the ShowPics camera popup menu. It always dismisses the popup first, then
 * resolves the clicked view id against viewMode and, in mode 1, against editMode, so one button
 * can mean different actions. Mode 2 offers leaving navigation and renaming; in mode 0, and for
 * unlisted ids, closing the popup is the only effect.
 */
package com.tortarix.hxcamera;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tortarix.navigation.NavType;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

class ShowPicsMenuClickListener implements View.OnClickListener {
	final ShowPics showPics;
	
	ShowPicsMenuClickListener(ShowPics showPics) {
		this.showPics = showPics;
	}
	
	@Override
	public void onClick(View v) {
		showPics.cameraPopup.dismiss();
		int viewId = v.getId();
		switch (showPics.viewMode) {
		case 1: // normal display mode
			if (showPics.editMode) { // edit mode
				switch (viewId) {
				case R.id.share:
				case R.id.btn_share:
					// In edit mode the share button asks to delete instead of opening the WeChat
					// login.
					showPics.confirmDelete();
					break;
				case R.id.edit:
				case R.id.btn_edit:
					showPics.editMode = false; // exit edit mode
					showPics.refreshControls(); // refresh controls
					break;
				case R.id.open:
				case R.id.btn_open:
					// In every mode the open button calls promptShare(true) and the new button
					// promptShare(false).
					showPics.promptShare(true);
					break;
				case R.id.vnew:
				case R.id.btn_new:
					showPics.promptShare(false);
					break;
				case R.id.vhelp:
				case R.id.btn_help:
					showPics.openHelp();
					break;
				case R.id.friends:
				case R.id.btn_friends:
					// The launcher icon bitmap is used as the share thumbnail; the same WeChat
					// share call appears in all three menus.
					Bitmap icon = ((BitmapDrawable) showPics
							.getResources().getDrawable(
									R.drawable.ic_launcher)).getBitmap();
					CameraHub.shareWebpageToWeChat(showPics.wxApi,
							CameraHub.promptMessage, icon, false,
							CameraHub.helpUrl, true);
					break;
				}
			} else { // normal mode
				switch (viewId) {
				case R.id.share:
				case R.id.btn_share:
					showPics.openWeixinLogin();
					break;
				case R.id.upload:
				case R.id.btn_upload:
					showPics.uploadOrLogin();
					break;
				case R.id.edit:
				case R.id.btn_edit:
					showPics.editMode = true; // enter edit mode
					showPics.refreshControls(); // refresh controls
					break;
				case R.id.change:
				case R.id.btn_change:
					// Location tracking is started only when no navigation type is set:
					// hasLocationFix is cleared, walker mode is chosen, then GPS and network
					// location start.
					if (NaviHelper.navType == NavType.NAVTYPENon) {
						CameraHub.hasLocationFix = false;
						NaviHelper.navType = NavType.NAVTYPEWalker;
						CameraHub.startGpsTracking(true);
						CameraHub.startNetworkLocation();
					}
					// viewMode 2 is set and setupViews rebuilds the controls whether or not
					// tracking was already running.
					showPics.viewMode = 2;
					showPics.setupViews();
					break;
				case R.id.open:
				case R.id.btn_open:
					showPics.promptShare(true);
					break;
				case R.id.vnew:
				case R.id.btn_new:
					showPics.promptShare(false);
					break;
				case R.id.vhelp:
				case R.id.btn_help:
					showPics.openHelp();
					break;
				case R.id.friends:
				case R.id.btn_friends:
					Bitmap icon = ((BitmapDrawable) showPics
							.getResources().getDrawable(
									R.drawable.ic_launcher)).getBitmap();
					CameraHub.shareWebpageToWeChat(showPics.wxApi,
							CameraHub.promptMessage, icon, false,
							CameraHub.helpUrl, true);
					break;
				}
			}
			break;
		case 2: // navigation mode
			switch (viewId) {
			case R.id.change:
			case R.id.btn_change:
				// In mode 2 the change button leaves navigation through leaveNavMode instead of
				// entering it.
				showPics.leaveNavMode();
				break;
			case R.id.open:
			case R.id.btn_open:
				showPics.promptShare(true);
				break;
			case R.id.vnew:
			case R.id.btn_new:
				showPics.promptShare(false);
				break;
			case R.id.vrename:
			case R.id.btn_rename:
				// Rename is offered only in mode 2; it opens the name activity with both flags
				// true.
				showPics.openNameActivity(true, true);
				break;
			case R.id.vhelp:
			case R.id.btn_help:
				showPics.openHelp();
				break;
			case R.id.friends:
			case R.id.btn_friends:
				Bitmap icon = ((BitmapDrawable) showPics
						.getResources().getDrawable(
								R.drawable.ic_launcher)).getBitmap();
				CameraHub.shareWebpageToWeChat(showPics.wxApi,
						CameraHub.promptMessage, icon, false,
						CameraHub.helpUrl, true);
				break;
			}
			break;
		case 0:
			break;
		}
	}
}
