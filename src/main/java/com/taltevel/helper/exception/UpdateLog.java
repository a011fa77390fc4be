package com.taltevel.helper.exception;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 崩溃信息的上报
 */
public class UpdateLog {

	private static final String TAG = "UpdateLog";
	private static final String BOUNDARY = "----CrashBoundary" + System.currentTimeMillis();

	public static class Response {
		public int statusCode;
	}

	/**
	 * 表单POST，出错时只打日志
	 */
	public static void requestServer(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "utf-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "utf-8"));
			}
			HttpURLConnection conn = open(url, "application/x-www-form-urlencoded");
			conn.getOutputStream().write(body.toString().getBytes("utf-8"));
			Log.d(TAG, "requestServer " + url + " : " + read(conn).statusCode);
		} catch (Exception e) {
			Log.d(TAG, "requestServer " + url + " failed: " + e);
		}
	}

	/**
	 * multipart POST上传文件
	 */
	public static Response uploadFile(String url, Map<String, String> params, String fileName, File file) throws IOException {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes("utf-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		out.flush();
		return read(conn);
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static Response read(HttpURLConnection conn) throws IOException {
		Response response = new Response();
		response.statusCode = conn.getResponseCode();
		InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			while (in.read(buffer) > 0) {
			}
			in.close();
		}
		conn.disconnect();
		return response;
	}
}
