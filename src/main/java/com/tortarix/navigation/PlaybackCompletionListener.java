/*
 * Calls AudioPlayer.next when a track ends, so the playlist moves on.
 */
package com.tortarix.navigation;

import android.media.MediaPlayer;

class PlaybackCompletionListener
implements MediaPlayer.OnCompletionListener {
    PlaybackCompletionListener() {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer.next();
    }
}
