/*
 * Caches a row's name TextView; each instance is stored as its row view's tag.
 */
package com.tortarix.hxcamera;

import android.widget.TextView;

class FavNavViewHolder {

	final FavNavAdapter adapter;
	TextView nameView;

	FavNavViewHolder(final FavNavAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
