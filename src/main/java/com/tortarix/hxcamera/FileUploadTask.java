package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Message;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    FileUploadTask(int messageWhat2, String localPath2, String uploadUrl2, int mode2, String cacheDir2, String directory2, int arg1Val, int arg2Val, Object extra2, int resultType2, Handler handler2) {
        this.messageWhat = messageWhat2;
        this.localPath = localPath2;
        this.uploadUrl = uploadUrl2;
        this.mode = mode2;
        this.cacheDir = cacheDir2;
        this.directory = directory2;
        this.arg1 = arg1Val;
        this.arg2 = arg2Val;
        this.extra = extra2;
        this.resultType = resultType2;
        this.handler = handler2;
    }

    @Override // java.lang.Runnable
    public void run() {
        String response = null;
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
                String baseName = NaviHelper.splitString(this.localPath, ".")[0];
                String[] parts = NaviHelper.splitString(baseName, "_");
                if (parts.length <= 1) {
                    fileKey = CameraHub.buildSpdFileName(parts[0], this.mode);
                } else if (!CameraHub.matchesCurrentNav(parts[1])) {
                    fileKey = CameraHub.buildSpdFileName(parts[0], this.mode);
                } else {
                    fileKey = String.valueOf(baseName) + ".spd";
                }
            }
            byte[] keyBytes = fileKey.getBytes("gbk");
            byte[] fileData = CameraHub.readFileBytesFromDir(this.cacheDir, this.localPath);
            if (fileData != null) {
                if (this.mode != 0) {
                    int dataLen = fileData.length;
                    NaviHelper.navSettings.scrambleBlock(fileData, (short) 10, dataLen);
                    String tmpStr = null;
                    String metaHeader = "AreaID=" + ((int) CameraHub.selfUser.recordId) + "; UserID=" + CameraHub.selfUser.serial + "; ModAreaID=" + ((int) CameraHub.selfUser.recordId) + "; ModUserID=" + CameraHub.selfUser.serial + "; RecommenderAreaID=0; RecommenderUserID=0; cooperatorID=0;uploadtype=1;\r\n";
                    uploadStream.writeBytes(String.valueOf(metaHeader) + "Fee=0; datatype=" + NaviHelper.navSettings.guideType + "; POSX=" + NaviHelper.navSettings.startPoint.x + "; POSY=" + NaviHelper.navSettings.startPoint.y + ";\r\n");
                    uploadStream.writeBytes("name=");
                    if (NaviHelper.navSettings.startRoadName != null) {
                        byte[] tmpBytes = NaviHelper.navSettings.startRoadName.getBytes("gbk");
                        uploadStream.write(tmpBytes, 0, tmpBytes.length);
                    }
                    uploadStream.writeBytes("; dir=" + this.directory + "; filename=");
                    uploadStream.write(keyBytes, 0, keyBytes.length);
                    String[] bodyParts = NaviHelper.splitString(NaviHelper.navSettings.destinationName, "^");
                    if (bodyParts == null || bodyParts.length <= 1) {
                        tmpStr = "";
                    } else {
                        String[] item0 = NaviHelper.splitString(bodyParts[0], "|");
                        if (item0.length > 1) {
                            tmpStr = "_" + item0[1];
                        } else {
                            tmpStr = "";
                        }
                    }
                    String ext = ";tel=" + (NaviHelper.navSettings.tel != null ? NaviHelper.navSettings.tel : "") + "; www=" + (NaviHelper.navSettings.website != null ? NaviHelper.navSettings.website : "") + ";navindex=0;thumbnail=";
                    uploadStream.writeBytes(ext);
                    byte[] extBytes = tmpStr.getBytes("gbk");
                    uploadStream.write(extBytes, 0, extBytes.length);
                    uploadStream.writeBytes(";city=" + NaviHelper.navSettings.city + ";pwd=" + CameraHub.defaultSecret + ";\r\n\r\n");
                } else {
                    int dataLen = fileData.length;
                    uploadStream.writeBytes("filelen=" + dataLen + ";dir=" + this.directory + ";\r\n");
                    uploadStream.writeBytes("name=");
                    uploadStream.write(keyBytes, 0, keyBytes.length);
                    uploadStream.writeBytes(";\r\n\r\n");
                }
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
                        if (total + count > bufferSize) {
                            bufferSize += 1024;
                            byte[] temp = new byte[bufferSize];
                            System.arraycopy(responseBytes, 0, temp, 0, total);
                            responseBytes = temp;
                        }
                        System.arraycopy(buffer, 0, responseBytes, total, count);
                        total += count;
                    } else {
                        uploadStream.close();
                        response = new String(responseBytes, 0, total, "gbk");
                        break;
                    }
                }
            } else {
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
        result.rowIndex = this.resultType;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }
}
