/*
 * Click listener that finishes the owning HelpActivity, whichever view was clicked.
 */
package com.tortarix.hxcamera;

import android.view.View;

class HelpCloseClickListener implements View.OnClickListener {

	final HelpActivity activity;

	HelpCloseClickListener(final HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}

}
