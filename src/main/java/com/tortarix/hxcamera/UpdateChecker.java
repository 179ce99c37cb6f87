/*
 * Checks for and installs a newer build of this app. checkVersion downloads a version file,
 * UpdateHandler compares it with the installed version code, and showUpdatePrompt asks the user. A
 * confirm opens a progress dialog that starts FileDownloadTask on a new thread; UpdateHandler then
 * moves the progress bar on message 41 and calls installApk on message 49. installApk only hands
 * over an APK whose package name and signatures match the installed app.
 */
package com.tortarix.hxcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.tortarix.navigation.CamConfig;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.util.Arrays;

public class UpdateChecker {
    String downloadUrl; 
    String apkDir;
    String apkPath; 
    String newVersionMessage = "检测到本程序有新版本发布，建议您更新！";
    Dialog progressDialog;
    ProgressBar progressBar;
    /**
     * Handler's default constructor binds to the constructing thread's Looper, so an UpdateChecker
     * must be built on a thread that has one, and every message is handled there.
     */
    final Handler handler = new UpdateHandler(this);
    Context context;
    int progress;
    boolean downloadCancelled; 
	public UpdateChecker(Context context) {
		this.context = context;
	}
    final void showProgressDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
 
        // 获取自定义布局文件progressbar.xml的视图
        View layout = inflater.inflate(R.layout.progressbar, null);
        // progressBar is assigned before startDownload, so progress messages from the download
        // thread find a bar to update.
        progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
 
        // 创建自定义样式的Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新"); // 设置标题
        builder.setView(layout); // 设置自定义布局
        builder.setNegativeButton("取消", new CancelDownloadListener(this));
        progressDialog = builder.create();
        progressDialog.show();
        startDownload();
    }
    final void showUpdatePrompt(String newVersionMessage){
        new AlertDialog.Builder(context)
        .setTitle("软件版本更新")
        .setMessage(newVersionMessage)
        .setPositiveButton("更新", new UpdateConfirmListener(this))
        .setNegativeButton("以后再说", new UpdateCancelListener(this))
        .create()
        .show();
    	
    }
    private void startDownload() {
        new Thread(new FileDownloadTask(this)).start();
    }
	final void installApk(){
		// apkPath is built by setTarget, which therefore has to run first; a missing file or a
		// signature mismatch returns silently.
		File file = new File(apkPath);
		if(!file.exists()){
			return;
		}
		if(!matchesInstalledSignature(file)){
			return;
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * True only when the archive parses, names this app's package, and carries the same signature
	 * array as the installed app, element by element and in order; the installed app must have at
	 * least one signature, and any exception gives false.
	 */
	private boolean matchesInstalledSignature(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && archive.signatures != null
					&& installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public void checkVersion(){
		// The result goes to handler with code 2, which the default branch of UpdateHandler treats
		// as version data.
		NaviHelper.downloadAsync(null, "download", "hxcameraandroidversion.txt", handler, 2, null, 0, CamConfig.downloadServer, 2, true, null, 0, null);
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
    	// Any URL that contains neither "http:" nor "https:" gets the prefix added.
    	if(!this.downloadUrl.contains("http:") && !this.downloadUrl.contains("https:")){
    		this.downloadUrl = "http://" + this.downloadUrl;
    	}
	}
	public void setTarget(String apkDir, String apkFileName) {
		this.apkDir = apkDir;
        // For example, dir and app.apk give dir/app.apk.
        apkPath =  this.apkDir +"/" + apkFileName;
	}
}
