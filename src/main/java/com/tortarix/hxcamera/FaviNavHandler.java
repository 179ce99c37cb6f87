/*
 * Applies network task results to FaviNavActivity on the given looper, with a Slot carried in each
 * message's obj. Code 200 checks the returned name in the nav type's folder and sends it back as
 * the activity's result. Code 3 puts the activity into web-search display and fills the list from
 * the parsed names. Code -1 shows the slot's text as a long toast.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;
import com.tortarix.vh.hxcamera.R;

public class FaviNavHandler extends Handler {

	final FaviNavActivity activity;

	public FaviNavHandler(final FaviNavActivity activity, final Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		String result;
		// The cast runs for every message, so obj must be a Slot or null.
		final Slot slot = (Slot) msg.obj;
		switch (msg.what) {
		case 200:
			result = (String) slot.first;
			NaviHelper.navSettings.checkFile(
					CameraHub.folderForType(activity.navType), result, true);
			activity.sendResult(result);
			break;
		case 3:
			result = CameraHub.extractFindResult((String) slot.second, 1);

			// Search results turn edit mode off and hide the make-nav button before the list
			// reloads; webSearch set to true makes the adapter split names on '|'.
			activity.webSearch = true;
			activity.editMode = false;
			activity.listAdapter.setDeletable(activity.editMode);
			((Button) activity.findViewById(R.id.btn_title_makenav))
					.setVisibility(View.GONE);
			activity.initTitle();
			activity.allItems = CameraHub.splitFriendNames(result);
			activity.visibleItems = activity.allItems;
			activity.listAdapter.setData(activity.visibleItems, activity.mode,
					activity.navType, activity.webSearch);
			// Unlike notifyDataSetChanged, this tells the list that the old data set is no longer
			// valid.
			activity.listAdapter.notifyDataSetInvalidated();
			break;
		case 4:
			result = CameraHub.extractFindResult((String) slot.second, 3);
			if (result != null) {
			}
			break;
		case -1:
			NaviHelper.showToast((String) slot.second, (byte) 120,
					Toast.LENGTH_LONG);
			break;
		}

	}

}
