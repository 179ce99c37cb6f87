/*
 * On click, reads the search box and, when it is not empty, starts a network search whose result
 * is posted to the activity's handler.
 */
package com.tortarix.hxcamera;

import android.view.View;
import android.widget.EditText;

import com.tortarix.vh.hxcamera.R;

class FaviNavSearchClickListener implements View.OnClickListener {

	final FaviNavActivity activity;

	FaviNavSearchClickListener(final FaviNavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {

		final String key = ((EditText) activity
				.findViewById(R.id.ed_search)).getText().toString();

		if (key.length() > 0) {
			// 执行搜索
			int msgType = 3;
			String cmdString = "findnav.asp";

			byte type = 0;

			// Mode 5 uses findtur.asp with message code 4 and type 3, mode 4 keeps findnav.asp
			// with type 3, modes 2, 3, 6 and 7 send the mode itself as type, and any other mode
			// sends type 0.
			switch (activity.mode) {
			case 1:
				type = 0;
				break;
			case 5:
				msgType = 4;
				cmdString = "findtur.asp";
				type = 3;
				break;
			case 4:
				type = 3;
				break;
			case 2:
			case 3:
			case 6:
			case 7:
				type = activity.mode;
				break;
			}

			short recordId = 0;
			int serial = 0;
			// Without location info, the record id and serial are both sent as 0.
			if (activity.locationInfo != null) {
				recordId = activity.locationInfo.recordId;
				serial = activity.locationInfo.serial;
			}

			CameraHub.startNetworkTask(activity.handler, msgType, cmdString,
					key, type, 0, 0, 0, (byte) 1, (byte) 0, 0, 10, 0,
					(byte) 0, activity, true, activity.searchText, recordId, serial);
		}

	}

}
