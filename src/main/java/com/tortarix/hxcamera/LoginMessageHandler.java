/*
 * Runs on the given looper for LoginActivity: code 184 closes the activity, and code 187 shows a
 * password-reset error picked by arg1.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LoginMessageHandler extends Handler {

	final LoginActivity activity;

	public LoginMessageHandler(final LoginActivity activity, final Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {

		switch (msg.what) {
		case 184:
			activity.exit();
			break;
		case 187:
			// Only arg1 values 3, 4 and 5 show a message; any other value shows nothing.
			switch (msg.arg1) {
			case 3:
				activity.showMessage(false, null, "邮箱或用户号不存在，请重试。");
				break;
			case 4:
				activity.showMessage(false, null, "您帐号中还没设置邮箱，暂不能使用找回密码功能");
				break;
			case 5:
				activity.showMessage(false, null, "重置密码失败！未能成功发送邮件。请重试。");
				break;
			}
			break;
		}

	}

}
