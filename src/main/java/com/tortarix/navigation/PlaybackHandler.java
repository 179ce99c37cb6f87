/*
 * Turns download results into playback: a message whose Slot reports success makes AudioPlayer
 * retry play without forcing.
 */
package com.tortarix.navigation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlaybackHandler
extends Handler {
    public PlaybackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        // Every message sent here must carry a Slot in obj.
        if (((Slot)message.obj).succeeded) {
            AudioPlayer.play(false);
        }
    }
}
