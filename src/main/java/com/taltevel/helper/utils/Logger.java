package com.taltevel.helper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static logger. All methods are static, and the log file is written on the thread whose Looper
 * the handler was bound to.
 */
public class Logger {

	private static final String TAG = "LK_Platform";
	private static final int PRINT_CANSOLE = 1;
	private static final int PRINT_FILE = 2;
	private static final int PRINT_BOTH = 3;
	/**
	 * Only 1, 2 and 3 produce output. Any other value set through setLogMode makes log drop every
	 * message.
	 */
	private static int PRINT_TYPE = PRINT_BOTH;

	/**
	 * Two-digit year and 24-hour clock. Only used inside the synchronized log, so one thread
	 * formats at a time.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Built during class initialisation, so the constructor runs before init() can set mContext.
	 * The no-argument Handler binds to the Looper of the thread that first touches Logger.
	 */
	private static FileLogHandler logHandler = new FileLogHandler();
	private static Context mContext;

	public static void setLogMode(int printType) {
		PRINT_TYPE = printType;
	}

	public static int getLogMode() {
		return PRINT_TYPE;
	}

	public static final void i(String msg) {
		i(TAG, msg);
	}

	public static final void i(String tag, String msg) {
		log('I', tag, msg);
	}

	public static final void d(String msg) {
		d(TAG, msg);
	}

	public static final void d(String tag, String msg) {
		log('D', tag, msg);
	}

	public static final void w(String msg) {
		w(TAG, msg);
	}

	public static final void w(String tag, String msg) {
		log('W', tag, msg);
	}

	public static final void e(String msg) {
		e(TAG, msg);
	}

	public static final void e(String tag, String msg) {
		log('E', tag, msg);
	}

	/**
	 * Synchronized because SimpleDateFormat keeps mutable state and is shared by all callers.
	 */
	private static synchronized void log(char level, String tag, String msg) {
		switch (PRINT_TYPE) {
		case PRINT_CANSOLE:
			printConsole(level, tag, msg);
			break;
		case PRINT_FILE:
			printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": "
					+ level + "/" + tag + ": " + msg);
			break;
		case PRINT_BOTH:
			printConsole(level, tag, msg);
			printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": "
					+ level + "/" + tag + ": " + msg);
			break;
		default:
			break;
		}
	}

	private static void printConsole(char level, String tag, String msg) {

		switch (level) {
		case 'D':
			Log.d(tag, msg);
			break;
		case 'V':
			Log.v(tag, msg);
			// falls through
		case 'I':
			Log.i(tag, msg);
			break;
		case 'W':
			Log.w(tag, msg);
			break;
		case 'E':
			Log.e(tag, msg);
			break;
		default:
			Log.v(tag, msg);
		}
		
	}

	/**
	 * Posts the line to the handler so the disk write happens on its thread, not the caller's.
	 */
	private static void printFile(String log) {
		Message msg = logHandler.obtainMessage();
		msg.obj = log;
		logHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private static class FileLogHandler extends Handler {

		private File logFile;
		private FileOutputStream logOutput;

		public FileLogHandler() {
			// 外部存储未挂载时 init() 之前还没有缓存目录：由 getOutputStream 创建日志文件
			if (mContext == null && !hasExternalStorage()) {
				return;
			}
			// An existing taltevel.log is replaced, so each process start begins with an empty
			// file.
			try {
				logFile = getLogFile();
				if (logFile.exists()) {
					logFile.delete();
					logFile.createNewFile();
				} else {
					logFile.createNewFile();
				}
			} catch (IOException e) {
				Log.d(TAG, "Create taltevel.log file exception.");
			}
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Each record is one UTF-8 line. A failed write loses only that line, and a stream
				// still null is retried on the next message.
				byte[] bs = (msg.obj + "\n").getBytes("utf-8");
				getOutputStream().write(bs, 0, bs.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		FileOutputStream getOutputStream() throws FileNotFoundException {
			if (logOutput == null) {
				synchronized (FileLogHandler.class) {
					if (logFile == null) {
						logFile = getLogFile();
					}
					try {
						// Recreates the file again on first open, so anything in it before the
						// stream exists is discarded.
						if (logFile.exists()) {
							logFile.delete();
							logFile.createNewFile();
						} else {
							logFile.createNewFile();
						}
					} catch (IOException e) {
						Log.d(TAG, "Create taltevel.log file exception.");
					}
					logOutput = new FileOutputStream(logFile, true);
				}
			}
			return logOutput;
		}
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	private static File getLogFile() {
		return new File(getExternalRootDir(), "taltevel.log");
	}

	/**
	 * Without mounted external storage this uses the app cache dir, which needs init() to have
	 * been called first.
	 */
	private static File getExternalRootDir() {
		File childDir;
		if (hasExternalStorage()) {
			childDir = new File(Environment.getExternalStorageDirectory(),
					"TALTEVEL");
		} else {
			childDir = new File(mContext.getCacheDir(), "TALTEVEL");
		}
		if (!childDir.exists()) {
			childDir.mkdirs();
		}
		return childDir;
	}

	public static void init(Context context) {
		mContext = context;
	}

}
