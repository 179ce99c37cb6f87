package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.evrF.BxHandler;
import com.tortarix.vh.hxcamera.R;

/**
 * For a logged-in user: changes the password or logs out; the answers come back as the
 * userCenterAction broadcast (ModPwdReceiver).
 */
public class ModPwdActivity extends Activity implements View.OnClickListener {

	ModPwdHandler handler;
	BroadcastReceiver receiver;

	void exit() {
		// Clears the handler set in onCreate, so answers stop going to this screen's handler.
		CameraHub.accountHandler = null;
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.exit();
			break;
		case R.id.login_modpwd: {
			String oldPwd = ((EditText) findViewById(R.id.login_oldpwd)).getText().toString();
			String pwd = ((EditText) findViewById(R.id.login_pwd)).getText().toString();
			String pwd1 = ((EditText) findViewById(R.id.login_pwd1)).getText().toString();
			// A mismatch stops here with a toast and no request is sent; the old password is not
			// checked locally.
			if (!pwd.equals(pwd1)) {
				Toast.makeText(getBaseContext(), "两次输入的密码不一致，请重输！", Toast.LENGTH_SHORT).show();
				break;
			}
			CameraHub.changePassword(oldPwd, pwd);
			break;
		}
		case R.id.login_logout:
			CameraHub.logout((byte) 1);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modpwd);
		CameraHub.checkNetworkOrToast(this);
		((TextView) findViewById(R.id.tv_title_name)).setText("修改密码");
		findViewById(R.id.btn_title_makenav).setVisibility(View.GONE);
		Button btn = (Button) findViewById(R.id.btn_title_left);
		btn.setBackgroundResource(R.drawable.back);
		btn.setOnClickListener(this);
		findViewById(R.id.login_modpwd).setOnClickListener(this);
		findViewById(R.id.login_logout).setOnClickListener(this);

		handler = new ModPwdHandler(this, Looper.myLooper());
		// Set on creation, unlike LoginActivity, which sets it only for a forgotten password
		// request.
		CameraHub.accountHandler = handler;
		receiver = new ModPwdReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CameraHub.routeAction);
		filter.addAction(CameraHub.userCenterAction);
		// Unregistered in onDestroy; adding actions here needs no change there.
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		BxHandler.handleBack(this, 2);
	}
}
