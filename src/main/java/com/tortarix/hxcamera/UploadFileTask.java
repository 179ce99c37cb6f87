/*
 * Uploads one friend's avatar over HTTP and, on success, commits it locally. run lets CameraHub
 * configure the connection and write the opening part, sends a filelen line, a GBK name line and
 * the PNG bytes, then CameraHub's footer, and reads the whole reply as GBK. A reply containing
 * success renames the temporary photo in headPhotoDir to fileName, records that name on the friend
 * and saves CameraHub's friend list. Exceptions are swallowed, so a failure before that point
 * leaves the friend unchanged.
 */
package com.tortarix.hxcamera;

import android.graphics.Bitmap;

import com.tortarix.navigation.NaviHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UploadFileTask implements Runnable {
    private final Bitmap bitmap;
    private final String fileName;
    private final NavItem friend;
    /**
     * When true, the friend's avatar is reloaded after any reply that did not throw, whether it
     * reported success or not.
     */
    private final boolean notifyOnDone;
    /**
     * Name of the local file in headPhotoDir that a successful upload renames to fileName.
     */
    private final String tempFileName;
    private final String url;

    UploadFileTask(String url, String fileName, Bitmap bitmap, String tempFileName, NavItem friend, boolean notifyOnDone) {
        this.url = url;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.tempFileName = tempFileName;
        this.friend = friend;
        this.notifyOnDone = notifyOnDone;
    }

    public void run() {
        String response = null;
        int fileSize = 0;
        byte[] imageBytes = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(this.url).openConnection();
            CameraHub.configureMultipartConnection(conn);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            CameraHub.writeContentHeader(dos);
            try {
                byte[] nameBytes = this.fileName.getBytes("gbk");
                if (this.bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value 80.
                    this.bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                    imageBytes = baos.toByteArray();
                    fileSize = imageBytes.length;
                }
                // With no bitmap, fileSize stays 0, so filelen=0 is sent and no image bytes
                // follow.
                dos.writeBytes("filelen=" + fileSize + ";\r\n");
                dos.writeBytes("name=");
                dos.write(nameBytes, 0, nameBytes.length);
                dos.writeBytes(";\r\n\r\n");
                if (imageBytes != null) {
                    dos.write(imageBytes, 0, imageBytes.length);
                }
            } catch (Exception e2) {
            }
            // The footer is still written if encoding or compression failed above, because the
            // inner catch swallows that error.
            CameraHub.writeFooter(dos);
            InputStream is = conn.getInputStream();
            byte[] tempBuf = new byte[1024];
            int totalRead = 0;
            byte[] resultBuf = new byte[2048];
            int bufCapacity = 2048;
            // Reads in 1 KB chunks into a buffer that grows by 1 KB when the next chunk would
            // overflow; one step is enough since a chunk is at most 1 KB, so with 2048 bytes held
            // a 500-byte read raises capacity to 3072.
            while (true) {
                int read = is.read(tempBuf);
                if (read == -1) {
                    break;
                }
                if (totalRead + read > bufCapacity) {
                    bufCapacity += 1024;
                    byte[] expanded = new byte[bufCapacity];
                    System.arraycopy(resultBuf, 0, expanded, 0, totalRead);
                    resultBuf = expanded;
                }
                System.arraycopy(tempBuf, 0, resultBuf, totalRead, read);
                totalRead += read;
            }
            // The output stream is closed only after the whole reply has been read.
            dos.close();
            response = new String(resultBuf, 0, totalRead, "gbk");
            // A plain substring test: any reply text that contains success counts as accepted.
            if (response.contains("success")) {
                File tempFile = new File(NaviHelper.headPhotoDir, this.tempFileName);
                if (tempFile != null) {
                    File destFile = new File(NaviHelper.headPhotoDir, this.fileName);
                    if (destFile != null) {
                        tempFile.renameTo(destFile);
                    }
                }
                this.friend.imageName = this.fileName;
                CameraHub.saveFriendListFile(CameraHub.friendList, CameraHub.friendsFile);
            }
            if (this.notifyOnDone) {
                CameraHub.loadFriendAvatar(this.friend);
            }
        } catch (Exception e) {
        }
        // Runs after both success and swallowed exceptions, so the connection is released whenever
        // it was opened.
        if (conn != null) {
            conn.disconnect();
        }
    }
}
