package com.taldatec.sdk.googleplay.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The pay servers' requests: form POSTs on a worker thread whose reply body goes back to the listener.
 */
public class Hepler {
	private static final String TAG = "googleplay";

	public interface PrePayListener {
		void onPrePayFinish(String contentString);
	}

	public interface CheckPurchaseListener {
		void checkPurchaseFinish(String contentString);
	}

	/** The pre-order: the reply (empty when the request failed) reaches the listener on the UI thread. */
	public static void prePayRequest(final String url, final Map<String, String> map, final PrePayListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = post(url, map);
				final String content = reply == null ? "" : reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onPrePayFinish(content);
					}
				});
			}
		}).start();
	}

	/** The purchase check: the reply reaches the listener on the worker thread; nothing when the request failed. */
	public static void checkPurchaseRequest(final String url, final Map<String, String> map,
			final CheckPurchaseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = post(url, map);
				if (reply != null) {
					listener.checkPurchaseFinish(reply);
				}
			}
		}).start();
	}

	private static String post(String url, Map<String, String> map) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "request " + url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "request " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
