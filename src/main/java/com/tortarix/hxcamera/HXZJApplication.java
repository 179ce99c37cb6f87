/*
 * Process-wide startup: keeps the application context in a static field and in NaviHelper, sets up
 * storage folders, calls NavController.isReady, initializes the Baidu map SDK, gets the vibrator
 * service, then starts AppStatusService and MyService.
 */
package com.tortarix.hxcamera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.format.Time;

import com.baidu.mapapi.SDKInitializer;
import com.tortarix.navigation.NavController;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Style;

public class  HXZJApplication extends Application
{
	static Context appContext;

	public Vibrator vibrator; 

	public Style lastFix = new Style();
	
	private Time time = new Time();
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		appContext = getApplicationContext();
		NaviHelper.appContext = appContext;
		CameraHub.initStorageDirs();
		NavController.isReady();
		SDKInitializer.initialize(this);
		vibrator = (Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE); 
		startService(new Intent(this, AppStatusService.class));
		startService(new Intent(this, MyService.class));
	}

}
