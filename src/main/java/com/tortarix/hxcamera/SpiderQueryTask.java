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
 * Posts one search query to the spider service and sends the raw GBK response to the handler.
 */
class SpiderQueryTask implements Runnable {
    private final String path;
    private final int messageWhat;
    private final Handler handler;
    private final int dataType;
    private final int posX;
    private final int posY;
    private final int radius;
    private final int code;
    private final int areaId;
    private final int userId;
    private final int pageSize;
    private final int curPage;
    private final byte orderType;
    private final byte onlyFree;
    private final byte verifiedType;
    private final String name;
    private final String password;

    SpiderQueryTask(String path, int messageWhat, Handler handler, int dataType, int posX, int posY, int radius, byte orderType, byte onlyFree, int curPage, int pageSize, String name, int code, byte verifiedType, int areaId, int userId, String password) {
        this.path = path;
        this.messageWhat = messageWhat;
        this.handler = handler;
        this.dataType = dataType;
        this.posX = posX;
        this.posY = posY;
        this.radius = radius;
        this.orderType = orderType;
        this.onlyFree = onlyFree;
        this.curPage = curPage;
        this.pageSize = pageSize;
        this.name = name;
        this.code = code;
        this.verifiedType = verifiedType;
        this.areaId = areaId;
        this.userId = userId;
        this.password = password;
    }

    @Override // java.lang.Runnable
    public void run() {
        String response = null;
        HttpURLConnection urlConnection = null;
        // The relative path is appended under baseUrl + "/spider/".
        String urlStr = NaviHelper.baseUrl + "/spider/" + this.path;
        int msgType = this.messageWhat;
        try {
            urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            if (urlConnection != null) {
                CameraHub.configureMultipartConnection(urlConnection);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                CameraHub.writeContentHeader(dos);
                dos.writeBytes("version=1;datatype=" + this.dataType + ";POSX=" + this.posX + ";POSY=" + this.posY + ";radium=" + this.radius + ";ordertype=" + this.orderType + ";onlyfree=" + this.onlyFree + ";curpage=" + this.curPage + ";pagesize=" + this.pageSize + ";name=");
                // name must not be null, because it is encoded here without a check.
                byte[] nameBytes = this.name.getBytes("gbk");
                dos.write(nameBytes, 0, nameBytes.length);
                CameraHub.timeHelper.setToNow();
                // curtime is the current time in whole seconds, cast to int.
                dos.writeBytes(";code=" + this.code + ";verifiedtype=" + this.verifiedType + ";curtime=" + ((int) (CameraHub.timeHelper.toMillis(false) / 1000)) + ";areaid=" + this.areaId + ";userid=" + this.userId + ";");
                // The pwd field is sent only when a password was given.
                if (this.password != null) {
                    dos.writeBytes("pwd=" + this.password + ";");
                }
                // These three line breaks and the boundary end the request body.
                dos.writeBytes("\r\n\r\n\r\n" + CameraHub.getBoundary() + "\r\n");
                dos.flush();
                InputStream stream = urlConnection.getInputStream();
                byte[] tempBuffer = new byte[1024];
                byte[] responseBytes = new byte[2048];
                int total = 0;
                int bufferSize = 2048;
                while (true) {
                    int count = stream.read(tempBuffer);
                    if (count == -1) {
                        break;
                    }
                    // Reads are at most 1024 bytes, so a single 1024-byte growth step is always
                    // enough.
                    if (total + count > bufferSize) {
                        bufferSize += 1024;
                        byte[] temp = new byte[bufferSize];
                        System.arraycopy(responseBytes, 0, temp, 0, total);
                        responseBytes = temp;
                    }
                    System.arraycopy(tempBuffer, 0, responseBytes, total, count);
                    total += count;
                }
                dos.close();
                response = new String(responseBytes, 0, total, "gbk");
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                Slot results = new Slot();
                Message msg = Message.obtain();
                msg.what = msgType;
                results.second = response;
                msg.obj = results;
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            boolean searchFailed;
            String exceptionStr = e.toString().toLowerCase();
            // Only a message containing all three of "connection", "reset" and "peer" is reported
            // as a failure to reach the server. Everything else is reported as a failed search.
            if (exceptionStr.indexOf("connection") < 0 || exceptionStr.indexOf("reset") < 0 || exceptionStr.indexOf("peer") < 0) {
                response = null;
                searchFailed = true;
            } else {
                response = "访问服务器失败!";
                searchFailed = false;
            }
            if (searchFailed) {
                response = "查找失败.";
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                Slot results = new Slot();
                Message msg = Message.obtain();
                // Errors are posted with what = -1 rather than the caller's code.
                msg.what = -1;
                results.second = response;
                msg.obj = results;
                this.handler.sendMessage(msg);
            }
        } catch (Throwable th) {
            // Throwables that are not Exceptions still post the caller's code with a null
            // response, then propagate.
            if (urlConnection != null) {
                urlConnection.disconnect();
                Slot results = new Slot();
                Message msg = Message.obtain();
                msg.what = msgType;
                results.second = response;
                msg.obj = results;
                this.handler.sendMessage(msg);
            }
            throw th;
        }
    }
}
