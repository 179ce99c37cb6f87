/*
 * Handles user-center broadcasts for ModPwdActivity and acts only when the UIType extra is 1. A
 * status of 100 or more is a logout result, and 100 and 105 close the activity. Below 100, status
 * 0 reports the password changed and closes the activity, 2 reports a wrong old password, and any
 * other value reports failure.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tortarix.navigation.NaviHelper;

class ModPwdReceiver extends BroadcastReceiver {

	final ModPwdActivity activity;

	ModPwdReceiver(final ModPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		int status;
		final byte uiType;
		final String action = intent.getAction();
		if (action.equalsIgnoreCase(CameraHub.routeAction)) {

		} else if (action.equalsIgnoreCase(CameraHub.userCenterAction)) {
			// A missing status extra defaults to -1 and falls to the generic failure toast.
			status = intent.getIntExtra("status", -1);
			uiType = intent.getByteExtra("UIType", (byte) 0);
			if (uiType == 1) {
				if (status >= 100) {
					// Subtracting 100 separates logout results, so 100 becomes 0 and 105 becomes
					// 5, and both count as success.
					status -= 100;
					if ((status == 0) || (status == 5)) {
						NaviHelper.showToast("成功退录", (byte) 120,
								Toast.LENGTH_LONG);
						activity.exit();
					} else {
						NaviHelper.showToast("退录失败！请重试。",
								(byte) 90, Toast.LENGTH_LONG);
					}
				} else {
					switch (status) {
					case 0:
						NaviHelper.showToast("成功修改密码。", (byte) 90,
								Toast.LENGTH_LONG);
						activity.exit();
						break;
					case 2:
						NaviHelper.showToast("旧密码不正确！请重新输入。",
								(byte) 90, Toast.LENGTH_LONG);
						break;
					default:
						NaviHelper.showToast("修改密码失败！请重试。",
								(byte) 90, Toast.LENGTH_LONG);
						break;

					}// switch
				}
			}
		}

	}

}
