package com.ui.common;

import android.content.Context;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * POSTs jsonBody to url and hands the reply body to callback. It blocks until the reply is
     * read, so it must not run on the main thread.
     */
    public static void synPost(Context context, String url, String jsonBody, HttpCallback callback) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(jsonBody.getBytes("UTF-8"));
        out.close();
        // For an HTTP error status getInputStream throws IOException, so callback is not called
        // then.
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line breaks, so a body of several lines reaches callback joined.
            sb.append(line);
        }
        reader.close();
        conn.disconnect();
        // callback runs on the calling thread, after the connection is closed.
        callback.onHttpCallback(context, sb.toString());
    }
}
