package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Message;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Slot;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    SpiderQueryTask(String path2, int messageWhat2, Handler handler2, int dataType2, int posX2, int posY2, int radius2, byte orderType2, byte onlyFree2, int curPage2, int pageSize2, String name2, int code2, byte verifiedType2, int areaId2, int userId2, String password2) {
        this.path = path2;
        this.messageWhat = messageWhat2;
        this.handler = handler2;
        this.dataType = dataType2;
        this.posX = posX2;
        this.posY = posY2;
        this.radius = radius2;
        this.orderType = orderType2;
        this.onlyFree = onlyFree2;
        this.curPage = curPage2;
        this.pageSize = pageSize2;
        this.name = name2;
        this.code = code2;
        this.verifiedType = verifiedType2;
        this.areaId = areaId2;
        this.userId = userId2;
        this.password = password2;
    }

    @Override // java.lang.Runnable
    public void run() {
        String response = null;
        HttpURLConnection urlConnection = null;
        String urlStr = String.valueOf(NaviHelper.baseUrl) + "/spider/" + this.path;
        int msgType = this.messageWhat;
        try {
            urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            if (urlConnection != null) {
                CameraHub.configureMultipartConnection(urlConnection);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                CameraHub.writeContentHeader(dos);
                dos.writeBytes("version=1;datatype=" + this.dataType + ";POSX=" + this.posX + ";POSY=" + this.posY + ";radium=" + this.radius + ";ordertype=" + ((int) this.orderType) + ";onlyfree=" + ((int) this.onlyFree) + ";curpage=" + this.curPage + ";pagesize=" + this.pageSize + ";name=");
                byte[] tmpBytes = this.name.getBytes("gbk");
                dos.write(tmpBytes, 0, tmpBytes.length);
                CameraHub.timeHelper.setToNow();
                dos.writeBytes(";code=" + this.code + ";verifiedtype=" + ((int) this.verifiedType) + ";curtime=" + ((int) (CameraHub.timeHelper.toMillis(false) / 1000)) + ";areaid=" + this.areaId + ";userid=" + this.userId + ";");
                if (this.password != null) {
                    dos.writeBytes("pwd=" + this.password + ";");
                }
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
            boolean retry;
            String exceptionStr = e.toString().toLowerCase();
            if (exceptionStr.indexOf("connection") < 0 || exceptionStr.indexOf("reset") < 0 || exceptionStr.indexOf("peer") < 0) {
                response = null;
                retry = true;
            } else {
                response = "访问服务器失败!";
                retry = false;
            }
            if (retry) {
                response = "查找失败.";
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                Slot results2 = new Slot();
                Message msg2 = Message.obtain();
                msg2.what = -1;
                results2.second = response;
                msg2.obj = results2;
                this.handler.sendMessage(msg2);
            }
        } catch (Throwable th) {
            if (urlConnection != null) {
                urlConnection.disconnect();
                Slot results3 = new Slot();
                Message msg3 = Message.obtain();
                msg3.what = msgType;
                results3.second = response;
                msg3.obj = results3;
                this.handler.sendMessage(msg3);
            }
            throw th;
        }
    }
}
