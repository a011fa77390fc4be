package com.taltevel.helper.collect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 此类主要是提供给登录环节 <br>
 * 登录数据的收集与提交 .
 *
 */
public class Login {

	/** 登录 状态  成功 */
	public static final String LOGIN_SUCCESS = "1";
	/** 登录 状态  失败 */
	public static final String LOGIN_FAILED = "0";
	/** 登录 状态  取消 */
	public static final String LOGIN_CANCEL = "2";

	private static final int CONNECT_TIME_OUT = 3 * 1000;
	private static final int READ_TIME_OUT = 3 * 1000;
	static int mRetry = 0;//计数， 若失败则重发

	public static final String url = "http://sdkdata.sdkvendor.example";

	/**
	 * Builds the login event and hands it to the thread pool, so this returns before the POST is
	 * sent. If Active.mContext is null, androidId and imei are sent as empty strings.
	 */
	public static final void loginEvent(String status, String gameId, String msg) {
		LKEvent event = new LKEvent();
		event.setEventId("lk_sdk_login");
		event.setEventTime(String.valueOf(System.currentTimeMillis()));
		event.setStatus(status);
		event.setMessage(msg);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("logId", event.getLogId());
		map.put("gameId", gameId);
		map.put("androidId", getAndroidId(Active.mContext));
		map.put("imei", getDvid(Active.mContext));
		map.put("idfa", "");
		JSONObject obj = new JSONObject(map);

		event.setEventValue(obj);

		request(url, event.toString());
	}

	/**
	 * synchronized only covers the hand-off to the executor. The POST itself runs on a pool
	 * thread. The retry count passed here is 0, so a failure is logged once and not resent.
	 */
	private static synchronized void request(final String url, final String strInfo) {
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				byte[] content = null;
				try {
					content = getHttpResponseContentByPost(new URL(url), strInfo, 0);
					if (content != null) {
						Logger.d("submit event success.");
					} else {
						Logger.d("submit event failed.");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Returns the response body only for HTTP 200. Any other code or an exception yields null.
	 */
	private static byte[] getHttpResponseContentByPost(final URL url, final String strInfo, int retry) {
		mRetry = retry;
		byte[] data = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				conn.setRequestProperty("Connection", "close");
			}
			

			os = conn.getOutputStream();
			// The body is sent as UTF-8 bytes to match the JSON content type set above.
			os.write(strInfo.getBytes("UTF-8"));
			os.flush();

			int code = conn.getResponseCode();
			Logger.i("Response code is: " + code);
			if (code == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream. The loop also stops on a 0-byte read.
				for (int len = 0; (len = is.read(buffer)) > 0;) {
					outStream.write(buffer, 0, len);
				}
				data = outStream.toByteArray();
			} else {
				if (retry > 0) {
					retry--;
					getHttpResponseContentByPost(url, strInfo, retry);
				} else {
					Logger.d("Retry "+mRetry+" times, but still failed.");
				}
			}
			
			conn.disconnect();
			// 非 200 响应时没有输入流
			if (is != null) {
				is.close();
			}
			os.close();
			
		}catch(Exception e) {
			Logger.w("exception: " + e.getMessage());
			
			if (retry > 0) {
				retry--;
				getHttpResponseContentByPost(url, strInfo, retry);
			}
		}

		return data;
	}

	public static String getAndroidId(Context context) {
		String strId = "";
		try {
			// A null context or a failed lookup leaves the empty string.
			strId = context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e) {
			Logger.w("Acquire ANDROID_ID failed.");
		}

		return strId;
	}

	public static String getDvid(Context context) {
		String imei = "";
		try {
			if (context != null) {
				TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId throws SecurityException without phone-state permission. It is
				// caught and the empty string is returned.
				imei = mTelephonyMgr.getDeviceId();
			}
		}catch(Exception e) {
			Logger.w("Acquire deviceId failed.");
		}

		return imei;
	}
}
