package com.tortarix.hxcamera;

import android.media.MediaPlayer;

/**
 * Releases the player given to the constructor, not the one passed to onCompletion.
 */
class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    private final MediaPlayer player;

    ReleasePlayerListener(MediaPlayer player) {
        this.player = player;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        this.player.stop();
        // After release this player cannot be used again.
        this.player.release();
    }
}
