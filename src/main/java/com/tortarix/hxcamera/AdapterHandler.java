package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortarix.navigation.Slot;

public class AdapterHandler extends Handler {
    final WebItemAdapter adapter;

    public AdapterHandler(WebItemAdapter webItemAdapter, Looper looper) {
        super(looper);
        adapter = webItemAdapter;
    }

    /**
     * Only -2 and 12 refresh the list. WebItemAdapter passes 12 to downloadAsync for image
     * downloads, so a finished image shows up on the next redraw.
     */
    public void handleMessage(Message msg) {
        Slot slot = (Slot) msg.obj;
        if (msg.what == -1) {
        } else if (msg.what == -2 || msg.what == 12) {
            adapter.notifyDataSetChanged();
        }
        // msg.obj is cast to Slot and read unconditionally, so every message sent to this handler
        // must carry a Slot.
        @SuppressWarnings("unused")
		boolean bLoading = slot.succeeded;
    }
}
