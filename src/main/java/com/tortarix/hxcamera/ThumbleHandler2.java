/*
 * Receives download results for ThumbleAdapter on the looper given at construction; codes -2 and
 * 12 refresh the list so that bound rows reload thumbnails from disk, and other codes change
 * nothing.
 */
package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.Slot;

public class ThumbleHandler2 extends Handler {

    final ThumbleAdapter adapter;

	public ThumbleHandler2(ThumbleAdapter  adapter, Looper looper) {
		super(looper);
		this.adapter = adapter;
	}
    
    @Override
    public void handleMessage(Message msg) {
    	Slot slot;

		slot = (Slot)msg.obj;
		if (msg.what == -1)
		{
		}
    	else if (msg.what == -2)
    	{
    		adapter.notifyDataSetChanged();
    	}
    	else if (msg.what == 12){
        	adapter.notifyDataSetChanged();
        }
		boolean b = slot.succeeded;
	}
}
