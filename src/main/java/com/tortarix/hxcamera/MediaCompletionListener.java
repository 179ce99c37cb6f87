package com.tortarix.hxcamera;

import android.media.MediaPlayer;

import com.tortarix.navigation.AudioPlayer;

/**
 * Puts the audio volume back once playback ends.
 */
class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    MediaCompletionListener() {
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer player) {
        AudioPlayer.restoreVolume();
    }
}
