/*
 * Long-click handler for the fourth image cell of a row: opens item row * columns + 3 through
 * openItem and returns false, leaving the long press unconsumed so that a click can still follow.
 */
package com.tortarix.hxcamera;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;

class ThumbleLongClickFourth implements OnLongClickListener {
	final ThumbleAdapter  adapter;
	private final int position;
	private final ImageView image;
	ThumbleLongClickFourth(ThumbleAdapter  adapter, ImageView image, int position) {
		this.adapter = adapter;
		this.image = image;
		this.position = position;
    }

	@Override
    public boolean onLongClick( View v ) {
		adapter.openItem(image, position * adapter.columns + 3);
	    return false;
	}

}
