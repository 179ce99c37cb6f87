package com.tortarix.hxcamera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tortarix.hxcamera.CameraHub;
import com.tortarix.vh.hxcamera.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Share screen: choose photos to share (editKey true, nameKey = title) or upload the album first
 * (editKey false). Also the entry WeChat calls back into.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	IWXAPI api;
	EditText titleEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxentry);
		titleEdit = (EditText) findViewById(R.id.share_title);
		findViewById(R.id.share_select).setOnClickListener(this);
		findViewById(R.id.share_upload).setOnClickListener(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// The launching intent is handed over too, so a WeChat callback that starts this screen
		// reaches onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// true only for the select button; the upload button sends false.
		intent.putExtra(CameraHub.editKey, v.getId() == R.id.share_select);
		intent.putExtra(CameraHub.nameKey, titleEdit.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any response closes the screen, whatever its result code.
		finish();
	}
}
