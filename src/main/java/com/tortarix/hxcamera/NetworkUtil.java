package com.tortarix.hxcamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Returns the type of the active network (ConnectivityManager.TYPE_*), or -1 when there is
	 * no connected network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected also gives -1.
		if (info == null || !info.isConnected())
			return -1;
		return info.getType();
	}
}
