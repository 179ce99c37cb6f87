/*
 * Plays a playlist of music entries through one shared static MediaPlayer, where each entry is
 * split on "|" and its second field names a file under basePath. init must run before play, next,
 * resume, duck or restoreVolume, since they use player without a null check. play starts the
 * current trackIndex or, when the file is missing and a network exists, starts an async download
 * whose result message reaches PlaybackHandler, which calls play(false).
 * PlaybackCompletionListener calls next when a track ends, and next forces play on the following
 * index. volume is read from the music stream once in setAudioManager; duck lowers the player
 * temporarily and restoreVolume puts it back.
 */
package com.tortarix.navigation;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.tortarix.hxcamera.CameraHub;
import com.tortarix.hxcamera.NetworkUtil;

import java.io.File;

public class AudioPlayer {
    /**
     * Set only once: later calls to setAudioManager see it non-null and return false without
     * touching the player.
     */
    static AudioManager audioManager = null;
    /**
     * Level applied on every start and by restoreVolume; setAudioManager fills it from the stream
     * volume index.
     */
    static float volume = 1.0f;
    /**
     * True only after a successful start; resume restarts the player only while it is true.
     */
    static boolean playing = false;
    public static String basePath = null;
    static MediaPlayer player = null;
    /**
     * -1 means no track chosen yet; play clamps it into 0..length-1 and next advances it only once
     * it is 0 or more.
     */
    public static int trackIndex = -1;
    private static String[] playlist = null;
    public static int repeatMode = 0;
    public static Handler handler = null;
    static int position = 0;

    /**
     * The handler is bound to the calling thread's Looper, so download results for play are
     * delivered on that thread.
     */
    public static void init() {
        if (handler == null) {
            handler = new PlaybackHandler(Looper.myLooper());
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new PlaybackCompletionListener());
        }
    }

    public static void setPlaylist(String list) {
        AudioPlayer.init();
        // A null list or one shorter than 5 characters clears the playlist, stops and resets the
        // player.
        if (list == null || list.length() < 5) {
            playlist = null;
            player.stop();
            player.reset();
            playing = false;
            return;
        }
        // The same list, compared ignoring case, keeps the current track and playback untouched.
        if (playlist != null) {
            String joined = NaviHelper.joinStrings(playlist, "^");
            if (list != null && joined.equalsIgnoreCase(list)) {
                return;
            }
        }
        playlist = NaviHelper.splitString(list, "^");
        // A new list stops a running track and resets the index to 0; play must then be called to
        // start it. When idle the index is kept.
        if (playlist != null && player.isPlaying()) {
            player.stop();
            playing = false;
            trackIndex = 0;
        }
    }

    public static boolean setAudioManager(AudioManager audioManager) {
        if (AudioPlayer.audioManager != null) {
            return false;
        }
        AudioPlayer.audioManager = audioManager;
        AudioPlayer.init();
        volume = AudioPlayer.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        player.setVolume(volume, volume);
        return true;
    }

    public static boolean play(boolean force) {
        // Without force, a running track is left alone and reported as playing.
        if (player.isPlaying()) {
            if (!force) {
                return true;
            }
            player.stop();
            player.reset();
        } else {
            player.reset();
        }
        playing = false;
        if (playlist != null) {
            String[] parts;
            if (trackIndex < 0) {
                trackIndex = 0;
            }
            // Clamp example: with 3 entries a trackIndex of 5 becomes 2.
            if (trackIndex >= playlist.length) {
                trackIndex = playlist.length - 1;
            }
            // Remembered so the loop ends after one full pass: with 3 entries starting at 1, it
            // tries 1, 2, 0 and stops on returning to 1.
            int startIndex = trackIndex;
            // Try each entry once, starting at the current track
            while (true) {
                parts = NaviHelper.splitString(playlist[trackIndex], "|");
                if (parts != null && parts.length > 1) {
                    try {
                        String path = AudioPlayer.basePath + "/" + parts[1];
                        File file = new File(path);
                        if (file.exists()) {
                            player.setDataSource(path);
                            player.prepare();
                            player.setVolume(volume, volume);
                            player.start();
                            playing = true;
                            return true;
                        }
                        // A missing file is fetched when a network exists; the handler then calls
                        // play again once the download succeeds. Without a network it is skipped.
                        if (NetworkUtil.getNetworkType(NaviHelper.appContext) != -1) {
                            // The success message carries Slot.succeeded, which PlaybackHandler
                            // checks before calling play(false) to start this track.
                            NaviHelper.downloadAsync(null, CameraHub.musicFolder, parts[1], handler, 1, file, 0, CamConfig.limit, 13, true, null, 0, null);
                        } else {
                            // Wrap example with 3 entries: index 2 becomes 0, index 0 becomes 1.
                            trackIndex = trackIndex < playlist.length - 1 ? ++trackIndex : 0;
                            if (trackIndex != startIndex) continue;
                            return false;
                        }
                        // True here means a download is pending, not that audio is playing.
                        return true;
                    }
                    catch (Exception exception) {
                        // On failure reset the player and advance with wrap-around; after a full
                        // cycle back to the start index, give up and return false.
                        player.reset();
                        trackIndex = trackIndex < playlist.length - 1 ? ++trackIndex : 0;
                        if (trackIndex != startIndex) continue;
                    }
                } else {
                    // An entry with no second "|" field is skipped the same way as a failing one.
                    trackIndex = trackIndex < playlist.length - 1 ? ++trackIndex : 0;
                    if (trackIndex != startIndex) continue;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The wrap bound is NavController.getLastTrackIndex() minus one: with a last index of 3,
     * indexes 0 and 1 advance and 2 wraps to 0; with -1 every index wraps to 0. play(true) then
     * clamps the index and restarts.
     */
    public static void next() {
        if (trackIndex >= 0) {
            trackIndex = trackIndex < NavController.getLastTrackIndex() + -1 ? ++trackIndex : 0;
        }
        AudioPlayer.play(true);
    }

    public static void resume() {
        // Restarts only a track that had started, and only when NaviHelper.isDisabled() is false.
        if (playing && !NaviHelper.isDisabled()) {
            player.start();
        }
    }

    /**
     * Lowered level: volume 1.0 gives 0.2, volume 0.2 gives 0.1, volume 0 stays 0.
     */
    public static void duck() {
        float reduced = 0.2f;
        if (!(volume > 0.2f)) {
            reduced = volume / 2.0f;
        }
        player.setVolume(reduced, reduced);
    }

    public static void restoreVolume() {
        player.setVolume(volume, volume);
    }
}
