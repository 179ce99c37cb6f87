/*
 * Handles messages for HelpActivity on the given looper; code 20 carries a Slot whose succeeded
 * flag controls the reload.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.Slot;

public class HelpHandler extends Handler {

	final HelpActivity activity;

	public HelpHandler(final HelpActivity activity, final Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		final Slot slot = (Slot) msg.obj;

		switch (msg.what) {
		case 20:
			// The site list is reloaded only when the slot is marked succeeded.
			if (slot.succeeded) {
				activity.loadSites();

				// loadSites runs first so that activity.sites holds the new list before it reaches
				// the adapter.
				activity.listAdapter.setItems(activity.sites);
				activity.listAdapter.notifyDataSetChanged();
			}
			break;
		}

	}

}
