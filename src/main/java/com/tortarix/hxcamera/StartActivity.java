/*
 * Splash screen that shows a loading image and, two seconds after creation, sends message 100 to
 * its StartActivityHandler, while a StartActivityReceiver listens for CameraHub.routeAction until
 * the activity is destroyed.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import com.tortarix.evrF.BxHandler;
import com.tortarix.vh.hxcamera.R;

public class StartActivity extends Activity {
	private Handler splashHandler=new StartActivityHandler(this);
	BroadcastReceiver receiver;
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// BxHandler receives the base context as soon as it is attached, before onCreate runs.
		BxHandler.attach(newBase);
	}

    @Override
    public void onBackPressed() {
    	BxHandler.handleBack(this,2);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView=new ImageView(this.getApplicationContext());
		imageView.setImageResource(R.drawable.loading);
		setContentView(imageView);

		// The delayed message waits in splashHandler's queue; onDestroy removes it so it is not
		// handled after the activity is gone.
		splashHandler.sendEmptyMessageDelayed(100, 2000);
		
		receiver=new StartActivityReceiver(this);
	    IntentFilter intentFilter =new IntentFilter();
	    intentFilter.addAction(CameraHub.routeAction);
	    this.registerReceiver(receiver, intentFilter); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(receiver);
		// Removing the pending message here covers the case where the activity is destroyed within
		// the two seconds.
		splashHandler.removeMessages(100);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
