package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Message;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one cached file as a multipart body. It always posts a Slot back to the handler, whether
 * or not the upload worked.
 */
class FileUploadTask implements Runnable {
    private final int messageWhat;
    private final String localPath;
    private final String uploadUrl;
    private final int mode;
    private final int resultType;
    private final String cacheDir;
    private final String directory;
    private final int arg1;
    private final int arg2;
    private final Handler handler;
    private final Object extra;

    FileUploadTask(int messageWhat, String localPath, String uploadUrl, int mode, String cacheDir, String directory, int arg1, int arg2, Object extra, int resultType, Handler handler) {
        this.messageWhat = messageWhat;
        this.localPath = localPath;
        this.uploadUrl = uploadUrl;
        this.mode = mode;
        this.cacheDir = cacheDir;
        this.directory = directory;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.extra = extra;
        this.resultType = resultType;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public void run() {
        String response = null;
        // The filename sent to the server starts as the local name and is renamed below when mode
        // is non-zero.
        String fileKey = this.localPath;
        Slot result = new Slot();
        int messageType = this.messageWhat;
        result.succeeded = true;
        result.colIndex = 0;
        HttpURLConnection connection = null;
        DataOutputStream uploadStream;
        try {
            connection = (HttpURLConnection) new URL(this.uploadUrl).openConnection();
            CameraHub.configureMultipartConnection(connection);
            uploadStream = new DataOutputStream(connection.getOutputStream());
            CameraHub.writeContentHeader(uploadStream);
            if (this.mode != 0) {
                // For "abc_xyz.dat", baseName is "abc_xyz" and parts is ["abc","xyz"]. The name
                // stays "abc_xyz.spd" only when "xyz" matches the current nav. Otherwise it is
                // rebuilt from "abc" and mode.
                String baseName = NaviHelper.splitString(this.localPath, ".")[0];
                String[] parts = NaviHelper.splitString(baseName, "_");
                if (parts.length <= 1) {
                    fileKey = CameraHub.buildSpdFileName(parts[0], this.mode);
                } else if (!CameraHub.matchesCurrentNav(parts[1])) {
                    fileKey = CameraHub.buildSpdFileName(parts[0], this.mode);
                } else {
                    fileKey = baseName + ".spd";
                }
            }
            // writeBytes keeps only the low byte of each char, so text that may hold Chinese is
            // encoded as GBK and written with write instead.
            byte[] keyBytes = fileKey.getBytes("gbk");
            byte[] fileData = CameraHub.readFileBytesFromDir(this.cacheDir, this.localPath);
            if (fileData != null) {
                if (this.mode != 0) {
                    // The file bytes are scrambled in place before they are sent.
                    NaviHelper.navSettings.scrambleBlock(fileData, (short) 10, fileData.length);
                    String thumbnail = null;
                    String metaHeader = "AreaID=" + CameraHub.selfUser.recordId + "; UserID=" + CameraHub.selfUser.serial + "; ModAreaID=" + CameraHub.selfUser.recordId + "; ModUserID=" + CameraHub.selfUser.serial + "; RecommenderAreaID=0; RecommenderUserID=0; cooperatorID=0;uploadtype=1;\r\n";
                    uploadStream.writeBytes(metaHeader + "Fee=0; datatype=" + NaviHelper.navSettings.guideType + "; POSX=" + NaviHelper.navSettings.startPoint.x + "; POSY=" + NaviHelper.navSettings.startPoint.y + ";\r\n");
                    uploadStream.writeBytes("name=");
                    if (NaviHelper.navSettings.startRoadName != null) {
                        byte[] nameBytes = NaviHelper.navSettings.startRoadName.getBytes("gbk");
                        uploadStream.write(nameBytes, 0, nameBytes.length);
                    }
                    uploadStream.writeBytes("; dir=" + this.directory + "; filename=");
                    uploadStream.write(keyBytes, 0, keyBytes.length);
                    // For a destination of "a|b^c" the thumbnail becomes "_b". Without a '^', or
                    // without a '|' in the first piece, it is empty.
                    String[] bodyParts = NaviHelper.splitString(NaviHelper.navSettings.destinationName, "^");
                    if (bodyParts == null || bodyParts.length <= 1) {
                        thumbnail = "";
                    } else {
                        String[] firstFields = NaviHelper.splitString(bodyParts[0], "|");
                        if (firstFields.length > 1) {
                            thumbnail = "_" + firstFields[1];
                        } else {
                            thumbnail = "";
                        }
                    }
                    String ext = ";tel=" + (NaviHelper.navSettings.tel != null ? NaviHelper.navSettings.tel : "") + "; www=" + (NaviHelper.navSettings.website != null ? NaviHelper.navSettings.website : "") + ";navindex=0;thumbnail=";
                    uploadStream.writeBytes(ext);
                    byte[] thumbnailBytes = thumbnail.getBytes("gbk");
                    uploadStream.write(thumbnailBytes, 0, thumbnailBytes.length);
                    uploadStream.writeBytes(";city=" + NaviHelper.navSettings.city + ";pwd=" + CameraHub.defaultSecret + ";\r\n\r\n");
                } else {
                    uploadStream.writeBytes("filelen=" + fileData.length + ";dir=" + this.directory + ";\r\n");
                    uploadStream.writeBytes("name=");
                    uploadStream.write(keyBytes, 0, keyBytes.length);
                    uploadStream.writeBytes(";\r\n\r\n");
                }
                // The file bytes follow the blank line that ends the header block.
                uploadStream.write(fileData, 0, fileData.length);
                CameraHub.writeFooter(uploadStream);
                InputStream responseStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                byte[] responseBytes = new byte[2048];
                int total = 0;
                int bufferSize = 2048;
                while (true) {
                    int count = responseStream.read(buffer);
                    if (count != -1) {
                        // Each read returns at most 1024 bytes, so growing by 1024 always makes
                        // room. For example, total 2000 plus count 100 grows the buffer to 3072.
                        if (total + count > bufferSize) {
                            bufferSize += 1024;
                            byte[] temp = new byte[bufferSize];
                            System.arraycopy(responseBytes, 0, temp, 0, total);
                            responseBytes = temp;
                        }
                        System.arraycopy(buffer, 0, responseBytes, total, count);
                        total += count;
                    } else {
                        // The request stream is closed only after the whole response has been
                        // read.
                        uploadStream.close();
                        response = new String(responseBytes, 0, total, "gbk");
                        break;
                    }
                }
            } else {
                // colIndex reports the outcome: 0 uploaded, 1 local file missing, 2 exception.
                result.succeeded = false;
                result.colIndex = 1;
                response = "待上传文件不存在!";
            }
        } catch (Exception e) {
            result.succeeded = false;
            result.colIndex = 2;
            response = "上传出错!";
        }
        if (connection != null) {
            connection.disconnect();
        }
        Message msg = Message.obtain();
        msg.what = messageType;
        msg.arg1 = this.arg1;
        msg.arg2 = this.arg2;
        result.second = response;
        result.label = fileKey;
        result.first = this.extra;
        // rowIndex carries resultType back to the receiver, and label carries the filename
        // actually sent.
        result.rowIndex = this.resultType;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }
}
