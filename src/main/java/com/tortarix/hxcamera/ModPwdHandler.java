/*
 * Runs on the given looper for ModPwdActivity: code 181 hands the received bytes, string and slot
 * indices to CameraHub.parseIncomingPackets, and code 183 closes the activity.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.Slot;

public class ModPwdHandler extends Handler {

	final ModPwdActivity activity;

	public ModPwdHandler(final ModPwdActivity activity, final Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		final Slot slot = (Slot) msg.obj;

		switch (msg.what) {
		case 181:
			// slot.first must hold a String and slot.second a byte array, or these casts throw
			// ClassCastException.
			final String result = (String) slot.first;
			final byte[] data = (byte[]) slot.second;
			CameraHub.parseIncomingPackets(activity, data, 0, slot.rowIndex,
					result, slot.colIndex, (byte) 0);
			break;
		case 183:
			activity.exit();
			break;
		}

	}

}
