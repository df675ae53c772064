package com.norvevia.android.web.eac;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to share common methods for webservice.
 *
 */
class HttpRequest {
	private static final String TAG = HttpRequest.class.getSimpleName(); 

	/**
	 * initial the SSL connection
	 * @throws EACContext.EACException	initial exception
	 */
	private static void initSslConnection() throws EACContext.EACException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// default trust managers and hostname verification stay in effect
			context.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			throw new EACContext.EACException("initial SSL connection error (no such algorithm)");
		} catch (KeyManagementException e) {
			throw new EACContext.EACException("initial SSL connection error (key management fail)");
		}
	}

	/**
	 * send an HTTP post request to specify server
	 * @param decryptKey Instructs us to decrypt the response data of the server using this key
	 * @param url The address of the server
	 * @param initSSL true or false to active the SSL service.
	 * @param paramsMap Collection transmission parameters
	 * @param timeStamp Instructs us to decrypt the response data of the server using this password
	 * @return A JSONObject from server response data.
	 * @throws EACContext.EACException Send request or decrypt the response data problem.
	 */
	public static JSONObject post(String decryptKey, URL url, boolean initSSL,
								  Map<String, String> paramsMap, String timeStamp) throws EACContext.EACException {
		if (initSSL) {
			initSslConnection();
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			conn.setDoOutput(true);
		} catch (IOException e) {
			throw new EACContext.EACException("open connection error");
		}

		OutputStream out = null;
		InputStream inputStream;
		try {
			Set<String> s = paramsMap.keySet();
			String params = "";
			Iterator<String> i = s.iterator();
			while (i.hasNext()) {
				String key = i.next();
				String value = paramsMap.get(key);
				if (i.hasNext()) {
					params += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
				} else
					params += key + "=" + URLEncoder.encode(value, "UTF-8");
			}
			out = conn.getOutputStream();
			byte[] bs = params.getBytes("UTF-8");
			out.write(bs);
		} catch (IOException e) {
			throw new EACContext.EACException("connection stream error");
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					throw new EACContext.EACException("close connection error");
				}
		}

		try {
			inputStream = conn.getInputStream();
			int resCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK != resCode) {
				Log.e(TAG, "query fail, response code = " + resCode);
				throw new EACContext.EACException("response stream fail, code = " + resCode);
			}

			StringWriter writer = new StringWriter();
			IOUtils.copy(inputStream, writer);
			inputStream.close();
			String cText = writer.toString();
			Log.e("Mirelle", "decode c text, length = " + cText.length());
			String json = DataCiphered.decode(writer.toString(), decryptKey, timeStamp);
			if (null == json) {
				Log.e(TAG, "decode fail, timestamp = " + timeStamp);
				throw new EACContext.EACException("data decode error");
			}

			Log.e("Mirelle", "decode text, length = " + json.length());

			return new JSONObject(json);
		} catch (IOException e) {
			throw new EACContext.EACException("response stream error");
		} catch (JSONException e) {
			throw new EACContext.EACException("response data to parse JSON error");
		} finally {
			conn.disconnect();
		}
	}
}
