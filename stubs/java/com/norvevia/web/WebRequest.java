package com.norvevia.web;

import android.util.Log;

import com.norvevia.web.data.BWSData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the transport of the vendor's web client library (com.norvevia.web), which is not
 * to be had: each operation posts its request JSON to http://host:port/operation of the host given
 * to init and returns the JSON reply. A request that fails on the way gives State
 * BWSData.ERROR_REQUEST, a reply that is not JSON gives BWSData.ERROR_JSON_PARSING_ERROR.
 */
class WebRequest {

    static JSONObject post(String tag, boolean debug, String appName, String host, String port,
                           String operation, JSONObject request) {
        String text;
        try {
            URL url = new URL("http", host, Integer.parseInt(port), "/" + operation);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("AppName", appName == null ? "" : appName);
            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
            text = body.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            Log.e(tag, operation + " request failed: " + e);
            return error(BWSData.ERROR_REQUEST, "Request failed: " + e.getMessage());
        }
        if (debug) {
            Log.d(tag, operation + " " + request + " -> " + text);
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return error(BWSData.ERROR_JSON_PARSING_ERROR, "Reply is not JSON: " + text);
        }
    }

    static JSONObject error(int state, String description) {
        JSONObject o = new JSONObject();
        try {
            o.put("State", state);
            o.put("Description", description);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }
}
