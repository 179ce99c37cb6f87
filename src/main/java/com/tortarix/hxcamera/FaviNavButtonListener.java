/*
 * On any click, calls setSearchKeyVisible(true) on the owning FaviNavActivity, whichever view was
 * clicked.
 */
package com.tortarix.hxcamera;

import android.view.View;

class FaviNavButtonListener implements View.OnClickListener {

	final FaviNavActivity activity;

	FaviNavButtonListener(final FaviNavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.setSearchKeyVisible(true);
	}

}
