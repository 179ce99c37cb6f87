package com.tortarix.hxcamera;

import android.text.format.Time;

import com.tortarix.navigation.NaviHelper;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one statistics body and records the date locally if the server answers "success".
 */
class StatisticsUploadTask implements Runnable {
    private final String query;
    private final String body;
    private final Time time;

    StatisticsUploadTask(String query, String body, Time time) {
        this.query = query;
        this.body = body;
        this.time = time;
    }

    @Override // java.lang.Runnable
    public void run() {
        String urlStr = NaviHelper.baseUrl + "/spider/" + this.query;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            if (urlConnection != null) {
                CameraHub.configureMultipartConnection(urlConnection);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                CameraHub.writeContentHeader(dos);
                dos.writeBytes(this.body);
                dos.writeBytes("\r\n\r\n\r\n" + CameraHub.getBoundary() + "\r\n");
                dos.flush();
                InputStream inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                // Only the first chunk of the response is read and checked for "success".
                int read = inputStream.read(buffer);
                dos.close();
                inputStream.close();
                urlConnection.disconnect();
                if (read != -1 && new String(buffer, 0, read, "gbk").contains("success")) {
                    // Time.month counts from 0, so January is written as 1. On failure the file is
                    // left unchanged.
                    NaviHelper.writeStringFile(NaviHelper.naviDir, "statistics.txt", this.time.year + ":" + (this.time.month + 1) + ":" + this.time.monthDay);
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed, and nothing is recorded.
            e.toString();
        }
    }
}
