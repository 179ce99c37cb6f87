/*
 * Editor action listener that returns false for every action, so the text view falls back to its
 * own default handling.
 */
package com.tortarix.hxcamera;

import android.view.KeyEvent;
import android.widget.TextView;

class FaviNavEditorActionListener implements TextView.OnEditorActionListener {

	final FaviNavActivity activity;

	FaviNavEditorActionListener(final FaviNavActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		return false;
	}

}
