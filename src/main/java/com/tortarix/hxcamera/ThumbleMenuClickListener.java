/*
 * Click handler for the ThumbleActivity share popup: after closing the popup it maps share, upload
 * and help to handleMenuAction 1, 2 and 3, and the friends item shares the help page to WeChat
 * with the launcher icon.
 */
package com.tortarix.hxcamera;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tortarix.vh.hxcamera.R;

class ThumbleMenuClickListener implements View.OnClickListener {
	final ThumbleActivity thumbleActivity;
	
	ThumbleMenuClickListener(ThumbleActivity thumbleActivity) {
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void onClick(View v) {
		thumbleActivity.sharePopup.dismiss();
		int viewId = v.getId();
		// Each entry answers to two ids, the row and its button; other ids only close the popup.
		switch (viewId) {
		case R.id.share:
		case R.id.btn_share:
			thumbleActivity.handleMenuAction(1);
			break;
		case R.id.upload:
		case R.id.btn_upload:
			// upload
			thumbleActivity.handleMenuAction(2);
			break;
		case R.id.vhelp:
		case R.id.btn_help:
			thumbleActivity.handleMenuAction(3);
			break;
		case R.id.friends:
		case R.id.btn_friends:
			Bitmap icon = ((BitmapDrawable) thumbleActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			CameraHub.shareWebpageToWeChat(thumbleActivity.wxApi, CameraHub.promptMessage, icon, false, CameraHub.helpUrl, true);
			break;
		}
	}
	
}
