/*
 * Refilters the favorites list after each edit of the search box and hands the result to the
 * adapter with a change notice.
 */
package com.tortarix.hxcamera;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tortarix.vh.hxcamera.R;

class FaviNavSearchTextWatcher implements TextWatcher {

	final FaviNavActivity activity;

	FaviNavSearchTextWatcher(final FaviNavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// The key is read back from ed_search rather than from the edited text s.
		final EditText searchEdit = (EditText) activity.findViewById(R.id.ed_search);
		final String key = searchEdit.getText().toString();
		// Non-empty text shows filterItems' result, and empty text restores the full allItems
		// array.
		if (key.length() > 0) {
			activity.visibleItems = activity
					.filterItems(key);
		} else {
			activity.visibleItems = activity.allItems;
		}

		// While listAdapter is still null, only visibleItems changes.
		if (activity.listAdapter != null) {
			activity.listAdapter.setData(activity.visibleItems, activity.mode,
					activity.navType, activity.webSearch);
			activity.listAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {

	}

}
