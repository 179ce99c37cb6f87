package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

import java.io.File;

/**
 * Names a new album or renames the current one. The album is written to the pointer file, so
 * ShowPics reads it back from there (no position is returned).
 */
public class NameActivity extends Activity implements View.OnClickListener {
	boolean rename;
	EditText nameEdit;
	BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name);
		// Missing extra means a new album.
		rename = getIntent().getBooleanExtra(CameraHub.renameKey, false);
		((TextView) findViewById(R.id.tv_title_name)).setText(rename ? "重命名影集" : "新建影集");
		nameEdit = (EditText) findViewById(R.id.name_edit);
		if (rename) nameEdit.setText(NaviHelper.navSettings.startRoadName);
		findViewById(R.id.name_ok).setOnClickListener(this);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// A finishNameAction broadcast closes the screen without setting a result.
		registerReceiver(receiver, new IntentFilter(CameraHub.finishNameAction));
	}

	@Override
	public void onClick(View v) {
		String name = nameEdit.getText().toString().trim();
		// A blank or all-space name is ignored and the screen stays open.
		if (name.length() < 1) return;
		String folder = CameraHub.folderForType(2);
		// e.g. name "Trip" gives "Trip.nav" in the type 2 folder.
		String fileName = name + ".nav";
		// Only a rename of an album that has a file moves and resaves it; a new album writes just
		// the pointer below.
		if (rename && NaviHelper.navSettings.navFileName != null) {
			new File(folder, NaviHelper.navSettings.navFileName).renameTo(new File(folder, fileName));
			NaviHelper.navSettings.navFileName = fileName;
			NaviHelper.navSettings.startRoadName = name;
			NaviHelper.navSettings.saveNamedFile(folder, fileName);
		}
		// Written in both cases; this is how ShowPics learns which album to open.
		NaviHelper.writeStringFile(folder, CameraHub.photumFile, fileName);
		Intent intent = new Intent();
		intent.putExtra(CameraHub.typeKey, 2);
		intent.putExtra(CameraHub.dirTypeKey, 2);
		intent.putExtra(CameraHub.checkedKey, ((CheckBox) findViewById(R.id.name_auto)).isChecked());
		intent.putExtra(CameraHub.renameKey, rename);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
