package com.taltevel.helper.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送 错误报告.
 * 
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String mCrashInterfaceUrl = "http://crash.api.sdkvendor.example:6080/crashInterfaceServlet";
	/**
	 * An eager singleton. The constructor tries once to load the native library, and on failure
	 * SoLoadSucc stays false.
	 */
	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private String mDeviceId;
	private String mGameId;
	private String mSDKVersion;
	// 默认的崩溃日志上传地址
	private static String mSubmitUrl = "http://sdkapi.gameplatform.example/uploadLog";
	private boolean SoLoadSucc = false;
	public final static int TYPE_JAVA = -1;
	public final static int TYPE_JNI = -2;

	private CrashHandler() {
		try {
			if(SoLoadSucc == false) {
				System.loadLibrary("CrashHandler");
				SoLoadSucc = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取实例
	 */
	public static CrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * 初始化，向系统设置 UncaughtException 处理类,获取默认 UncaughtException 处理类的句柄
	 */
	public void init(Context context) {
		// mContext stays null until this runs, and every report reads it.
		mContext = context;
		// 获取系统默认的 UncaughtException 处理类
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该 CrashHandler 为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
		if(SoLoadSucc)
		{
			// Only called when the library loaded. Without it, calling the native method throws
			// UnsatisfiedLinkError.
			jniInit();
		}
	}
	
	/**
	 * gameId and SDK version are set after the handler is installed. They are read at crash time
	 * and go into the file name and report body.
	 */
	public void init(Context context, String gameId, String SDKVersion) {
		init(context);
		mGameId = gameId;
		mSDKVersion = SDKVersion;
	}

	/**
	 * 当 UncaughtException 发生时转入该函数处理
	 */
	@Override
	public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
		// The crash is reported first. Then the previous handler is restored and the crash handed
		// to it, so the platform's own handling still runs.
		handleException(paramThrowable);
		if (mDefaultHandler != null) {
			// 设置默认线程异常处理
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
			// 交给默认处理器处理
			mDefaultHandler.uncaughtException(paramThread, paramThrowable);
		}
	}

	/**
	 * 自定义出错提示并提交错误信息到服务器
	 * 
	 * @return true:表示处理 false:未处理
	 */
	public boolean handleException(Throwable paramThrowable) {
		if (paramThrowable == null)
			return false;
		// A Java crash produces two reports: a text file written and uploaded, and a form posted
		// to the crash interface.
		submitInformation(mContext, paramThrowable);
		collectInfo(mContext, TYPE_JAVA, paramThrowable);
		return true;
	}
	
	/**
	 * 收集设备参数信息
	 */
	private void collectInfo(Context paramContext, int type, Object obj) {
		HashMap<String, String> mMaps = new HashMap<String, String>();
		mMaps.put("operSystem", "Android");
		mMaps.put("operSystemVersion", Build.VERSION.RELEASE);
		mMaps.put("equipId", DeviceUtils.id(paramContext));
		mMaps.put("cpuType", Build.CPU_ABI);
		mMaps.put("equipMentVersion", Build.MODEL);
		mMaps.put("gameId", mGameId);
		mMaps.put("gameVersion", AppUtils.getAppVersion(paramContext));
		mMaps.put("gamePackageName", paramContext.getPackageName());
		mMaps.put("passportName", User.userId);
		mMaps.put("networkType", AppUtils.getNetworkType(paramContext));

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		mMaps.put("crashTime", mSimpleDateFormat.format(new Date()));
		switch(type)
		{
			case TYPE_JNI: 
			{
				// In the native path obj is the logcat text.
				String mResult = (String)obj;
				try {
					String mCrashType = "Native Crash";
					// Base64.DEFAULT wraps the output every 76 characters.
					mMaps.put("crashType", Base64.encodeToString(mCrashType.getBytes("utf-8"), Base64.DEFAULT));
					mMaps.put("crashContent", Base64.encodeToString(mResult.getBytes("utf-8"), Base64.DEFAULT));
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				
			}
				break;
			case TYPE_JAVA: 
			{
				Throwable mThrowable = (Throwable)obj;
				Writer mWriter = new StringWriter();
				PrintWriter mPrintWriter = new PrintWriter(mWriter);
				mThrowable.printStackTrace(mPrintWriter);
				mThrowable.printStackTrace();
				// printStackTrace already prints the "Caused by" chain. This loop appends each
				// cause again, separated by CRLF.
				Throwable mCause = mThrowable.getCause();
				while (mCause != null) {
				    mCause.printStackTrace(mPrintWriter);
				    mPrintWriter.append("\r\n");
				    mCause = mCause.getCause();
				}
				mPrintWriter.close();
				String mResult = mWriter.toString();
				String mCrashType = mThrowable.getClass() + ": " + mThrowable.getMessage();
				try {
					mMaps.put("crashType", Base64.encodeToString(mCrashType.getBytes("utf-8"), Base64.DEFAULT));
					mMaps.put("crashContent", Base64.encodeToString(mResult.getBytes("utf-8"), Base64.DEFAULT));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
				break;
		}
		saveAndRequestServer(paramContext, mMaps);
	}

	private void saveAndRequestServer(Context context, HashMap<String, String> maps) {
		// Each map entry becomes one form pair. A null value, such as gameId before the
		// three-argument init, is passed on as null.
		Iterator<String> it = maps.keySet().iterator();
		ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		while (it.hasNext()) {
			String key = it.next();
			nvps.add(new BasicNameValuePair(key, maps.get(key)));
		}

		UpdateLog.requestServer(mCrashInterfaceUrl, nvps);
	}

	/**
	 * 获取设备相关参数
	 */
	public HashMap<String, String> getDeviceInfo(Context paramContext) {
		HashMap<String, String> mMaps = new HashMap<String, String>();
		// 应用包名
		mMaps.put("ApplicationPackageName", paramContext.getPackageName());
		// 应用版本号
		mMaps.put("ApplicationVersion", AppUtils.getAppVersion(paramContext));
		// 应用名
		mMaps.put("ApplicationName", AppUtils.getAppName(paramContext));
		// 时间
		mMaps.put("Time", String.valueOf(new Date().getTime()));
		// 设备型号
		mMaps.put("PhoneModel", String.valueOf(Build.BRAND) + String.valueOf(Build.PRODUCT));
		// 系统版本号
		mMaps.put("PhoneOs", Build.VERSION.RELEASE);
		// 设备ID
		try {
			// mDeviceId is cached here and saveInfoToLocal reads it for the file name, so this
			// must run before saving.
			mDeviceId = DeviceUtils.id(paramContext);
			mMaps.put("PhoneUnique", mDeviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMaps.put("PhoneCpu", Build.CPU_ABI);
		return mMaps;
	}

	/**
	 * 提交报告到服务器
	 */
	private void submitInformation(Context paramContext, Throwable paramThrowable) {
		HashMap<String, String> mMaps = getDeviceInfo(paramContext);
		// 拼接日志内容
		StringBuffer mStringBuffer = new StringBuffer();

		// HashMap iteration order is unspecified, so the order of lines in the file varies.
		for (Map.Entry<String, String> entry : mMaps.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			mStringBuffer.append(key + "=" + value + "\r\n");
		}

		mStringBuffer.append("CrashReason=" + paramThrowable.getMessage() + "\r\n");
		Writer mWriter = new StringWriter();
		PrintWriter mPrintWriter = new PrintWriter(mWriter);
		paramThrowable.printStackTrace(mPrintWriter);
		paramThrowable.printStackTrace();
		Throwable mCause = paramThrowable.getCause();
		while (mCause != null) {
			mCause.printStackTrace(mPrintWriter);
			mPrintWriter.append("\r\n");
			mCause = mCause.getCause();
		}
		mPrintWriter.close();
		String mResult = mWriter.toString();
		mStringBuffer.append("ErrorLog=" + mResult + "\r\n");
		if (mSDKVersion != null) {
			mStringBuffer.append("SDKVersion=" + mSDKVersion + "\r\n");
		}

		saveInfoToLocal(paramContext, mMaps, mStringBuffer.toString());
	}
	
	private void submitException(Context paramContext, String log){
		HashMap<String, String> mMaps = getDeviceInfo(paramContext);
		// 拼接日志内容
		StringBuffer mStringBuffer = new StringBuffer();
		
		for (Map.Entry<String, String> entry : mMaps.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			mStringBuffer.append(key + "=" + value + "\r\n");
		}
		
		mStringBuffer.append("CrashReason=" + "Native Crash" + "\r\n");
		mStringBuffer.append("ErrorLog=" + log + "\r\n");
		if (mSDKVersion != null) {
			mStringBuffer.append("SDKVersion=" + mSDKVersion + "\r\n");
		}
		
		saveInfoToLocal(paramContext, mMaps, mStringBuffer.toString());
	}

	/**
	 * 保存错误信息到本地
	 */
	private void saveInfoToLocal(Context context, HashMap<String, String> maps, String data) {
		String mFileName;
		// File name example: gameId "7", package "com.a.b", version "1.2", device "d1" gives
		// "7_com.a.b_1.2_d1_<millis>.txt". Without a gameId the app name leads, and a null name
		// becomes "null".
		if (mGameId != null && mGameId.length() > 0) {
			mFileName = new StringBuilder(mGameId).append("_").append(maps.get("ApplicationPackageName")).append("_")
					.append(maps.get("ApplicationVersion")).append("_").append(mDeviceId).append("_")
					.append(String.valueOf(System.currentTimeMillis())).append(".txt").toString();
		} else {
			mFileName = new StringBuilder(String.valueOf(maps.get("ApplicationName"))).append("_").append(maps.get("ApplicationPackageName")).append("_")
					.append(maps.get("ApplicationVersion")).append("_").append(mDeviceId).append("_")
					.append(String.valueOf(System.currentTimeMillis())).append(".txt").toString();
		}
		String mPath;
		// External storage is used when it is mounted, otherwise the app cache directory. The
		// upload starts only after the file is closed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File mDirectory = new File(Environment.getExternalStorageDirectory() + "/" + "taldatec" + "/" + "buginfor");
				if (!mDirectory.exists()) {
					mDirectory.mkdirs();
				}
				FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
				OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8");
				mOutputStreamWriter.write(data);
				mOutputStreamWriter.close();
				mFileOutputStream.close();
				mPath = new StringBuilder(mDirectory.getAbsolutePath()).append("/").append(mFileName).toString();
				createHttpRequest(mPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				File mDirectory = new File(context.getCacheDir() + "/" + "buginfor");
				if (!mDirectory.exists()) {
					mDirectory.mkdirs();
				}
				FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
				OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8");
				mOutputStreamWriter.write(data);
				mOutputStreamWriter.close();
				mFileOutputStream.close();

				mPath = new StringBuilder(mDirectory.getAbsolutePath()).append("/").append(mFileName).toString();
				createHttpRequest(mPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始创建http请求上传文件到服务器
	 * 
	 * @param path 待上传文件的路径
	 */
	private void createHttpRequest(final String path) {
		// The upload runs on a new thread, so the crash handler returns and the crash can be
		// passed on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadFile(new File(path));
			}
		}).start();
	}

	private String getUploadCrashUrl(Context context) {
		// A non-empty upload.crash.url in okconfig overrides the built-in URL. Missing or empty
		// values fall back to mSubmitUrl.
		String url = BaseApplication.okconfig.getProperty("upload.crash.url");
		if (TextUtils.isEmpty(url)) {
			url = mSubmitUrl;
		}
		return url;
	}

	private void uploadFile(File upLoadFile) {
		Log.d("CrashHandler", "开始上传文件：" + upLoadFile.getName());
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("key", "file");
			UpdateLog.Response response = UpdateLog.uploadFile(getUploadCrashUrl(mContext), param, upLoadFile.getName(), upLoadFile);
			Log.d("CrashHandler", "上传文件状态：" + response.statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("CrashHandler", "开始上传文件出错：" + e.toString());
		}

		// The file is deleted whether or not the upload succeeded, so a failed report is not sent
		// again.
		if (upLoadFile != null) {
			upLoadFile.delete();
		}
	}

	/**
	 * 捕获log日志，发生异常时自动上报
	 * 
	 */
	private static String getLogcat() {
		String log = "";
		try {
			// Dumps (-d) the last 300 lines of all tags at verbose level, so the command exits
			// instead of streaming.
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t", "300", "-v", "threadtime", "*:V" });
			StringBuffer result = new StringBuffer();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[10240];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				result.append(new String(buffer, 0, len));
			}
			is.close();
			process.destroy();
			return result.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return log;
	}
	
	public static void onNativeCrashed() {
		Log.d("CrashHandler", "onNativeCrashed!");
		try{
			Intent intent = new Intent();
			// Needs init to have set mContext. FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from a non-Activity context. If the start throws, the report is written
			// directly.
			intent.setClass(mInstance.mContext, CrashHandlerProxy.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mInstance.mContext.startActivity(intent);
		} catch (Exception e) {
			try{
				mInstance.submitException(mInstance.mContext);
			} catch (Exception ex) {
				
			}
		}
	}
	
	public void submitException(Context context) {
		Log.d("CrashHandler", "jni crash!");
		// getLogcat runs twice, so the file and the form may hold different snapshots.
		mInstance.submitException(context, getLogcat());
		collectInfo(mContext, TYPE_JNI, getLogcat());
	}
	
	private native void jniInit();
}
