/*
 * View click handler that opens the ThumbleActivity share menu through showShareMenu.
 */
package com.tortarix.hxcamera;

import android.view.View;

class ThumbleRefreshListener implements View.OnClickListener {
	final ThumbleActivity thumbleActivity;
	
	ThumbleRefreshListener(ThumbleActivity thumbleActivity) {
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void onClick(View v) {
		thumbleActivity.showShareMenu();
	}
}
