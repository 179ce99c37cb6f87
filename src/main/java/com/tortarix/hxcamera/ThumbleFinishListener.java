/*
 * View click handler that closes ThumbleActivity by calling finish on it.
 */
package com.tortarix.hxcamera;

import android.view.View;

class ThumbleFinishListener implements View.OnClickListener {
	final ThumbleActivity thumbleActivity;
	
	ThumbleFinishListener(ThumbleActivity thumbleActivity) {
		this.thumbleActivity = thumbleActivity;
	}
	
	@Override
	public void onClick(View v) {
		thumbleActivity.finish();
	}
}
