/*
 * Created by FavNavAdapter.getView for each bound row, with the row's position and nav type fixed
 * when the row is bound.
 */
package com.tortarix.hxcamera;

import android.view.View;

import com.tortarix.navigation.NaviHelper;

/**
 * Removes one entry from the adapter after deleting its file from the folder of its nav type.
 */
class FavNavDeleteClickListener implements View.OnClickListener {

	final FavNavAdapter adapter;
	private final int navType, position;

	FavNavDeleteClickListener(final FavNavAdapter adapter, final int navType,
			final int position) {
		super();
		this.adapter = adapter;
		this.navType = navType;
		this.position = position;
	}

	@Override
	public void onClick(final View v) {
		NaviHelper.deleteFile(CameraHub.folderForType(navType),
				adapter.items[position]);
		// Entries before position are copied as they are and later ones move down one slot, so
		// removing position 1 of [a, b, c] gives [a, c].
		final String[] oldItems = adapter.items;
		if (oldItems.length > 1) {
			adapter.items = new String[oldItems.length - 1];

			int i = 0;
			while (i < position) {
				adapter.items[i] = oldItems[i];
				i++;
			}
			i = position;
			while (i < adapter.items.length) {
				adapter.items[i] = oldItems[i + 1];
				i++;
			}
		} else {
			// Removing the only entry sets items to null, which getCount reports as zero rows.
			adapter.items = null;
		}

		adapter.notifyDataSetChanged();
	}

}
