package com.tortarix.hxcamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams the file at owner.downloadUrl to owner.apkPath, posting 41 for progress and 49 when
 * done.
 */
class FileDownloadTask implements Runnable {
    final UpdateChecker owner;

    FileDownloadTask(UpdateChecker checker) {
        this.owner = checker;
    }

    @Override // java.lang.Runnable
    public void run() {
        HttpURLConnection urlConnection = null;
        InputStream stream = null;
        FileOutputStream fos = null;
        try {
            urlConnection = (HttpURLConnection) new URL(this.owner.downloadUrl).openConnection();
            urlConnection.connect();
            // getContentLength returns -1 when the server sends no length, which is why the
            // end-of-stream check after the loop exists.
            long contentLength = urlConnection.getContentLength();
            stream = urlConnection.getInputStream();
            File apkDirFile = new File(this.owner.apkDir);
            if (!apkDirFile.exists()) {
                apkDirFile.mkdir();
            }
            File apkFile = new File(this.owner.apkPath);
            fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[1024];
            long total = 0;
            while (true) {
                int count = stream.read(buffer);
                // Cancellation is checked before the write, so the chunk just read is dropped.
                if (count == -1 || this.owner.downloadCancelled) {
                    break;
                }
                fos.write(buffer, 0, count);
                total += count;
                // Percent of the expected length, e.g. 512 of 2048 bytes gives 25.
                this.owner.progress = (int) ((((float) total) / contentLength) * 100.0f);
                this.owner.handler.sendEmptyMessage(41);
                // With a known length the loop ends as soon as that many bytes arrive, without
                // waiting for the stream to close.
                if (contentLength >= 0 && total >= contentLength) {
                    this.owner.progressDialog.dismiss();
                    this.owner.handler.sendEmptyMessage(49);
                    break;
                }
            }
            fos.flush();
            // without a length the download is complete when the stream ends
            if (contentLength < 0 && !this.owner.downloadCancelled) {
                this.owner.progressDialog.dismiss();
                this.owner.handler.sendEmptyMessage(49);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.progressDialog.dismiss();
            // The partial file is removed only on an exception.
            new File(this.owner.apkPath).delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
