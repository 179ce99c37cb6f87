package com.tortarix.hxcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarix.evrF.BxHandler;
import com.tortarix.vh.hxcamera.R;

/**
 * Logs in; the answer comes back as the userCenterAction broadcast (LoginReceiver). Also opens the
 * registration and asks for a forgotten password (answers 184/187 to LoginMessageHandler).
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	LoginMessageHandler handler;
	BroadcastReceiver receiver;

	public Handler uiHandler = new LoginHandler(this);

	void exit() {
		// Drops the handler set for the forgotten password request, so its 184/187 answer no
		// longer goes to this screen's handler.
		CameraHub.accountHandler = null;
		this.finish();
	}

	/**
	 * cancelable decides whether back can close the dialog without pressing the button.
	 */
	void showMessage(boolean cancelable, String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton("确定", new LoginDialogClickListener(this))
				.create().show();
	}

	@Override
	public void onClick(View v) {
		// Read before the switch because both login and the forgotten password request use it.
		String account = ((EditText) findViewById(R.id.login_username)).getText().toString();
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.exit();
			break;
		case R.id.login_login:
			// a login started here tells its errors
			CameraHub.showLoginErrors = true;
			CameraHub.login(account, ((EditText) findViewById(R.id.login_pwd)).getText().toString());
			break;
		case R.id.login_reg:
			startActivity(new Intent(this, RegActivity.class));
			break;
		case R.id.login_forget:
			// Set before the request goes out, so the 184/187 answer reaches this screen's
			// handler.
			CameraHub.accountHandler = this.handler;
			CameraHub.forgotPassword(account);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		CameraHub.checkNetworkOrToast(this);
		((TextView) findViewById(R.id.tv_title_name)).setText("用户登录");
		findViewById(R.id.btn_title_makenav).setVisibility(View.GONE);
		Button btn = (Button) findViewById(R.id.btn_title_left);
		btn.setBackgroundResource(R.drawable.back);
		btn.setOnClickListener(this);
		findViewById(R.id.login_login).setOnClickListener(this);
		findViewById(R.id.login_reg).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);

		// onCreate runs on the main thread, so the handler delivers on the UI looper.
		handler = new LoginMessageHandler(this, Looper.myLooper());
		receiver = new LoginReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CameraHub.routeAction);
		filter.addAction(CameraHub.userCenterAction);
		// Registered for both actions here and unregistered in onDestroy; the two must stay
		// paired.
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
