/*
 * Builds list rows from an array of item strings, recycling a row view and its holder when one is
 * given and showing the first token of each string as the row name. setData swaps in a new array
 * and display settings but does not notify, so callers must notify afterwards. In mode 110 each
 * row gets an icon chosen by whether its string contains a '|' token. In every other mode a delete
 * button, visible only when deletable, gets a listener that removes that entry from items.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

public class FavNavAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Package-visible so the delete listener can replace the array in place; null counts as zero
	 * rows.
	 */
	String[] items = null;
	private byte mode = 1;
	private boolean deletable = false;
	private int navType = 1;
	/**
	 * Holder of the row bound most recently; it only has meaning during a single getView call.
	 */
	private FavNavViewHolder currentHolder;
	boolean pipeSeparated = false;

	public FavNavAdapter(final Activity activity) {
		this.activity = activity;
	}

	public void setDeletable(final boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * isSearchResult makes names split on '|' instead of '.', and nothing is redrawn until the
	 * caller notifies the adapter.
	 */
	public void setData(final String[] data, final byte mode, final int navType,
			final boolean isSearchResult) {
		this.mode = mode;
		items = data;
		this.navType = navType;
		pipeSeparated = isSearchResult;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.length;
	}

	@Override
	public Object getItem(final int position) {
		return items[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView != null) {
			currentHolder = (FavNavViewHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.favinavitem, null);

			currentHolder = new FavNavViewHolder(this);
			currentHolder.nameView = (TextView) convertView
					.findViewById(R.id.favnavitem_name);

			convertView.setTag(currentHolder);

		}

		final ImageView deleteButton = (ImageView) convertView
				.findViewById(R.id.btn_del);
		String[] tokens;
		if (mode == 110) {

			final ImageView dirIcon = (ImageView) convertView
					.findViewById(R.id.dir);
			dirIcon.setVisibility(View.VISIBLE);

			tokens = NaviHelper.splitString(items[position], "|");
			// A string with no '|' gets the hxc icon and its name is cut at the first '.'; a
			// string with '|' gets the dir icon and shows the text before the '|'.
			if ((tokens != null) && (tokens.length < 2)) {
				dirIcon.setBackgroundResource(R.drawable.hxc);
				tokens = NaviHelper.splitString(tokens[0], ".");
			} else {
				dirIcon.setBackgroundResource(R.drawable.dir);
			}

			if (tokens != null) {
				currentHolder.nameView.setText(tokens[0]);
			}
		} else {

			if (deletable) {
				deleteButton.setVisibility(View.VISIBLE);
				// In mode 100 the same button shows the upload image but still has the delete
				// listener.
				if (mode == 100) {
					deleteButton.setBackgroundResource(R.drawable.upload);
				}
			} else {
				deleteButton.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind, so a recycled view never keeps the
			// position of the row it showed before.
			deleteButton.setOnClickListener(new FavNavDeleteClickListener(this,
					navType, position));

			if (pipeSeparated) {
				tokens = NaviHelper.splitString(items[position], "|");
			} else {
				tokens = NaviHelper.splitString(items[position], ".");
			}

			if (tokens != null) {
				currentHolder.nameView.setText(tokens[0]);
			}

		}
		return convertView;
	}

}
