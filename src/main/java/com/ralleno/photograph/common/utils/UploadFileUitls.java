/*
 * Posts a JSON parameter and an optional file as one multipart/form-data request. It returns the
 * response body, or an empty string on any failure or non-200 status. The body is written by hand:
 * a param part, then a file part when the path names an existing file, then the closing boundary.
 * HttpUtils.readBody then reads the reply.
 */
package com.ralleno.photograph.common.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data，字段 param 为 JSON 参数，file 为文件
 */
public class UploadFileUitls {

	private static final String TAG = UploadFileUitls.class.getSimpleName();
	private static final String LINE_END = "\r\n";

	/** 失败时返回"" */
	public static String upload(String path, String url, String json) {
		// A random UUID serves as the boundary, so it is very unlikely to appear inside the JSON
		// or file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"param\"" + LINE_END
					+ "Content-Type: application/json; charset=UTF-8" + LINE_END
					+ LINE_END + json + LINE_END).getBytes("UTF-8"));
			File file = new File(path);
			// A missing path, or one naming a directory, sends only the param part and does not
			// fail.
			if (file.isFile()) {
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END
						+ LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				// Each part's data must end with CRLF before the next boundary line.
				out.write(LINE_END.getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			return HttpUtils.readBody(conn);
		} catch (Exception e) {
			CommonUtils.E(TAG, url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
