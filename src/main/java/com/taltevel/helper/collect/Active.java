package com.taltevel.helper.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a one-time activation report with device details to the activation URL, on a background
 * thread.
 */
public class Active
{
	private static String mCheckUrl = "https://x.sdk-host.example/tempSdkApi/activation.php";
	public static Context mContext;
	
	public interface CheckListener
	{
		public void onFinish(String result);
	}

	private static String getActivateUrl(Context context) {
		String url = BaseApplication.okconfig.getProperty("activate.url");
		if (TextUtils.isEmpty(url)) {
			url = mCheckUrl;
		}
		return url;
	}
	
	/**
	 * Does nothing when the context is null or when either "done" marker from an earlier run
	 * exists.
	 */
	public static final void check(final Context context, final String gameId)
	{
		mContext = context;
		if (context == null)
			return;
		final String ext = null;
		final File checkFile = context.getFileStreamPath("lk-check-config");
		// The file is written only after an HTTP 200, and the preference only when sending throws.
		// A non-200 reply writes neither, so the report is sent again on the next call.
		if (checkFile.exists() || getSharedPreferences(context)) {
			return;
		}

		Logger.d(ext + ":" + context);
		// This action code selects the branch that builds the device report in the overload below.
		check(context, -1161903906, ext, new CheckListener() {
			@Override
			public void onFinish(String result) {
				// Null comes back only when checkInternal had no context.
				if (result == null)
					return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					jsonObject.put("gameid", gameId);
					result = jsonObject.toString();
				} catch (Exception e) {
					Logger.d("Check():json object error!");
				}

				InputStream is = null;
				try {
					Logger.d("active url=" + getActivateUrl(context));
					final URL uri = new URL(getActivateUrl(context));
					final HttpURLConnection httpConn = (HttpURLConnection) uri.openConnection();

					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestMethod("POST");

					final byte[] requestStringBytes = result.getBytes("UTF-8");
					// The length counts bytes, not characters, because UTF-8 can use several bytes
					// per character.
					httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
					httpConn.setRequestProperty("Content-Type", "text/plain");
					httpConn.setRequestProperty("Connection", "Keep-Alive");
					httpConn.setRequestProperty("Charset", "UTF-8");

					final OutputStream outputStream = httpConn.getOutputStream();
					outputStream.write(requestStringBytes);
					outputStream.close();
					final int responseCode = httpConn.getResponseCode();
					Logger.d("responseCode=" + responseCode);
					if (HttpURLConnection.HTTP_OK == responseCode) {
						is = httpConn.getInputStream();
						final ByteArrayOutputStream bos = new ByteArrayOutputStream();
						final byte[] buffer = new byte[1024];
						int len = 0;
						// Copies the response until read returns -1 at end of stream.
						while ((len = is.read(buffer)) > 0) {
							bos.write(buffer, 0, len);
						}

						final byte[] bytes = bos.toByteArray();
						final String result2 = new String(bytes, "utf-8");
						Logger.d("result=" + result2);
						Logger.d("upload check result successful!");
						try {
							final FileOutputStream fos = context.openFileOutput("lk-check-config", Context.MODE_PRIVATE);
							fos.write("init".getBytes("UTF-8"));
							fos.close();
						} catch (Exception e) {
							Logger.d(e.toString());
						}
					} else {
						Logger.d("upload check result failed!" + responseCode);
					}
					httpConn.disconnect();
					// 非 200 响应时没有输入流
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Logger.d("Exception: " + e.getCause());
					saveSharedPreferences(context);
				}
			}
		});
	}
	
	private static void saveSharedPreferences(Context context) {
		SharedPreferences spf = context.getSharedPreferences("lk-check-config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("init", true);
		edit.commit();	
	}
	
	private static boolean getSharedPreferences(Context context) {
		SharedPreferences spf = context.getSharedPreferences("lk-check-config", Context.MODE_PRIVATE);
		return spf.getBoolean("init", false);
	}

	/**
	 * The listener runs on the new thread, not the main thread. For any other action it receives
	 * only {"action":n}.
	 */
	public static void check(final Context context, final int action, final String ext, final CheckListener checkListener) {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject msg = new JSONObject();
					msg.put("action", action);
					switch (action) {
					case -1161903906: {
						final String checkResult = checkInternal(context, ext);
						Logger.i("checkResult=" + checkResult);
						if (checkListener != null)
							checkListener.onFinish(checkResult);
						break;
					}
					}

					if (action != -1161903906) {
						Logger.d(msg.toString());
						if (checkListener != null)
							checkListener.onFinish(msg.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@SuppressWarnings("deprecation")
	private static final String checkInternal(Context context, String ext) {
		if (context == null)
			return null;
		final JSONObject msg = new JSONObject();
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		final int densityDpi = dm.densityDpi;
		try {
			msg.put("screen", width + ":" + height + ":" + densityDpi);//分辨率
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			msg.put("wifi", AppUtils.isWiFi(context));//是否wifi
			msg.put("phonenumber", "null");//电话号码
			msg.put("gameId", User.gameId);//游戏id
			msg.put("activationSDKTime", AppUtils.timedate(System.currentTimeMillis()));//激活时间
			// Whole seconds cast to int, which stays positive until the year 2038.
			msg.put("timestamp", (int) (System.currentTimeMillis() / 1000L));//时间戳（秒）
			final String installid = DeviceUtils.id(context);//sdk生成的设备id
			if (TextUtils.isEmpty(installid))
				msg.put("installid", "null");
			else
				msg.put("installid", installid);

			try {
				final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				final String deviceid = tm.getDeviceId(); // 设备唯一标识 ,如IMEI for GSM and the MEID or ESN for CDMA phones
				if (TextUtils.isEmpty(deviceid))
					msg.put("deviceid", "null");
				else
					msg.put("deviceid", deviceid);
				final String country = tm.getNetworkCountryIso();//当前网络的国别
				if (TextUtils.isEmpty(country))
					msg.put("country", "null");
				else
					msg.put("country", country);
				final String opcode = tm.getNetworkOperator();//当前网络运营商代码
				if (TextUtils.isEmpty(opcode))
					msg.put("opcode", "null");
				else
					msg.put("opcode", opcode);
				final String opname = tm.getNetworkOperatorName(); //当前网络运营商名
				if (TextUtils.isEmpty(opname))
					msg.put("opname", "null");
				else
					msg.put("opname", opname);
				msg.put("nwtype", tm.getNetworkType());//当前使用的网络类型
				// SIM and build fields are added only when ext is null, and check(Context, String)
				// always passes null.
				if (ext == null)
				{
					msg.put("devicetype", tm.getPhoneType());// 手机类型,例如:PHONE_TYPE_GSM PHONE_TYPE_CDMA
					final String simcountry = tm.getSimCountryIso(); // SIM卡的国别
					if (TextUtils.isEmpty(simcountry))
						msg.put("simcountry", "null");
					else
						msg.put("simcountry", simcountry);
					final String simopcode = tm.getSimOperator();//SIM卡运营商代码
					if (TextUtils.isEmpty(simopcode))
						msg.put("simopcode", "null");
					else
						msg.put("simopcode", simopcode);
					final String simopname = tm.getSimOperatorName();//SIM卡运营商名
					if (TextUtils.isEmpty(simopname))
						msg.put("simopname", "null");
					else
						msg.put("simopname", simopname);
					final String imsi = tm.getSubscriberId(); //IMSI
					if (TextUtils.isEmpty(imsi))
						msg.put("imsi", "null");
					else
						msg.put("imsi", imsi);
					msg.put("product", Build.PRODUCT);//产品
					msg.put("industrial", Build.DEVICE);//设备名
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg.put("sdk", Build.VERSION.SDK_INT);//sdk版本
			msg.put("model", Build.MODEL);//机型
			Logger.d(msg.toString());
		} catch (Exception e) {
			Logger.d(e.toString());
		}
		return msg.toString();
	}
}
