/*
 * Click handler for the fourth image cell of a list row: toggles selection of item row * columns +
 * 3, so row 2 with 4 columns toggles item 11.
 */
package com.tortarix.hxcamera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

class ThumbleClickFourth implements OnClickListener {
	final ThumbleAdapter  adapter;
	private final int position;
	private final ImageView image;
	
	ThumbleClickFourth(ThumbleAdapter  adapter, ImageView image, int position
			) {
		this.adapter = adapter;
		this.image = image;
		this.position = position;
    }

	@Override
    public void onClick( View v ) {
		adapter.toggleSelect(image, position * adapter.columns + 3);
	}

}
