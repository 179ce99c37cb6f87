/*
 * Handles user-center broadcasts for LoginActivity and acts only when the UIType extra is 2. A
 * status of 100 or more is a logout result: 100 and 105 toast success and close the activity, and
 * any other value toasts failure. Below 100, status 0 toasts login success and closes the
 * activity, while 1 and any other value toast a login error only when CameraHub.showLoginErrors is
 * set.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tortarix.navigation.NaviHelper;

class LoginReceiver extends BroadcastReceiver {

	final LoginActivity activity;

	LoginReceiver(final LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		int status;
		final byte uiType;
		final String action = intent.getAction();
		if (action.equalsIgnoreCase(CameraHub.routeAction)) {

		}

		else if (action.equalsIgnoreCase(CameraHub.userCenterAction)) {
			// A missing status extra defaults to -1, which reaches the default case and is
			// reported as a wrong password.
			status = intent.getIntExtra("status", -1);
			uiType = intent.getByteExtra("UIType", (byte) 0);
			if (uiType == 2) {
				if (status >= 100) {
					// For example, 105 becomes 5 and is counted as a successful logout, the same
					// as 100.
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
						NaviHelper.showToast("登录成功。", (byte) 90,
								Toast.LENGTH_LONG);
						activity.exit();
						break;
					case 1:
						if (CameraHub.showLoginErrors)
							NaviHelper.showToast("用户不存在！请重试。",
									(byte) 90, Toast.LENGTH_LONG);
						break;
					default:
						if (CameraHub.showLoginErrors)
							NaviHelper.showToast("密码错误！请重试。",
									(byte) 90, Toast.LENGTH_LONG);
						break;

					}// switch
				}
			}

		}

	}

}
