/*
 * Runs a background Android service that loads a set of native libraries and drives them on a
 * timer. On creation it reads the data and library paths from the "global" preferences, loads the
 * modules, passes the data path to native reload, registers a receiver for time ticks and installs
 * a crash handler that restarts the service. timeStartup sets the period and starts trigger, which
 * calls native breathe on every pass and schedule on every fifth, then reposts itself on a
 * handler. Static helpers read the stored paths and post or cancel one notification through the
 * instance kept in g_Service, so they need onCreate to have run first.
 */
package com.pelredor.lib;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.telvinex.tencold.google.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SService extends Service {
	Handler mHandler = new Handler() {
		public void handleMessage(Handler msg) {

		}
	};

	@Override 
	public int onStartCommand(Intent i, int f, int a) {
		Log.d("SOG Service", "service OnStartup command");
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again.
		return START_STICKY;
	}

	static final int g_MinNotifyInterval = 10*60;
	/**
	 * Every notification is posted and cancelled under this one id, so a new one replaces the one
	 * shown and clearAllNotify removes it.
	 */
	static final int g_NotificationId = 6666;
	/**
	 * trigger runs schedule when the counter is a multiple of this value: on the first pass and
	 * every fifth pass after it.
	 */
	static final int g_ScheduleTimes = 5;
	
	/**
	 * Set in onCreate; every static helper dereferences it, so calling one before the service
	 * exists throws a NullPointerException, which notification and clearAllNotify catch but the
	 * path getters do not.
	 */
	static SService 	g_Service			= null;
	/**
	 * Passed to postDelayed, so the unit is milliseconds; timeStartup stores seconds times 1000,
	 * so an argument of 60 becomes 60000.
	 */
	static int 			g_TimeBreatheInterval =	60;
	static long 		g_ScheduleCounter		= 0;
	SReciever receiver = null;
	
	@Override 
	public void onCreate() {
		Log.d("SOG", "sog service startuping");
		g_Service = this;

        // try load if install complete
        String dataChk = getDataPath();
        // With no stored data path, nothing is loaded and no receiver or crash handler is
        // installed, so receiver stays null for onDestroy.
        if (dataChk.length() == 0 ) {
            Log.d("SOG", "sog service startup without install complete");
            return;
        }

		try {
			LinkedList<String> lModuleList = new LinkedList<String>();
			lModuleList.add(new String("gnustl_shared"));
			lModuleList.add(new String("compress"));
			lModuleList.add(new String("script"));
			lModuleList.add(new String("iconv"));
			lModuleList.add(new String("curl"));
			lModuleList.add(new String("push"));
			
			// Modules load in list order. Each module is taken from LibPath when a file such as
			// LibPath/libcurl.so exists there; otherwise it is loaded by name through
			// System.loadLibrary.
			for(Iterator<String> it = lModuleList.iterator(); it.hasNext();) {
				String lCurModule = it.next();
				String lTryModule = new String(getLibPath() + File.separator + "lib" + lCurModule + ".so");
				Log.d("Service Loading", lTryModule);
				File file = new File(lTryModule);
				if (!file.exists()) {
					System.loadLibrary(lCurModule);
				} else {
					System.load(lTryModule);
				}
			}				

			Log.d("SOG", "sog service reloading");
			// reload is native, so it can only run after all the modules above have loaded.
			reload(getDataPath());
			
			try {
				IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
				receiver = new SReciever();
				registerReceiver(receiver, filter);
			} catch(Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			// handle the crash
			Thread.setDefaultUncaughtExceptionHandler(new MyHandler(getApplicationContext()));			
			
			Log.d("SOG", "sog service startup when crash");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void trigger() {
		try {
			Log.d("SOG", "sog service breathe begin");
			// The counter is checked before it is incremented: the first and sixth passes see 0
			// and 5, so schedule runs on those passes, while breathe runs on every pass.
			if(g_ScheduleCounter % g_ScheduleTimes == 0) {
				schedule();
			}
			g_ScheduleCounter 	+= 1;
			breathe();
			Log.d("SOG", "sog service breathe end");
		} catch (Exception e) {
			e.printStackTrace();
		} catch(Error e) {
			e.printStackTrace();
		}	
		
		// Dropping pending posts first keeps a single timer chain, so a second timeStartup call
		// restarts the cycle instead of adding a parallel loop.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				trigger();
			}
		}, g_TimeBreatheInterval);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent i) {
		return false;
	}
	
	@Override 
	public void onDestroy() {
        Log.d("SOG", "sog service shutdown");
        // Stops the reposting so trigger no longer runs once the service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

	public static boolean isGameRunning() {
		return false;
    }

	
	public static void notification(String szCaption, String szTxt, long ms_start_from_now) {
		try {
			ActivityManager activityManager = (ActivityManager) g_Service.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task is checked; if its top activity is SNativeActivity with a
			// running count of at least one, nothing is posted.
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
			Iterator<ActivityManager.RunningTaskInfo> taskList = runningTaskInfo.iterator();
			
			while(taskList.hasNext()){
	            ActivityManager.RunningTaskInfo taskInfo = taskList.next();
	            // no notification while the game is in the foreground
	            if(taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity") && taskInfo.numRunning >= 1) {
	            	return;
	            }
	        }
			
			NotificationManager nm = (NotificationManager) g_Service.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				Notification triggerNotify = null;
				CharSequence from = szCaption;

				String szImgURL = "";
				String szRealMsg = szTxt;
				
				// If szTxt parses as JSON, ImgURL names an image relative to the data path and
				// Txt, when present, becomes the body; text that fails to parse is shown unchanged
				// with no image.
				try {
					JSONObject jsonMessage = new JSONObject(szTxt);
					szImgURL = jsonMessage.optString("ImgURL");
					if(szImgURL != null) {
						szImgURL = getDataPath() + File.separator + szImgURL;
						
						szRealMsg = jsonMessage.optString("Txt", null);
						if(szRealMsg == null) {
							szRealMsg = szTxt;
						}
					}
				} catch(Exception e) {
					szRealMsg = szTxt;
					szImgURL = "";
				}				
				
				Bitmap remote_picture = null;
				// A missing or undecodable image file leaves remote_picture null, which selects
				// the plain layout below.
				if(szImgURL.length() != 0) {
					try {
						FileInputStream fis = new FileInputStream(szImgURL);
						remote_picture = BitmapFactory.decodeStream(fis);	
						fis.close();
					} catch(Exception e) {
						e.printStackTrace();
					}					
				}
				
				Intent notificationIntent = new Intent(g_Service, SLaunchActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				PendingIntent contentIntent = PendingIntent.getActivity(g_Service, 0,
						notificationIntent, 0);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The big-picture layout needs API 16 or later and a decoded image; otherwise
					// a standard notification is built with the same title, text and tap action.
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (remote_picture != null)) {
						triggerNotify = new Notification.BigPictureStyle(new Notification.Builder(g_Service).setContentTitle(from)
								.setContentText(szRealMsg)
								.setAutoCancel(true)
								.setContentIntent(contentIntent)
								.setDefaults(Notification.DEFAULT_ALL)
								.setPriority(Notification.PRIORITY_MAX)
				                .setSmallIcon(R.drawable.ic_launcher))
				                .bigPicture(remote_picture)
				                .bigLargeIcon(BitmapFactory.decodeResource(g_Service.getApplicationContext().getResources(), R.drawable.ic_launcher))
				                .setBigContentTitle(szRealMsg)
				                .build();
					}
					else {
						triggerNotify = new Notification.Builder(g_Service).setContentTitle(from)
								.setContentText(szRealMsg)
								.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setSmallIcon(R.drawable.ic_launcher)
								.setDefaults(Notification.DEFAULT_ALL)
								.build();
					}
				}				         
			    
				if (nm != null) {
					nm.notify(g_NotificationId, triggerNotify);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the empty string when the key was never stored, which onCreate treats as an
	 * incomplete install.
	 */
	public static String getDataPath() {
		SharedPreferences setting;
		setting = g_Service.getSharedPreferences("global", Context.MODE_PRIVATE);
		return setting.getString("DataPath", "");
	}    
	
	public static String getLibPath() {
		SharedPreferences setting;
		setting = g_Service.getSharedPreferences("global", Context.MODE_PRIVATE);
		return setting.getString("LibPath", "");		
	}
	
	public static String getLogPath() {
		SharedPreferences setting;
		setting = g_Service.getSharedPreferences("global", Context.MODE_PRIVATE);
		return setting.getString("LogPath", "");
	}
	
	public static void clearAllNotify() {
		try {
			NotificationManager nm = (NotificationManager) g_Service.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(g_NotificationId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch(Error e) {
			e.printStackTrace();
		}		
	}
	
	public static void timeStartup(int nBreatheInterval) {
		g_TimeBreatheInterval = nBreatheInterval * 1000;
		if(g_Service != null) {
			g_Service.trigger();
		}
	}
	
	/**
	 * These entry points come from the loaded modules; calling them before onCreate has loaded the
	 * libraries throws an UnsatisfiedLinkError, which trigger catches.
	 */
	public static native void reload(String szDataPath);
	public static native void breathe();
	public static native void schedule();

	private class MyHandler implements Thread.UncaughtExceptionHandler {
		private Context m_context;
		private MyHandler(Context context) {
			m_context = context;
		}
		
		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			// Requests a new start of this service and then kills the current process, so an
			// uncaught exception leads back through onCreate.
			Intent i = new Intent();
			i.setClass(getApplicationContext(), SService.class);
			getApplicationContext().startService(i);

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
