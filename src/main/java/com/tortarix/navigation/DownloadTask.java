/*
 * Downloads a url on a worker thread and reports the outcome to a Handler as a Message whose obj
 * is a Slot holding the name, success flag and payload. With a target file, the download goes to a
 * "_" sibling that replaces the target on success; with no file and mode other than 1, a temp file
 * named by the current second in naviDir is used and deleted after reading. For message types of
 * 200 and up with no data, a ".spd" payload is parsed into navSettings and saved under a ".nav"
 * name, and a ".tur" payload is loaded into navGuide and saved. Otherwise the Slot carries the raw
 * bytes, or the passed data object untouched.
 */
package com.tortarix.navigation;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.tortarix.hxcamera.CameraHub;

import java.io.File;

class DownloadTask
implements Runnable {
    /**
     * Final destination; null selects a temp file unless mode is 1.
     */
    private final File file;
    private final Handler handler;
    /**
     * When non-null it is passed to downloadToFile, returned as the Slot payload, and all parsing
     * is skipped.
     */
    private final Object data;
    private final String url;
    private final String fileName;
    private final String targetDir;
    private final int mode;
    private final int value;
    private final int fallbackValue;
    /**
     * Sent as Message.what; values of 200 and up switch on ".spd" and ".tur" parsing.
     */
    private final int messageType;
    private final int itemIndex;
    private final ProgressBar progressBar;
    private final boolean flag;

    DownloadTask(File file, int mode, int messageType, String fileName, Object data, int fallbackValue, int value, int itemIndex, String url, boolean flag, Handler handler, ProgressBar progressBar, String targetDir) {
        this.file = file;
        this.mode = mode;
        this.messageType = messageType;
        this.fileName = fileName;
        this.data = data;
        this.fallbackValue = fallbackValue;
        this.value = value;
        this.itemIndex = itemIndex;
        this.url = url;
        this.flag = flag;
        this.handler = handler;
        this.progressBar = progressBar;
        this.targetDir = targetDir;
    }

    @Override
    public void run() {
        byte[] bytes;
        boolean downloaded;
        Slot slot;
        String tempName;
        Message message;
        // Download into a "_" sibling first, then replace the target on success
        File file = this.file;
        if (this.file != null) {
            file = new File("" + this.file.getAbsolutePath() + "_");
        }
        if (this.mode != 1 && file == null) {
            NaviHelper.time.setToNow();
            // Whole seconds, so two downloads started in the same second get the same temp name.
            tempName = String.format("%d", (int)(NaviHelper.time.toMillis(false) / 1000L));
            file = new File(NaviHelper.naviDir, tempName);
        } else {
            tempName = null;
        }
        message = Message.obtain();
        slot = new Slot();
        message.what = this.messageType;
        slot.first = this.fileName;
        // Without data the slot carries the item index; with data it carries value.
        slot.depth = this.data == null ? this.itemIndex : this.value;
        slot.colIndex = this.itemIndex;
        // This flag is what PlaybackHandler tests before retrying playback.
        slot.succeeded = downloaded = NaviHelper.downloadToFile(this.url, file, null, this.flag, this.handler, this.data, this.value, this.progressBar);
        // On failure the existing target is kept and the "_" file is left in place.
        if (downloaded && this.file != null) {
            this.file.delete();
            file.renameTo(this.file);
        }
        // Reads the renamed target after success, otherwise the download path itself.
        bytes = CameraHub.readFileBytes(downloaded && this.file != null ? this.file : file);
        if (this.data == null) {
            // Only a generated temp file is deleted; a "_" sibling is not.
            if (tempName != null) {
                file.delete();
            }
            if (this.messageType >= 200) {
                slot.second = null;
                if (bytes != null && bytes.length > 0) {
                    // indexOf must be above 0, so the name needs a stem: "a.spd" gives index 1 and
                    // the name "a.nav", while ".spd" alone is not handled.
                    int extIndex = this.fileName.indexOf(".spd");
                    if (extIndex > 0) {
                        String navName = new StringBuilder().append(this.fileName.substring(0, extIndex)).append(".nav").toString();
                        slot.first = navName;
                        // A return of 0 is taken as a complete payload; the route stage is set to
                        // 1 and the data is saved under targetDir.
                        if (NaviHelper.navSettings.loadFromBytes(bytes, bytes.length) == 0) {
                            NaviHelper.navSettings.navFileName = navName;
                            NaviHelper.navSettings.routeStage = 1;
                            NaviHelper.navSettings.saveNamedFile(this.targetDir, navName);
                        } else {
                            NaviHelper.showToast("\u5bfc\u822a\u6570\u636e\u4e0b\u8f7d\u4e0d\u5b8c\u6574!", (byte)120, 1);
                        }
                    } else if (this.fileName.indexOf(".tur") > 0) {
                        slot.first = this.fileName;
                        // The request flag stays raised while the loop waits for NaviHelper.busy
                        // to clear and the guide is replaced.
                        NaviHelper.guideLoadRequested = true;
                        // Wait until the guide is no longer in use
                        while (NaviHelper.busy) {
                        }
                        // A positive count from load means the guide parsed and is saved.
                        if (NaviHelper.navGuide.load(bytes) > 0) {
                            NaviHelper.navGuide.save(this.targetDir, this.fileName, false);
                        } else {
                            NaviHelper.showToast("\u653b\u7565\u4e0d\u5b58\u5728\u6216\u7f51\u7edc\u6545\u969c!", (byte)120, 1);
                        }
                        NaviHelper.guideLoadRequested = false;
                    }
                }
            } else {
                // Below 200 the caller receives the raw bytes, which may be null if nothing could
                // be read.
                slot.second = bytes;
            }
        } else {
            slot.second = this.data;
        }
        message.obj = slot;
        // Without a handler the result is dropped, though any files saved above remain.
        if (this.handler != null) {
            this.handler.sendMessage(message);
        }
    }
}
