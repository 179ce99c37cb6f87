/*
 * On any click, calls shareLogo on the owning HelpActivity.
 */
package com.tortarix.hxcamera;

import android.view.View;

class HelpClickListener implements View.OnClickListener {

	final HelpActivity activity;

	HelpClickListener(final HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.shareLogo();
	}

}
