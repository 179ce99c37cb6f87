package com.tortarix.hxcamera;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    private final MediaPlayer player;

    ReleasePlayerListener(MediaPlayer player2) {
        this.player = player2;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        this.player.stop();
        this.player.release();
    }
}
