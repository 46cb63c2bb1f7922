/*
 * Sends HTTP requests and returns the response body as a UTF-8 string, turning every failure into
 * an empty string. Both request methods use the same timeouts, read the reply through readBody and
 * always disconnect. UploadFileUitls also uses readBody, where a non-200 status gives an empty
 * string just as an exception does, but without a log line.
 */
package com.ralleno.photograph.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求，失败时返回""
 */
public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** POST 一段 JSON，返回应答正文 */
	public static String getHttpString(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// A null body is sent as an empty one. The fixed length lets the body stream without
			// buffering, so it must match the number of bytes written.
			byte[] body = (json == null ? "" : json).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			CommonUtils.E(TAG, url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** GET 请求 */
	public static String getHttpStringWithGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			return readBody(conn);
		} catch (Exception e) {
			CommonUtils.E(TAG, url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String readBody(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads in 4 KB chunks until end of stream, then decodes the whole buffer at once. This
		// keeps multibyte characters that are split across chunks intact.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
