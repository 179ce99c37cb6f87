/*
 * Runs on the UpdateChecker's thread: 41 copies owner.progress into the progress bar, 49 installs
 * the downloaded APK, and any other code is read as the version-check result in a Slot.
 */
package com.tortarix.hxcamera;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

class UpdateHandler extends Handler{
	final UpdateChecker owner;
	
	UpdateHandler(UpdateChecker owner) {
		this.owner = owner;
	}

    @Override
    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 41:
			owner.progressBar.setProgress(owner.progress);
			break;
		case 49:
			owner.installApk();
			break;
		default:
			Slot slot;

			slot = (Slot)msg.obj;
			if (slot.succeeded){
				byte[] data = (byte[])slot.second;
				if (data != null){
					try{
						PackageInfo packageInfo = owner.context.getPackageManager().getPackageInfo(owner.context.getPackageName(), 0);
						int currentVersion = packageInfo.versionCode;
						// The file is GBK text split on |: field 0 is the latest version code and
						// the optional field 1 is the prompt text. So 15|Fixes with installed code
						// 14 prompts with Fixes, while 14 or lower prompts nothing.
						String versionText = new String(data, 0, data.length, "gbk");
						String[] versionSegs = NaviHelper.splitString(versionText, "|");
						if (versionSegs != null && versionSegs.length > 0){
							int latestVersion = Integer.parseInt(versionSegs[0]);
							if (latestVersion > currentVersion){
					            String newVersionMessage = owner.newVersionMessage;
								if (versionSegs.length > 1)
					            	newVersionMessage = versionSegs[1];
					            owner.showUpdatePrompt(newVersionMessage);
							}
						}
					}catch(Exception e){
						Log.e("VersionInfo", "Exception", e);
					}
				}
			}
			break;
		}
	}
}
