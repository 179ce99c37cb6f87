package com.tortarix.hxcamera;

import android.view.View;

import com.tortarix.navigation.NaviHelper;

/**
 * Removes one entry from the adapter after deleting its file from the folder of its page.
 */
class FavNavDeleteClickListener implements View.OnClickListener {

	final FavNavAdapter adapter;
	private final int pageNo, position;

	FavNavDeleteClickListener(final FavNavAdapter adapter, final int pageNo,
			final int position) {
		super();
		this.adapter = adapter;
		this.pageNo = pageNo;
		this.position = position;
	}

	@Override
	public void onClick(final View v) {
		NaviHelper.deleteFile(CameraHub.folderForType(pageNo),
				adapter.items[position]);
		final String[] tmp = adapter.items;
		// Copies every element except the one at position, e.g. removing index 1 of [a,b,c] gives
		// [a,c].
		if (tmp.length > 1) {
			adapter.items = new String[tmp.length - 1];

			int i = 0;
			while (i < position) {
				adapter.items[i] = tmp[i];
				i++;
			}
			i = position;
			while (i < adapter.items.length) {
				adapter.items[i] = tmp[i + 1];
				i++;
			}
		} else {
			// Removing the last entry leaves items null, which getCount reports as 0.
			adapter.items = null;
		}

		adapter.notifyDataSetChanged();
	}

}
