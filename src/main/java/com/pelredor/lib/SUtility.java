package com.pelredor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class SUtility
{
	public static final int SNET_NULL = 0;
	public static final int SNET_WIFI = 1;
	static final int SNET_MOBILE = 2;

	//启动漏斗事件
	public static final int enter_event_copydone = 1;
	public static final int enter_event_updatedone = 2;
	public static final int enter_event_enginedone = 3;
	public static final int enter_event_downloadsvrlist = 4;

	static final int SAT_HTTP_RETRY = 3;

	public static Activity gCurActivity = null;
	public static TextView gNoticeView = null;
	public static TextView gCommentView = null;
	public static byte[] buffer = new byte[64 * 1024];
	public static boolean bStopDetail = false;
	public static boolean bNativeEntered = false;
	public static boolean gSupperVersion = false;
	public static int gNetState = SNET_NULL;
	//安装包内动态库的 ABI
	public static String SAT_DEFAULT_ABI = "armeabi-v7a";

	static long gEnterTime = 0;

	//引擎接口
	public static native void preInitEngine(String szDataPath, android.view.Surface surface, boolean bLowMem);
	public static native void excFromUIThread(String szScript);
	public static native void nativeLog(String szLog);
	public static native void triggerInput();
	public static native void jniReinit();
	public static native void setGAsset(AssetManager am);

	public static void setup(Activity act)
	{
		gCurActivity = act;
	}

	//未处理异常先写入日志，再交给原有处理
	public static void setupUnhandledException()
	{
		final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread t, Throwable e)
			{
				appendLog("Unhandled exception in " + t.getName() + ": " + Log.getStackTraceString(e));
				if(old != null)
					old.uncaughtException(t, e);
			}
		});
	}

	// ---------------------------------------------------------------- 路径与设置

	static String getGlobal(String key)
	{
		if(gCurActivity == null)
			return "";
		return gCurActivity.getSharedPreferences("global", Context.MODE_PRIVATE).getString(key, "");
	}

	public static String getDataPath()
	{
		return getGlobal("DataPath");
	}

	public static String getLibPath()
	{
		return getGlobal("LibPath");
	}

	public static String getLogPath()
	{
		return getGlobal("LogPath");
	}

	public static String getDumpURL(Context ctx)
	{
		return ctx.getSharedPreferences("global", Context.MODE_PRIVATE).getString("DumpURL", "");
	}

	public static String getPackageName()
	{
		return gCurActivity.getPackageName();
	}

	public static int getVersionCode(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public static String getVersion(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public static int getAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}

	public static String getABIPerfix()
	{
		return Build.CPU_ABI;
	}

	public static boolean isDefaultABI()
	{
		return getABIPerfix().equals(SAT_DEFAULT_ABI);
	}

	// ---------------------------------------------------------------- 日志

	public static synchronized void appendLog(String szLog)
	{
		Log.d("SOG", szLog);
		String path = getLogPath();
		if(path.length() == 0)
			return;
		try
		{
			FileOutputStream out = new FileOutputStream(path, true);
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + szLog + "\n";
			out.write(line.getBytes("UTF-8"));
			out.close();
		}
		catch(IOException e)
		{
			Log.d("SOG", "log write failed: " + e);
		}
	}

	// ---------------------------------------------------------------- 启动漏斗，写入日志

	public static void GEnterApp()
	{
		gEnterTime = System.currentTimeMillis();
		if(!GEnterIsDone())
			appendLog("GEnter app");
	}

	public static void GEnterWriteLog(int nEvent, JSONObject json)
	{
		appendLog(String.format(Locale.US, "GEnter event %d after %dms %s", nEvent, System.currentTimeMillis() - gEnterTime, json));
		if(nEvent == enter_event_downloadsvrlist && gCurActivity != null)
			gCurActivity.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("EnterDone", true).commit();
	}

	public static void GEnterWriteError(String szError)
	{
		appendLog("GEnter error " + szError);
	}

	public static boolean GEnterIsDone()
	{
		return gCurActivity != null && gCurActivity.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("EnterDone", false);
	}

	//启动过程中离开：记录并在延时后上报
	public static void handleEnterLeave(final int nDelay)
	{
		appendLog("GEnter leave");
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(nDelay);
					UploadReport();
				}
				catch(InterruptedException e)
				{
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public static boolean IsSdkOpNearby()
	{
		return false;
	}

	// ---------------------------------------------------------------- 界面

	public static void chgViewWidth(View v, int w)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = w;
		v.setLayoutParams(lp);
	}

	public static void chgViewHight(View v, int h)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = h;
		v.setLayoutParams(lp);
	}

	public static void chgViewRXY(View v, int x, int y)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		v.setLayoutParams(lp);
	}

	public static void chgViewRX(View v, int x)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
		lp.leftMargin = x;
		v.setLayoutParams(lp);
	}

	public static void moveView(View v, int x, int y)
	{
		chgViewRXY(v, x, y);
	}

	//加载画面的提示文字
	public static void ImpUpdateDetailText(final String szText, int nInterval, boolean bForce)
	{
		if(gCommentView == null || (bStopDetail && !bForce))
			return;
		gCommentView.post(new Runnable()
		{
			public void run()
			{
				gCommentView.setText(szText);
			}
		});
	}

	public static void showWait(boolean bShow)
	{
		if(gCurActivity instanceof SNativeActivity)
			((SNativeActivity)gCurActivity).showWait(bShow);
	}

	public static void screenWakeOn(final boolean bOn)
	{
		gCurActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(bOn)
					gCurActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					gCurActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	//清除窗口背景
	public static void clearBackground()
	{
		gCurActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				gCurActivity.getWindow().setBackgroundDrawable(null);
			}
		});
	}

	public static void defaultHandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("SOG", String.format("ActivityResult request:%d result:%d", requestCode, resultCode));
	}

	// ---------------------------------------------------------------- 内存与存储

	//总内存 KB
	public static long getTotalMemory()
	{
		try
		{
			BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while((line = in.readLine()) != null)
			{
				if(line.startsWith("MemTotal:"))
				{
					in.close();
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	//总内存低于 1GB
	public static boolean getTotalMemLow()
	{
		long total = getTotalMemory();
		return total > 0 && total < 1024 * 1024;
	}

	public static long getAvailableStorePath(String path)
	{
		if(path == null || path.length() == 0 || !new File(path).exists())
			return 0;
		try
		{
			StatFs stat = new StatFs(path);
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public static long getExternalStorageSize()
	{
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return 0;
		return getAvailableStorePath(Environment.getExternalStorageDirectory().getPath());
	}

	//外置 SD 卡
	public static String getExternalSDPath()
	{
		String sd = System.getenv("SECONDARY_STORAGE");
		if(sd == null || sd.length() == 0)
			return "";
		sd = sd.split(":")[0];
		return new File(sd).isDirectory() ? sd : "";
	}

	// ---------------------------------------------------------------- 网络

	public static int impGetNetState()
	{
		ConnectivityManager cm = (ConnectivityManager)gCurActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected())
			return SNET_NULL;
		if(info.getType() == ConnectivityManager.TYPE_WIFI)
			return SNET_WIFI;
		return SNET_MOBILE;
	}

	public static int getNetState()
	{
		gNetState = impGetNetState();
		return gNetState;
	}

	// ---------------------------------------------------------------- 文件

	public static boolean safeDeleteFile(String path)
	{
		File f = new File(path);
		return !f.exists() || f.delete();
	}

	public static boolean safeCopyFile(String from, String to)
	{
		try
		{
			InputStream in = new FileInputStream(from);
			boolean ret = writeStream(in, to);
			in.close();
			return ret;
		}
		catch(IOException e)
		{
			appendLog("copy " + from + " failed: " + e);
			return false;
		}
	}

	static boolean writeStream(InputStream in, String to) throws IOException
	{
		File target = new File(to);
		if(target.getParentFile() != null)
			target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[64 * 1024];
		int n;
		while((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		out.close();
		return true;
	}

	//删除目录内容，保留名为 szKeep 的项
	public static void deleteDirectory(File dir, String szKeep, boolean bDelSelf)
	{
		File[] files = dir.listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				if(f.getName().equals(szKeep))
					continue;
				if(f.isDirectory())
					deleteDirectory(f, null, true);
				else
					f.delete();
			}
		}
		if(bDelSelf)
			dir.delete();
	}

	//扩展包是否已在 Play 存放的位置
	public static boolean doesFileExist(Context ctx, String fileName, boolean bDeleteFile)
	{
		File f = new File(Helpers.generateSaveFileName(ctx, fileName));
		if(!f.exists())
			return false;
		if(bDeleteFile)
		{
			f.delete();
			return false;
		}
		return true;
	}

	public static boolean copyAssetFile(Context ctx, String from, String to)
	{
		try
		{
			InputStream in = ctx.getAssets().open(from);
			boolean ret = writeStream(in, to);
			in.close();
			return ret;
		}
		catch(IOException e)
		{
			appendLog("copy asset " + from + " failed: " + e);
			return false;
		}
	}

	//.spk 资源包 (zip) 解压到目标目录
	public static boolean extractAssetData(Context ctx, String assetPath, String targetDir)
	{
		try
		{
			InputStream in = ctx.getAssets().open(assetPath);
			boolean ret = unzip(in, targetDir);
			in.close();
			return ret;
		}
		catch(IOException e)
		{
			appendLog("extract " + assetPath + " failed: " + e);
			return false;
		}
	}

	static boolean unzip(InputStream in, String targetDir) throws IOException
	{
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		String root = new File(targetDir).getCanonicalPath() + File.separator;
		while((entry = zip.getNextEntry()) != null)
		{
			File out = new File(targetDir, entry.getName());
			if(!out.getCanonicalPath().startsWith(root))
				throw new IOException("bad entry " + entry.getName());
			if(entry.isDirectory())
				out.mkdirs();
			else
				writeStream(zip, out.getPath());
		}
		return true;
	}

	//校验 zip 内每一项的 CRC
	public static boolean zipChkValid(String path)
	{
		try
		{
			ZipFile zip = new ZipFile(path);
			try
			{
				Enumeration<? extends ZipEntry> entries = zip.entries();
				byte[] buf = new byte[64 * 1024];
				while(entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					java.util.zip.CRC32 crc = new java.util.zip.CRC32();
					InputStream in = zip.getInputStream(entry);
					int n;
					while((n = in.read(buf)) != -1)
						crc.update(buf, 0, n);
					in.close();
					if(!entry.isDirectory() && crc.getValue() != entry.getCrc())
						return false;
				}
				return true;
			}
			finally
			{
				zip.close();
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}

	// ---------------------------------------------------------------- HTTP

	public static boolean httpDownload(File f, String szUrl)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(szUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			writeStream(in, f.getPath());
			in.close();
			conn.disconnect();
			return true;
		}
		catch(Exception e)
		{
			appendLog("download " + szUrl + " failed: " + e);
			return false;
		}
	}

	//下载压缩包并解压到目录，失败重试
	public static boolean tryhttpDownloadExtractTo(String szDir, String szUrl)
	{
		File tmp = new File(szDir, "download.tmp");
		for(int i = 0; i < SAT_HTTP_RETRY; i++)
		{
			try
			{
				if(httpDownload(tmp, szUrl))
				{
					InputStream in = new FileInputStream(tmp);
					unzip(in, szDir);
					in.close();
					tmp.delete();
					return true;
				}
			}
			catch(IOException e)
			{
				appendLog("extract " + szUrl + " failed: " + e);
			}
		}
		tmp.delete();
		return false;
	}

	//上传文件 (POST 文件内容，name 为文件名)
	public static boolean httpUpload(String szPath, String szUrl)
	{
		return httpUploadAs(szPath, szUrl, null);
	}

	static boolean httpUploadAs(String szPath, String szUrl, String szType)
	{
		try
		{
			File f = new File(szPath);
			if(!f.isFile() || szUrl == null || szUrl.length() == 0)
				return false;
			String query = "name=" + URLEncoder.encode(f.getName(), "UTF-8")
					+ "&package=" + URLEncoder.encode(gCurActivity.getPackageName(), "UTF-8")
					+ "&version=" + getVersionCode(gCurActivity);
			if(szType != null)
				query += "&type=" + URLEncoder.encode(szType, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection)new URL(szUrl + (szUrl.indexOf('?') < 0 ? "?" : "&") + query).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(f);
			byte[] buf = new byte[64 * 1024];
			int n;
			while((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			out.close();
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return ok;
		}
		catch(Exception e)
		{
			Log.d("SOG", "upload " + szPath + " failed: " + e);
			return false;
		}
	}

	public static void backgroundUploadTo(final String szPath, final String szUrl, final boolean bDelete)
	{
		new Thread()
		{
			public void run()
			{
				if(httpUpload(szPath, szUrl) && bDelete)
					new File(szPath).delete();
			}
		}.start();
	}

	//上传日志到 DumpURL
	public static void UploadReport()
	{
		httpUploadAs(getLogPath(), getDumpURL(gCurActivity), "launcher");
	}

	public static void UploadReportByType(final String szType, boolean bBackground)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				httpUploadAs(getLogPath(), getDumpURL(gCurActivity), szType);
			}
		};
		if(bBackground)
			new Thread(r).start();
		else
			r.run();
	}

	//上传崩溃文件 (数据目录 dmp 下)，成功后删除
	public static void chkUploadingDmp()
	{
		File[] dumps = new File(getDataPath(), "dmp").listFiles();
		if(dumps == null)
			return;
		for(File f : dumps)
		{
			if(f.isFile() && httpUploadAs(f.getPath(), getDumpURL(gCurActivity), "dump"))
				f.delete();
		}
	}
}
