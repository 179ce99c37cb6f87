/*
 * Click handler for the second image cell of a list row: toggles selection of item row * columns +
 * 1, so row 2 with 4 columns toggles item 9.
 */
package com.tortarix.hxcamera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

class ThumbleClickSecond implements OnClickListener {
	final ThumbleAdapter  adapter;
	private final int position;
	private final ImageView image;
	
	ThumbleClickSecond(ThumbleAdapter  adapter, ImageView image, int position
			) {
		this.adapter = adapter;
		this.image = image;
		this.position = position;
    }

	@Override
    public void onClick( View v ) {
		adapter.toggleSelect(image, position * adapter.columns + 1);
	}

}
