/*
 * Runs the launch screen that comes before the native game activity. onCreate scans running tasks
 * so that a second launcher or a running game is brought to the front instead of being set up
 * twice, then loads the layout. The first window focus plays a welcome video, then a logo, and
 * starts launcherRunnable on a worker thread. That thread checks for a pending reinstall APK and
 * for device support, installs bundled data, waits for network, drives the native updater through
 * a polling loop, preinitialises the engine and posts a message that starts SNativeActivity. The
 * worker touches views only through handler message codes, and flags such as bUIPrepared,
 * bScreenPrepared, bGamePrepared, isPausing and isObbFull coordinate the two threads.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.telvinex.tencold.google.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SLaunchActivity extends Activity implements IDownloaderClient {

	/**
	 * GPU strings filled in by SUnityRender.onSurfaceCreated on the GL thread. onCreate also sets
	 * GPUInfoReady to true directly, without running the GL probe.
	 */
	public String GPUVender = "";
	public String GPURender = "";
	public boolean GPUInfoReady = false;
	
	/**
	 * Tunable limits and values read from launcher.cfg by reloadLauncherCfg and chkUpdatePrepare;
	 * the launcher thread fills them in before chkUpdate uses them.
	 */
	public int GLTryMaxr = 16;
	/**
	 * Byte threshold for preLog: a log file of 262144 bytes or more is truncated before new
	 * writes.
	 */
	public int GLOG_CLEAN_LINE = 256 * 1024;
	/**
	 * Size limit in KB below which a mobile-network update starts without asking;
	 * processUpdateEvent compares nEventParam1 / 1024 against it. A positive Warningline value in
	 * launcher.cfg replaces the default of 10.
	 */
	public int GUPDATE_WARNING_LINE = 10;
	/**
	 * Filter file URL and its CRC URL from launcher.cfg, passed to chkUpdateCfg after a successful
	 * update.
	 */
	public String FilterURL = "";
	public String FilterURLCRC = "";
	public String UpdateTipsURL = "";
	public String UpdateTips = "";
	/**
	 * Operator name (OpName in launcher.cfg) passed to native prepareUpdate; an empty string
	 * stands in when the key is absent.
	 */
	public String PkgName = "";
	
	/**
	 * Minimal GL renderer that clears each frame and, on surface creation, records the GL vendor
	 * and renderer strings, then posts SAT_SHUTDOWN_CHKVIEW to the UI handler.
	 */
	class SUnityRender implements GLSurfaceView.Renderer
	{
		public void onDrawFrame(GL10 gl)
		{       
			// Only the colour buffer is cleared; nothing is drawn.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    }
		
		public void onSurfaceChanged(GL10 gl, int w, int h)
		{
	    }
		
	    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig)
	    {
	    	try
	    	{
	    		// glGetString needs a current GL context, which the renderer has inside
	    		// onSurfaceCreated.
	    		GPURender = gl.glGetString(GL10.GL_RENDERER);
	    		GPUVender = gl.glGetString(GL10.GL_VENDOR);
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
	    	}
	    	catch (Error e) 
	    	{
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
			}
	    	
	    	try
	    	{
	    		// The message is sent through the handler because this callback runs on the GL
	    		// thread, not the UI thread.
	    		Message msg = new Message();
	            msg.what = SLaunchActivity.this.SAT_SHUTDOWN_CHKVIEW;
	            handler.sendMessage(msg);
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
	    	}
	    	catch (Error e) 
	    	{
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
			}
	    	
	    	// Set last, after the strings were read or the read failed, so a reader that sees the
	    	// flag has the final attempt's result.
	    	GPUInfoReady = true;
	    }
	}
	
	/**
	 * Retry budget for the duplicate-task check in onCreate; each counted sighting of a clashing
	 * task uses one of the 20 tries.
	 */
	public final int SAT_LAUNCH_MSG_LIMIT = 20;
	//低内存
	public final int SAT_LOW_MEM_LINE_KB = 256 * 1024; 
	/**
	 * Memory thresholds checked in chkSupport: total memory below 256 * 1024 (262144, as returned
	 * by SUtility.getTotalMemory) together with availMem below 48 * 1024 * 1024 bytes (50331648)
	 * gives a warning only.
	 */
	public final int SAT_MIN_MEM_NEED_LOWLINE = 48 * 1024 * 1024; 
	/**
	 * 100 * 1024 * 1024 bytes (104857600); launchGame shows a warning and waits 3 s more when
	 * availMem is below it.
	 */
	public final long SAT_MIN_MEM_WORNING_LOWLINE = 100 * 1024 * 1024; 
	public final long SAT_MIN_MEM_INSTALL_LOWLINE = 774144L; 
	/**
	 * chkSupport rejects the screen only when both width and height are under 160 pixels.
	 */
	public final int SAT_MIN_SCREEN_SIZE = 160; 
	
	/**
	 * msg.what codes for the UI handler. Worker-thread helpers such as updateUIProgress,
	 * updateVersionTxt, launchShow and quit wrap them so that view changes happen on the UI
	 * thread.
	 */
	public final int SAT_LAUNCH_MSG_UPDATEPROCESS = 0; 	//更新进度条
	public final int SAT_LAUNCH_MSG_SHOW_DLG = 1; 			//显示对话框
	public final int SAT_LAUNCH_MSG_QUIT = 2; 				//退出
	public final int SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT = 3; //更新版本显示
	public final int SAT_LAUNCH_MSG_COMMENT_VISIBLE = 4; 	//隐藏或显示龙戒注释提示
	public final int SAT_LAUNCH_MSG_UPDATE_COMMENT_MSG = 5; //隐藏或显示龙戒注释信息
	public final int SAT_SHUTDOWN_CHKVIEW = 6;
	public final int SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS = 7; 	//更细小进度条
	public final int SAT_LAUNCH_MSG_LAUNCHSHOW = 8;			//开始显示游戏启动画面
	public final int SAT_LAUNCH_MSG_LAUNCHGAME = 9;			//启动游戏
	public final int SAT_LAUNCH_MSG_PRELOAD = 10;			//预显示进度条
	public final int SAT_LAUNCH_HIDE_VERSIONTXT = 11;		//隐藏版本信息
	public final int SAT_LAUNCH_DOWNLOADER_OBB = 12;
	public final int SAT_LAUNCH_VALIDATE_OBB = 13;
	public final int SAT_LAUNCH_UNZIP_OBB = 14;
	
	/**
	 * Results of native chkNeedUpdate, used in the switch in chkUpdateRoutine.
	 */
	public final int SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED = 0;
	public final int SAT_LAUNCH_UPDATE_VERSION_STARTUPSUCESS = 1;
	public final int SAT_LAUNCH_UPDATE_VERSION_NONEEDUPDATE = 2;
	
	/**
	 * Values returned by chkUpdate and chkUpdateRoutine and tested by launcherRunnable.
	 */
	public final int SAT_LAUNCH_UPDATE_RESULT_FAILED = 0;
	public final int SAT_LAUNCH_UPDATE_RESULT_SUCESS = 1;
	public final int SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH = 2;
	
	/**
	 * Values returned by processUpdateEvent; GOON keeps the polling loop in chkUpdateRoutine
	 * running, and the other three end it.
	 */
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON = 1;
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED = 0;
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF = 2;
	public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE = 3;
	
	/**
	 * Event types reported by native getLatestUpdateEventType.
	 */
	public final int SAT_UPDATER_DOWNLOAD_EVENT = 0;
	public final int SAT_UPDATER_UPDATE_EVENT = 1;
	
	/**
	 * Subtypes of SAT_UPDATER_UPDATE_EVENT handled in processUpdateEvent.
	 */
	public final int SAT_UPDATER_EVENT_FAILED = 0;
	public final int SAT_UPDATER_EVENT_START = 1;
	public final int SAT_UPDATER_EVENT_FILESTART = 2;
	public final int SAT_UPDATER_EVENT_UPDATE_SELF = 3;
	public final int SAT_UPDATER_EVENT_SUCESS = 4;
	public final int SAT_UPDATER_EVENT_USERABOART = 5;
	public final int SAT_UPDATER_EVENT_DOWNLOADWAIT = 6;
	
	/**
	 * Subtypes of SAT_UPDATER_DOWNLOAD_EVENT: a per-file status and a periodic speed/progress
	 * report.
	 */
	public final int SAT_DOWNLOAD_FILESTAT = 2;
	public final int SAT_DOWNLOAD_EVENT_PROCESS = 3;
	public final int SAT_DOANLOAD_EVENT_FILE_END = 4;
	
	/**
	 * 800 * 1024 * 1024 = 838860800 bytes, which still fits in an int; chkInstall compares it with
	 * long free-space values when choosing the install path.
	 */
	public final int SAT_MIN_KEEP_INSTALL_SPACE = 800 * 1024 * 1024;
	private final int SAT_PROGRESS_TIMER_INTERVAL = 50;
	
	
    /**
     * Last text written to the notice view; the handler skips setText when the new text equals it.
     */
    public String CurCommentTxt = ""; //当前注释
	
    public boolean bMultiInstFailed = false;
    
	/**
	 * One-pixel SurfaceView created on the UI thread by preInitEngine; bPreiniting is volatile
	 * because the worker thread spins on it until the UI side clears it 300 ms later.
	 */
	public SurfaceView vPreinitSurface = null;
    public volatile boolean bPreiniting = false;

    
    /**
     * Upper bound for curTotalshowdownload in the DOWNLOADWAIT event.
     */
    private int 	SAT_MAX_SHOW_DOWNLOAD = 1; // 当前显示下载的文件数

	/**
	 * Download bookkeeping updated by processUpdateEvent on the launcher thread.
	 */
	private String curload = "";
	/**
	 * Number of files to download, taken from nEventParam0 of the DOWNLOADWAIT event.
	 */
	private int curTotaldownload = 0; // 更新包内容
	private int curTotalshowdownload = 0;
	private int curPerline = 0;
	private int curProcessDownload = 0;
	/**
	 * Last download speed in KB/s, shown in versionText; kept at 1 or more once a speed is known.
	 */
	private long curProcessSpeed = 0;
	
	//启动界面共用
	class ProgressAppendMsg
	{
		/**
		 * Payload of SAT_LAUNCH_MSG_UPDATEPROCESS: progressinterval is the time in ms the bar
		 * takes to reach the target, and appendtxt is added after the resource string with a
		 * space.
		 */
		public int progressinterval = 0;
		public String appendtxt = null;
		public boolean bForce = false;
	}
	
	/**
	 * logo is created by preLogoScreen after the welcome video and dismissed in delayFinish;
	 * shower is the STinyGame started by prepareShow and stopped on quit, on game launch and in
	 * onDestroy.
	 */
	private SLogoScreen logo = null; 		//启动画面
	public SVedioScreen vLogo = null; 		//启动视频
	private STinyGame shower = null;
	
    /**
     * Looked up in onCreate; mainText is also published as SUtility.gNoticeView and commonText as
     * SUtility.gCommentView.
     */
    private TextView commonText = null;
    private TextView smallprogressText = null;
    private TextView mainText = null;
    private TextView versionText = null;
    private ProgressBar progress = null;
    
    private ImageView proimageThumb = null;
    private ImageView proimageStart = null;
    private ImageView proimagehead = null;
    
    /**
     * Target and per-step increment for exeMoveProcess; every assignment shown sets the step to 1,
     * so the bar moves one percent per tick.
     */
    private int progressdest;
    private int progressrate;
    private Timer progresstimer;
    /**
     * The single pending progress-animation runnable. Each new animation removes it first, so at
     * most one chain runs; currunabletime records when it was posted so moveProcess can shorten
     * the next delay.
     */
    public Runnable curunable;
    private long currunabletime = 0;
	
    GLSurfaceView chkerView = null;
    
    /**
     * prepareShow starts the tiny game only when all three are true: bUIPrepared is set on first
     * focus, bScreenPrepared when the logo finishes, and bGamePrepared on the LAUNCHSHOW message.
     */
    public boolean bUIPrepared = false;
    public boolean bScreenPrepared = false;
    public boolean bGamePrepared = false;
    
    /**
     * Design resolution 1280x720 whose aspect ratio PrepareLauncher keeps when letterboxing the
     * show area.
     */
    public int SAT_BACK_WIDTH = 1280;
	public int SAT_BACK_HEIGHT = 720;
	
	public int SAT_DEFAULT_WAITTIME = 5000;
	public int SAT_MAX_WAITTIME = 60 * 60 * 1000;

	/**
	 * Volatile because onPause and onResume write it on the UI thread while launchGame spins on it
	 * on the launcher thread.
	 */
	protected volatile boolean isPausing = false;
    
    /**
     * Last string id passed to updateUIProgress; launcherRunnable shows it in an error dialog when
     * chkInstall fails.
     */
    public static int nLastProcStrId = 0;
    /**
     * Re-entry guard for chkUpdate, static so it is shared by every instance of the activity in
     * the process.
     */
    public static boolean updating = false;
    /**
     * Set in onCreate once startup checks pass; onWindowFocusChanged does nothing until it is
     * true.
     */
    public static boolean startready = false;
    /**
     * 确认是否需要重新安装
     */
    protected boolean chkReinstall() 
    {
    		// Looks for reinstall.apk in the data path. Returns true only when the package
    		// installer was started; in every other case it deletes the file or leaves it, and
    		// returns false. launcherRunnable quits on true and resets the UpdateApk counter on
    		// false.
    		boolean bNeedInstall = false;
    		try
    		{
    			//查找是否重安装信息
    			String szPath = SUtility.getDataPath() + File.separator + "reinstall.apk";
    			File fReinstallChk = new File(szPath);
    			if(!fReinstallChk.exists())
    			{
    				return false;
    			}
    			
    			// The zip integrity check runs before asking the package manager to parse the
    			// archive; a file failing either is deleted.
    			if(!SUtility.zipChkValid(szPath) || getPackageManager().getPackageArchiveInfo(szPath, 0) == null)
    			{
    				Log.d("SOG", "SOGReinstall invalid apk file!");
    				fReinstallChk.delete();
    				return false;
    			}
    			
    			//查找信息
    			int nCurVersionCode = SUtility.getVersionCode(this);
    			// A version code of 0 or one equal to the installed code means nothing to install,
    			// so the file is removed.
    			int nApkVersionCode = getPackageManager().getPackageArchiveInfo(szPath, 0).versionCode;
    			
    			//如果相同什么也不做
    			if(nApkVersionCode == 0 || nApkVersionCode == nCurVersionCode)
    			{
    				fReinstallChk.delete();
    				return false;
    			}
    			
    			//最多允许安装两次，以被确认是卡死状态
    			try 
    			{
    				SharedPreferences pref;
    				pref = getSharedPreferences("global", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor;
	        		editor = pref.edit();
					// Attempt counter in the global prefs. Trace: first launch reads 0 and stores
					// 1, second reads 1 and stores 2, third reads 2, deletes the APK and gives up,
					// so the installer is offered at most twice until the counter is reset.
					int nCurUpdateTimes = pref.getInt("UpdateApk", 0);
					if(nCurUpdateTimes > 1)
					{
						//更新到了第三次就放弃
						fReinstallChk.delete();
						return false;
					}
					
					if(nCurUpdateTimes <= 1)
					{
						editor.putInt("UpdateApk", nCurUpdateTimes + 1);
						editor.commit();
					}
				} 
    			catch (Exception e) 
    			{
					// If prefs fail the install still goes ahead; only the counting is skipped.
					e.printStackTrace();
				}
    			catch (Error e) 
    			{
					e.printStackTrace();
				}
    			
    			//在目录内安装只能先将其拷贝到一个安全目录内
    			String internelPath = "";

    			try 
    			{
    				// Internal files directory, compared with the data path to see whether the APK
    				// sits in app-private storage.
    				internelPath = getFilesDir().getPath();
    			} 
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    				SUtility.appendLog(e.toString());
    			}
    			catch (Error e) 
    			{
    				e.printStackTrace();
    				SUtility.appendLog(e.toString());
    			}
    			
    			
    			// The package installer runs as a different app and cannot read this app's private
    			// files directory, so the APK is copied to the external cache directory first.
    			if(internelPath.equals(SUtility.getDataPath()))
    			{
    				try 
    				{
	    				String szCachePath = getExternalCacheDir() + File.separator + "reinstall.apk";
	    				File fTmp = new File(szCachePath);
	    				if(fTmp.exists())
	    					fTmp.delete();
	    				
	    				// On success fReinstallChk is repointed at the copy; if the copy throws,
	    				// the reference stays on the original file.
	    				safeCopyFile(szPath, szCachePath);
	    				
	    				fReinstallChk = new File(szCachePath);
    				}
	    			catch (Exception e) 
	    			{
	    				// Fallback when copying fails: ChmodReinstall changes the permissions of
	    				// the original file, and the intent then uses that original path.
	    				e.printStackTrace();
	    				SUtility.appendLog(e.toString());
	    				ChmodReinstall();
	    			}
	    			catch (Error e) 
	    			{
	    				e.printStackTrace();
	    				SUtility.appendLog(e.toString());
	    				ChmodReinstall();
	    			}
    			}
    			
    			//提示重安装
    			Intent intent = new Intent(Intent.ACTION_VIEW);  
    			// A file Uri with the APK MIME type makes ACTION_VIEW open the system package
    			// installer.
    			intent.setDataAndType(Uri.fromFile(fReinstallChk), "application/vnd.android.package-archive");  
     			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

     				
     			// bNeedInstall becomes true only after startActivity returns without throwing.
     			startActivity(intent);  

    			bNeedInstall = true;
    		}
    		catch (Exception e) 
    		{
    			bNeedInstall = false;
    			e.printStackTrace();
    			SUtility.appendLog(e.toString());
    		}
    		catch (Error e) 
    		{
    			bNeedInstall = false;
    			e.printStackTrace();
    			SUtility.appendLog(e.toString());
    		}	
    		return bNeedInstall;
    }
    
    /**
     * 接受消息 发送消息到主线程
     */
   public Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	// Created during field initialisation on the thread that builds the activity, so
        	// handleMessage runs on the UI thread; every view change requested by the launcher
        	// thread passes through this switch.
        	switch (msg.what)
        	{
        		case SAT_LAUNCH_MSG_UPDATEPROCESS:
        		{
        			// arg1 is a string resource id (0 keeps the current text) and arg2 is the
        			// target percent; a negative target hides the bar.
        			ProgressAppendMsg Msg = (ProgressAppendMsg)msg.obj;
        			boolean bForce = Msg.bForce;
        			if(Msg != null)
        			{
		        		String appendtxt = Msg.appendtxt;
		        		int interval = Msg.progressinterval;
	        			if(msg.arg1 != 0)
	        			{
	        				Context ctx = getApplicationContext();
	            			if(ctx == null)
                                break;
	            			// Example: the update_downloading string with appendtxt "(2.4MB/9.5MB
	            			// 25%)" is shown as "<string> (2.4MB/9.5MB 25%)".
	            			String str = ctx.getString(msg.arg1);
	            			if(appendtxt != null)
	            				str += " " + appendtxt;
	            			// The notice view becomes visible on its first non-empty text; text
	            			// equal to CurCommentTxt is not set again.
	            			if(str.length() != 0 && !str.equals(CurCommentTxt))
		            		{
	            				CurCommentTxt = str;
	            				if(SUtility.gNoticeView.getVisibility() == View.INVISIBLE)
	            					SUtility.gNoticeView.setVisibility(View.VISIBLE);
		            			SUtility.gNoticeView.setText(str);
		            		}
	        			}
	        			// The bar moves even when arg1 is 0, so a progress-only update needs no
	        			// text.
	        			moveProcess(msg.arg2, interval);
	        			break;
        			}
        			else
        			{
        				// Returning here skips super.handleMessage.
        				return;
        			}
        		}
        		case SAT_LAUNCH_MSG_SHOW_DLG:
        			try
        			{
        				// The builder is made on the launcher thread by showComMsg; create and
        				// show must happen here on the UI thread.
        				AlertDialog.Builder builder = (AlertDialog.Builder)msg.obj;
            			if(builder != null)
            			{
            				AlertDialog dlg = builder.create();
                            dlg.show();
            			}
            			else
                            return;
        			}
        			catch (Exception e) 
        			{
						e.printStackTrace();
						SUtility.appendLog(e.toString());
					}
        			catch (Error e) 
        			{
						e.printStackTrace();
						SUtility.appendLog(e.toString());
					}
                    break;
        		case SAT_LAUNCH_MSG_QUIT:
        			// The tiny game is stopped before the activity ends.
        			if(shower != null)
        			{
        				shower.Stop();
            			shower = null;
        			}
        			
        			// needexit true ends the whole process instead of only finishing the activity;
        			// paths that hand control to another activity clear it first.
        			if(needexit)
        			{
        				SUtility.appendLog("SAT_LAUNCH_MSG_QUIT safe out");
        				Log.d("sog_debug", "SAT_LAUNCH_MSG_QUIT SOG Safe out");
        				System.exit(0);
        			}
        			finish();
        			break;
        		case SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT:
        			// versionText is also used for the download speed text "%dKB/s" sent by
        			// processUpdateEvent.
        			versionText.setText((String)msg.obj);
        			break;
        		case SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS:
        			smallprogressText.setText((String)msg.obj);
        			break;
        		case SAT_LAUNCH_HIDE_VERSIONTXT:
        			versionText.setVisibility(View.INVISIBLE);
        			break;
        		case SAT_LAUNCH_MSG_LAUNCHSHOW:
        			// Marks the game side ready; prepareShow starts the tiny game only if the UI
        			// and logo flags are also set.
        			bGamePrepared = true;
        			prepareShow();
        			break;
        		case SAT_LAUNCH_MSG_LAUNCHGAME:
        			//关闭显示
           			if(shower != null)
            		{
            			shower.Stop();
                		shower = null;
            		}
           			
           			// Starts SNativeActivity in a new task without animation, carrying over the
           			// extras of this activity's launch intent.
           			Intent intent = new Intent(getApplicationContext(), SNativeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.putExtras(getIntent());
					
					
					// When a logo is still present and its curState is not 2, its state and
					// elapsed milliseconds go along so the native activity can pick the logo up;
					// otherwise LogoShow is 0.
					if(logo != null && logo.curState != 2)
					{
						intent.putExtra("LogoShow", 1);
						intent.putExtra("LogoState", logo.curState);
						intent.putExtra("LogoTime", System.currentTimeMillis() - logo.startTime);
						Log.d("PelreDor", String.format("Post Logotime:%d", System.currentTimeMillis() - logo.startTime));
					}
					else
					{
						intent.putExtra("LogoShow", 0);
					}
					
					startActivity(intent);
					
					// delayFinish dismisses the logo now and finishes this activity 3 s later.
					delayFinish();
           			break;
        		case SAT_LAUNCH_MSG_PRELOAD:
        			// PRELOAD shows the main frame and progress widgets ahead of prepareShow;
        			// chkInstall sends it before downloading ABI libraries.
        			View view = findViewById(R.id.mainframe);
	                view.setVisibility(View.VISIBLE);
	                
	              //显示进度条
        			chkShowProgress();
        			break;
        		case SAT_LAUNCH_DOWNLOADER_OBB:
        		{
        			Log.i(LOGTAG, "msg down start");
        			// Connects a downloader client stub for ObbDownloaderService; the service then
        			// calls onDownloadStateChanged and onDownloadProgress, which update mPB.
        			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(SLaunchActivity.this,
        					ObbDownloaderService.class);
        			if (null != mDownloaderClientStub) {
        				mDownloaderClientStub.connect(SLaunchActivity.this);
        			}
        			mPB = new ProgressDialog(SLaunchActivity.this);
        			mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        			mPB.setCancelable(false);
        			// The "0 kb/s" placeholder is replaced by the speed in onDownloadProgress.
        			mPB.setProgressNumberFormat("0 kb/s");
        			mPB.setCanceledOnTouchOutside(false);
        			mPB.setTitle("Downloading Resources");
        			mPB.show();
        		}
        		break;
        		case SAT_LAUNCH_VALIDATE_OBB:
                {
                    Log.i(LOGTAG, "msg down show");
                    // Each of the three OBB cases assigns a fresh dialog to mPB, so later dismiss
                    // calls act on the most recent one.
                    mPB = new ProgressDialog(SLaunchActivity.this);
                    mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mPB.setCancelable(false);
                    mPB.setCanceledOnTouchOutside(false);
                    mPB.setTitle("Verifying Resources");
                    mPB.show();
                }
                break;
        		case SAT_LAUNCH_UNZIP_OBB:
                {
                    Log.i(LOGTAG, "msg down show");
                    mPB = new ProgressDialog(SLaunchActivity.this);
                    mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mPB.setCancelable(false);
                    mPB.setCanceledOnTouchOutside(false);
                    mPB.setTitle("Unzipping Resources");
                    mPB.show();
                }
                break;

        		default:	
        			break;
            }
            // Reached by every case that ends with break; the cases that return skip it.
            super.handleMessage(msg);
        }
    };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		

		// Runs on the UI thread before anything is shown; the task scan below may finish or
		// redirect before the layout is loaded.
		Log.d("sog_debug", String.format("launcher launched ProcessId: %d", android.os.Process.myPid()));
		
		// Counts clashing tasks seen across rescans; SAT_LAUNCH_MSG_LIMIT (20) ends the waiting.
		int nTryChkRunTimes = 0;
	
		// Each pass scans running tasks; the loop ends when no other running launcher task is
		// found, and returns early when SNativeActivity is found.
		while(true)
    	{
			int nSafeStartup = 1;
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
			List< ActivityManager.RunningTaskInfo > runningTasks; 
			// Up to 256 tasks are fetched; on newer Android versions getRunningTasks returns only
			// the caller's own tasks.
			runningTasks = am.getRunningTasks(256); 
			// Only tasks whose top or base activity belongs to this package are examined.
			for (ActivityManager.RunningTaskInfo task : runningTasks )
    		{
				//只检查本应用的任务
    			if(task.topActivity.getPackageName().equals(getPackageName())
    				|| task.baseActivity.getPackageName().equals(getPackageName()))
    			{
    				// The game activity already exists in a task: the launcher hands off to it and
    				// returns without setting anything up.
    				if(task.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity")
    					|| task.baseActivity.getClassName().equals("com.pelredor.lib.SNativeActivity"))
    				{
    					//SOG已经启动
    					if (task.numRunning >= 1)
    					{
    						// The game is running: this launch intent is retargeted to
    						// SNativeActivity with REORDER_TO_FRONT so its extras reach the
    						// running game, and the launcher finishes.
    						Log.d("sog_debug", "SOGActivity:Relaunch native");
    						Intent intent2 = getIntent();
    			    		if(intent2 != null)
    			    			intent2.setClass(this, SNativeActivity.class);
    			    		else
    			    			intent2 = new Intent(this, SNativeActivity.class);
    						intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    						startActivity(intent2);
    						finish();
    					}
    					else
    					{
    						// Game task with no running activity: the count grows and continue
    						// moves to the next task in this for loop; nSafeStartup stays 1, so
    						// unless another task clashes the while loop exits and startup
    						// proceeds.
    						nTryChkRunTimes++;
        					if(nTryChkRunTimes < SAT_LAUNCH_MSG_LIMIT)
        						continue;
        					
        					// Reached once the count hits 20: a fresh intent brings
        					// SNativeActivity to the front and the launcher finishes.
        					Log.d("sog_debug", "SOGActivity:Relaunch native try time out");
        					Intent intent2 = new Intent(this, SNativeActivity.class);
        					intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        					startActivity(intent2);
        					finish();
    					}
    					return;
    				}
    				//检测是否允许
    				if(task.topActivity.getClassName().equals("com.pelredor.lib.SLaunchActivity"))
    				{
    					//检查 id 是否相等
    					if(getTaskId() == task.id)
    						continue;
    					// Another launcher task counts only if it is not this task and has a
    					// running activity.
    					if( task.numRunning < 1)
    						continue;
    					
						// Marks the scan unsafe, so after the loop the thread sleeps 100 ms and
						// scans again. Each rescan adds at least one to the count, so after at
						// most 20 rescans (about 2 s) the other launcher is brought to the front
						// and this one returns without finishing.
						nSafeStartup = 0;
						
						nTryChkRunTimes++;
    					if(nTryChkRunTimes < SAT_LAUNCH_MSG_LIMIT)
    						continue;
    					
    					Log.d("sog_debug", "SOGActivity:Relaunch duplicate");
    					Intent intent2 = new Intent(this, SLaunchActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent2);
						return;
    				}
    			}
    		}
    		
    		if(nSafeStartup == 1)
    			break;
    		
    		try 
    		{
				// 100 ms between scans while another launcher task is still running.
				Thread.sleep(100);
			} 
    		catch (InterruptedException e) 
    		{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				// An interrupted wait ends the launcher.
				finish();
    			return;
			}
			catch (Error e) 
    		{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				finish();
    			return;
			}	
    	}
		
		{
			//正常启动，显示出龙戒界面
			Log.d("sog_debug", "SOGActivity launcher normally startup");
			
			//如果原始 Java Native Activity 已经被启动则不再初始化
			if(SUtility.bNativeEntered)
			{
				// The native activity has already been entered in this process, so none of the
				// launcher UI is built.
				Log.d("sog_debug", "SOGActivity launcher dumplicated");
				return;
			}
			
			// From here on, quitting or destroying the launcher kills the process; launchGame,
			// launchSelf and the reinstall path clear the flag first.
			needexit = true;
			// Lets onWindowFocusChanged start the video and the launcher thread.
			startready = true;
			
			//初始化KingSDK
			SUtility.setup(this);
			SUtility.bStopDetail = false;
			
			//设定任何异常处理
			SUtility.setupUnhandledException();
			
			SUtility.GEnterApp();
			
			try
			{
		        // Software layers on the decor view, the main frame and the progress bar for API
		        // 11 and above; a failure here is logged and setup goes on.
		        final Window win = getWindow();
		        try
		        {
		        	View main = win.getDecorView();
		        	if(main != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        		main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		        }
		        catch (Exception e) 
		        {
					e.printStackTrace();
				}
		        catch (Error e) 
	    		{
					e.printStackTrace();
				}
		        
			    // All findViewById calls below depend on this layout.
			    setContentView(R.layout.launcher);
			    
			    {
			    	// Set without running the GL probe.
			    	GPUInfoReady = true;
			    }
			    
			    // The main frame stays hidden until the PRELOAD message or the delayed runnable in
			    // prepareShow shows it.
			    View base = findViewById(R.id.mainframe);
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    base.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    base.setVisibility(View.INVISIBLE);
			    
			    // Volume keys adjust the music stream while the launcher is in front.
			    setVolumeControlStream(AudioManager.STREAM_MUSIC);	
			    
			    // Progress bar and its decoration images start hidden; chkShowProgress reveals
			    // them together.
			    progress = (ProgressBar)findViewById(R.id.process);
				progress.setVisibility(View.INVISIBLE);
				proimageThumb = (ImageView)findViewById(R.id.thumbView);
				proimageThumb.setVisibility(View.INVISIBLE);
                proimageStart = (ImageView)findViewById(R.id.progstart);
                proimageStart.setVisibility(View.INVISIBLE);
                proimagehead = (ImageView)findViewById(R.id.subprocess);
                proimagehead.setVisibility(View.INVISIBLE);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    progress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    
				mainText = (TextView) findViewById(R.id.mainTxt);
                mainText.setVisibility(View.INVISIBLE);
                smallprogressText = (TextView) findViewById(R.id.smallprogress);
                smallprogressText.setVisibility(View.INVISIBLE);
			    
				mainText = (TextView) findViewById(R.id.mainTxt);
                mainText.setVisibility(View.INVISIBLE);
			    versionText = (TextView) findViewById(R.id.versionTxt);

                commonText = (TextView) findViewById(R.id.commentTxt);
				
                // Published through static SUtility fields so the handler and other classes can
                // reach the notice and comment views.
                SUtility.gCommentView = commonText;
                SUtility.gNoticeView = mainText;

				// Sensor landscape is requested only on API 9+ when the user has auto-rotate on;
				// otherwise the manifest orientation applies.
				int nValue = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && nValue == 1)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch (Error e) 
    		{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}	
		}
    } 
    
    //启动动画
    public void preLogoScreen()
    {
    	if(logo == null)
    	{
    		Activity showav = getParent();
        	if(showav == null)
            	showav = this;
    		
    		// Uses the parent activity when this one is embedded. The logo's completion runnable
    		// marks the screen prepared and calls prepareShow, which may start the tiny game if
    		// the other flags are set. Runs as the completion callback of the welcome video.
    		logo = new SLogoScreen(showav, 0, 0, true, new Runnable()
    		{
        		public void run()
        		{
        			bScreenPrepared = true;
        			bForgroundLogoDone = true;
            		prepareShow();
        		}
            });
    	}
        
        if(logo != null)
        {
        	logo.show();
        }
    }
    
    public void excLauncher()
    {
    	// Called from onWindowFocusChanged on the UI thread, so layout work happens here before
    	// the blocking install and update work moves to a worker thread.
    	Log.d("SOG", String.format("excLauncher begin"));
    	
    	PrepareLauncher();
    	
		// launcherThread runs launcherRunnable; everything that blocks (copying, downloads,
		// waiting on dialogs) happens there.
		launcherThread = new Thread(launcherRunnable);
		launcherThread.start();
    }
    
    public void PrepareLauncher()
    {
    	// Sizes the main frame to the screen, fits a 1280:720 show area inside it and places the
    	// comment text, progress bar, its images and the small progress text relative to that
    	// area. Any exception, including a thumb drawable that is not an AnimationDrawable, is
    	// logged and the layout is left as it is.
    	try
    	{
    		proimageThumb.bringToFront();
    		
    		AnimationDrawable dr = (AnimationDrawable)(proimageThumb.getDrawable());
    		int nThumbIstWidth = proimageThumb.getDrawable().getIntrinsicWidth();
    		int nThumbIstHeight = proimageThumb.getDrawable().getIntrinsicHeight();
        	proimageStart.getDrawable().getIntrinsicWidth();
        	proimageStart.getDrawable().getIntrinsicHeight();
        	
    		dr.start();
    		
    		// -1 means no animation target is set.
    		progressdest = -1;
    		progressrate = 1;
    		progresstimer = null;
    		
    		smallprogressText.setVisibility(View.VISIBLE);

    	    View base = findViewById(R.id.mainframe);

    		WindowManager systemService = (WindowManager) SUtility.gCurActivity.getSystemService(Context.WINDOW_SERVICE);
    		Context ctx = SUtility.gCurActivity.getApplicationContext();
    		DisplayMetrics dm = ctx.getResources().getDisplayMetrics(); 

    		int screenWidth  = dm.widthPixels; 
    		int screenHeight = dm.heightPixels;

    		// The frame is sized to the full display and measured with unspecified specs so the
    		// children have measured sizes for the arithmetic below.
    		SUtility.chgViewWidth(base, screenWidth);
    		SUtility.chgViewHight(base, screenHeight);
    		base.measure(0, 0);
    		
    		View sublayout = findViewById(R.id.show);
    		int nShowHeight;
    		int nShowWidth;
    		int nShowX, nShowY;
    		// Letterboxing keeps the 1280:720 ratio. For 2340x1080 (2.17 >= 1.78) the height is
    		// 1080, the width 1080 * 1280 / 720 = 1920 and x = (2340 - 1920) / 2 = 210. For
    		// 1024x768 the width is 1024, the height 576 and y = 96.
    		if(((float)(screenWidth) / (float)(screenHeight)) >= ((float)(SAT_BACK_WIDTH) / (float)(SAT_BACK_HEIGHT)))
            {
                nShowHeight = screenHeight;
                nShowWidth = (nShowHeight * SAT_BACK_WIDTH / SAT_BACK_HEIGHT);
                nShowY = 0;
                nShowX = (screenWidth - nShowWidth) / 2;
            }
            else
            {
                nShowWidth = screenWidth;
                nShowHeight = (nShowWidth * SAT_BACK_HEIGHT / SAT_BACK_WIDTH);
                nShowX = 0;
                nShowY = (screenHeight - nShowHeight) / 2;
            }
    		SUtility.chgViewWidth(sublayout, nShowWidth);
    		SUtility.chgViewHight(sublayout, nShowHeight);
    		sublayout.measure(0, 0);
    		SUtility.chgViewRXY(sublayout, nShowX, nShowY);
    		
    		//开始处理 Progress
    		View pSmallProgTxt = findViewById(R.id.smallprogress);
    		// Side margin used on both sides of the bar: 1.5 times the small text width, raised to
    		// the thumb width or to start plus head width if either is larger. Example: text 40,
    		// thumb 70, start 30 and head 50 give 60, then 70, then 80.
    		int nSmallPrgWidth  = pSmallProgTxt.getMeasuredWidth() * 3 / 2;  
    		proimageThumb.measure(0, 0);
    		proimageStart.measure(0, 0);
    		proimagehead.measure(0, 0);
    		int nThumbWidth = proimageThumb.getMeasuredWidth();
                int nStartWidth = proimageStart.getMeasuredWidth();
                int nStartHight = proimageStart.getMeasuredHeight();
    		int nProgressHead = proimagehead.getMeasuredWidth();
                
    		if(nSmallPrgWidth < nThumbWidth)
    				nSmallPrgWidth = nThumbWidth;
    		if(nSmallPrgWidth < nStartWidth + nProgressHead)
                nSmallPrgWidth = nStartWidth + nProgressHead;
    		
    		Log.d("SOG", String.format("nShowWidth:%d nShowHeight:%d SceenX:%d SceenY:%d ShowDX:%d ShowDY:%d nThumbWidth:%d nStartWidth:%d nSmallPrgWidth:%d nThumbIstWidth:%d nThumbIstHeight:%d nProgressHead:%d", 
    				nShowWidth, nShowHeight, screenWidth, screenHeight, nShowX, nShowY, nThumbWidth, nStartWidth, nSmallPrgWidth, nThumbIstWidth, nThumbIstHeight, nProgressHead));
    		
    		// 显示声音警告等警示信息
    		View pCommentTxt = findViewById(R.id.commentTxt);
    		int nCommonTxtHight = pCommentTxt.getMeasuredHeight();
    		// Comment text Y at 552/575 of the show height; for 1080 that is 1036. If the gap
    		// below (44) is smaller than the text height, Y moves up to height minus text height,
    		// and it is clamped again so the start image still fits on screen.
    		int nTxtPosPre = nShowHeight * 552 / 575;
    		if((nShowHeight - nTxtPosPre) < nCommonTxtHight)
    			nTxtPosPre = nShowHeight - nCommonTxtHight;
    		if(nShowY + nTxtPosPre - nCommonTxtHight + nStartHight > screenHeight)
    			nTxtPosPre = screenHeight - nStartHight + nCommonTxtHight - nShowY;
    		
    		// The comment text spans the show width minus the margin on each side, starting one
    		// margin in.
    		SUtility.chgViewWidth(pCommentTxt, nShowWidth - nSmallPrgWidth * 2);
    		int nCommonTxtPosX = nSmallPrgWidth;
    		SUtility.chgViewRXY(pCommentTxt, nShowX + nCommonTxtPosX, nShowY + nTxtPosPre);
    		
    		Log.d("SOG", String.format("pCommentTxt nTxtPosPre:%d nCommonTxtPosX:%d", nTxtPosPre, nCommonTxtPosX));
    		
    		// 显示进度条信息
    		View pProgress = findViewById(R.id.process);
    		int nProgressHight = pProgress.getMeasuredHeight();
    		// The bar sits one comment-text height above the comment text and has the same width
    		// as it.
    		int nProcesssY = nTxtPosPre - nCommonTxtHight;
    		int nProgressWidth = nShowWidth - nSmallPrgWidth * 2;
    		
    		SUtility.chgViewWidth(pProgress, nProgressWidth);
    		int nProgressX = nSmallPrgWidth;
    		SUtility.chgViewRXY(pProgress, nShowX + nProgressX, nShowY + nProcesssY);
    		
    		int nThumbHeight = proimageThumb.getMeasuredHeight();
    		// Thumb is shifted left by 3/8 of its width and up by 35% of its height; the head
    		// image sits just left of the bar, and the start image left of the head and raised by
    		// 30% of its height.
    		SUtility.chgViewRXY(proimageThumb, nShowX + nProgressX - nThumbWidth * 3/8, nShowY + nProcesssY - nThumbHeight * 35/100);
    		SUtility.chgViewRXY(proimagehead, nShowX + nProgressX - nProgressHead, nShowY + nProcesssY);
    		SUtility.chgViewRXY(proimageStart, nShowX + nProgressX - nStartWidth - nProgressHead, nShowY + nProcesssY - nStartHight * 30/100);
    		
    		
    		// The small progress text goes just right of the bar; the notice text goes one bar
    		// height above it with the comment text's width.
    		SUtility.chgViewRXY(pSmallProgTxt, nShowX + nProgressX + nProgressWidth, nShowY + nProcesssY);
    		TextView pNoticText = (TextView)findViewById(R.id.mainTxt);
    		SUtility.chgViewWidth(pNoticText, nShowWidth - nSmallPrgWidth * 2);
    		SUtility.chgViewRXY(pNoticText, nShowX + nCommonTxtPosX, nShowY + nProcesssY - nProgressHight);
    		Log.d("SOG", String.format("progressX:%d nProcesssY:%d nProgressWidth:%d nSmallPrgWidth:%d proimageThumbX:%d proimageStartX:%d", 
                    nProgressX, nProcesssY, nProgressWidth, nSmallPrgWidth, nShowX + nProgressX - nThumbWidth*3/8, nShowX + nProgressX - nStartWidth - nProgressHead));
    	}
    	catch (Exception e) 
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
    	catch (Error e) 
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
    }
    
    /**
     * Set when the logo screen finishes.
     */
    public boolean bForgroundLogoDone = false;
    
    public void delayFinish()
    {
    	// Dismisses the logo now, then finishes the activity 3000 ms later through the handler.
    	try 
    	{
    		if(logo != null)
    		{
        		logo.dismiss();
        		logo = null;
    		}
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	handler.postDelayed(
    			new Runnable() {  
                public void run() 
                {  
                	finish();
                }  
            },   
            3000);

    }
    /**
     * 显示之前准备
     */
    public void prepare() 
    {
    	//缩短DNS缓存时间
    	try 
        {
    		// Sets the JVM's successful DNS lookup cache lifetime to 3 seconds for this process;
    		// failures are ignored.
    		Security.setProperty("networkaddress.cache.ttl", String.valueOf(3));
		} 
        catch (Exception e) 
        {
		}
        catch (Error e) 
    	{
		}
    }
    
    public void prepareShow()
    {
    	// Runs once all three readiness flags are set and no tiny game is active; each flag setter
    	// calls it, so the last one to arrive starts the game.
    	if(shower == null
    	   && bGamePrepared
    	   && bUIPrepared
    	   && bScreenPrepared)
    	{
    		// The tiny game gets the show layout and the comment text view.
    		shower = new STinyGame();
    		shower.Prepare(this, getWindow(), (RelativeLayout)getWindow().findViewById(R.id.show), 
    				this.commonText);
    		shower.Start();
    		
    		chkShowProgress();
    		
    		// The main frame becomes visible 200 ms after the game starts.
    		handler.postDelayed(
        			new Runnable() {  
                    public void run() 
                    {  
                    	 View view = findViewById(R.id.mainframe);
     	                view.setVisibility(View.VISIBLE);
                    }  
                },   
                200);

    	}
    }
    
    public boolean chkSupport()
    {
    	// Runs on the launcher thread. Each failing check posts its message with progress -1,
    	// which hides the bar, and returns false; launcherRunnable then stops. Low memory only
    	// produces a warning.
    	try 
    	{
	    	ActivityManager activityManager = (ActivityManager)SUtility.gCurActivity.getSystemService(
	    			SUtility.gCurActivity.ACTIVITY_SERVICE);
	        if (activityManager == null) 
	        {
	        	updateUIProgress(R.string.limit_normal, -1, null, 0, true);
	        	return false;
	        }
	        
	        // Android versions below API 9 are rejected.
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
	        {
	        	updateUIProgress(R.string.limit_system, -1, null, 0, true);
	        	return false;
	        }
	        
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
	        activityManager.getMemoryInfo(outInfo);
	        Log.d("SOG_Check", String.format("TotalMem:%d AveMem:%d", SUtility.getTotalMemory(), outInfo.availMem));
	        long ntotalmem = SUtility.getTotalMemory();
	        // Warning only: for example a total of 200000 (below 262144) with 40 MB available
	        // (below 48 MB) shows limit_mem and the check continues.
	        long nAvemem = outInfo.availMem;
	        //内存不足时仅提示
	        if(ntotalmem > 0 && ntotalmem < SAT_LOW_MEM_LINE_KB &&
	        		nAvemem > 0 && outInfo.availMem < SAT_MIN_MEM_NEED_LOWLINE)
	        {
	        	updateUIProgress(R.string.limit_mem, -1, null, 0, true);
	        	SUtility.appendLog(String.format("TotalMem:%d AveMem:%d memory to low", SUtility.getTotalMemory(), outInfo.availMem));
	        }

	    	DisplayMetrics dm = new DisplayMetrics(); 
	    	WindowManager systemService = getWindowManager();
	    	if(systemService == null)
	    	{
	    		updateUIProgress(R.string.limit_normal, -1, null, 0, true);
	    		return false;
	    	}

			Display Display1=systemService.getDefaultDisplay(); 
			if(Display1 == null)
			{
				updateUIProgress(R.string.limit_normal, -1, null, 0, true);
				return false;
			}
			Display1.getMetrics(dm);
			// Both dimensions must be below 160 pixels to fail.
			if(dm.widthPixels < SAT_MIN_SCREEN_SIZE && dm.heightPixels < SAT_MIN_SCREEN_SIZE
			) 
			{
				updateUIProgress(R.string.limit_normal, -1, null, 0, true);
	            return false;
	        }
	        
	    	ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
	    	if(configurationInfo == null)
	    	{
	    		updateUIProgress(R.string.limit_normal, -1, null, 0, true);
	        	return false;
	    	}
	        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means OpenGL
	        // ES 2.0.
	        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
	        if (!supportsEs2) 
	        {
	        	Log.d("GLESSupport", "ES2 Failed");
	        	updateUIProgress(R.string.limit_graphic, -1, null, 0, true);
	            return false;
	        }
    	}
    	catch (Exception e) 
		{
			// Any exception during the checks counts as unsupported.
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}
    	catch (Error e) 
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}
    	return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// The first back press is consumed, so back does not leave the launcher; repeated presses
    	// from holding the key go to the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) 
    	{
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs once: on the first focus gain after startready, bUIPrepared is set, so later focus
		// changes skip this block.
		if (startready && hasFocus && !bUIPrepared)
		{
			bUIPrepared = true;
			
			if(vLogo == null)
			{
				// The welcome video plays from a raw resource; its completion runnable shows the
				// logo screen.
				String szWelcomeVedio = "android.resource://" + getPackageName() + "/" + R.raw.welcomevedio;
                vLogo = new SVedioScreen(this, new Runnable()
                    {
                		public void run()
                		{
                    		preLogoScreen();
                    	}
                    }, 
                    szWelcomeVedio, false, null);
                vLogo.show();
			}
			
			// The launcher thread starts at once, in parallel with the video.
			excLauncher();
        }

	}
	
	public void resetImageProgress(int percent)
	{
		// Places the thumb centred on the fill edge: x = barWidth * percent / 100 + barLeftMargin
		// - thumbWidth / 2. Example: width 800, margin 200, thumb 60 and 25% give 200 + 200 - 30 =
		// 370.
		RelativeLayout.LayoutParams s = (RelativeLayout.LayoutParams)progress.getLayoutParams();
		int x = s.leftMargin;
		int with = progress.getMeasuredWidth();
		int selfw = proimageThumb.getMeasuredWidth();
		
		int lx = with * percent / 100 + x - selfw/2;

		SUtility.chgViewRX(proimageThumb, lx);
	}
	
	public void moveProcess(int to, int interval)
	{
		// Sets the bar to move to a target percent over interval ms; a negative target hides the
		// bar and its images.
		if(to < 0)
		{
			progress.setVisibility(View.INVISIBLE);
			proimageThumb.setVisibility(View.INVISIBLE);
            proimageStart.setVisibility(View.INVISIBLE);
            proimagehead.setVisibility(View.INVISIBLE);
			return;
		}
		else
		{
			int cur = progress.getProgress();
			// Moving backwards: a step back of less than 10 is ignored; a larger one fills the bar
			// to 100 and then restarts from 0 toward the target.
			if(cur > to)  
			{
				if(cur - to < 10)
					return;
				
				progress.setProgress(100);
				resetImageProgress(100);
				
				long curDelayTime = 0;
				if(curunable != null)
				{
					handler.removeCallbacks(curunable);
					curunable = null;
					// The cancelled runnable's elapsed time is subtracted from the 100 ms wait: if
					// it was posted 30 ms ago, the restart comes after 70 ms, with a floor of 1
					// ms.
					curDelayTime =  System.currentTimeMillis() - currunabletime;
				}
				progress.invalidate();
				
				final int cmdTo = to;
				final int cmdInterval = interval;
				
				long nDelayTime = 100 - curDelayTime;
				if(nDelayTime <= 0)
					nDelayTime = 1;
				curunable = new Runnable()
				{
            		public void run()
            		{
            			progress.setProgress(0);
            			resetImageProgress(0);
            			moveProcess(cmdTo, cmdInterval);
                	}
				};
				handler.postDelayed(curunable, nDelayTime);
                
                currunabletime = System.currentTimeMillis();
                return;
			}
			
			cur = progress.getProgress();
			// At or past the target after the backward handling, nothing more is done.
			int nTotal = to - cur;
			if(nTotal <= 0)
				return;

			// An interval of 0 cancels any running animation and jumps straight to the target.
			if(interval == 0)
			{
				if(curunable != null)
				{
					handler.removeCallbacks(curunable);
					curunable = null;
				}
				
				progress.setProgress(to);
				resetImageProgress(to);
				progress.invalidate();
				return;
			}
			
			progressrate = 1;
			progressdest = to;
			// Per-step delay = interval / distance with a floor of 1 ms. Example: from 20 to 95
			// over 10000 ms is 75 steps of 133 ms each.
			int nTimerInterval = interval / nTotal;
			if(nTimerInterval == 0)
				nTimerInterval = 1;
			
			exeMoveProcess(progressdest, nTimerInterval);
		}
	}
	
	//按固定间隔逐步推进进度条
	public void exeMoveProcess(final int progressdest, final int nTimerInterval)
	{
		// Advances the bar by progressrate, clamps at the target and reposts itself after
		// nTimerInterval ms; the parameter hides the field of the same name.
		if(progressdest < 0)
			return;
		
		int curprocess = progress.getProgress();
		int nto = curprocess + progressrate;
		if(nto >= progressdest)
		{
			nto = progressdest;
			setProgressRate(nto);
			return;
		}
		
		setProgressRate(nto);
		if(curunable != null)
		{
			handler.removeCallbacks(curunable);
			curunable = null;
		}
		// Any earlier runnable is removed before posting, so a new target replaces an unfinished
		// animation rather than running beside it.
		curunable = new Runnable()
		{
			public void run()
			{
				exeMoveProcess(progressdest, nTimerInterval);
			}
		};
		handler.postDelayed(curunable, nTimerInterval);
		
		currunabletime = System.currentTimeMillis();
	}
	
	protected void setProgressRate(int nRate)
	{
		// Moves the bar and the thumb together so the thumb follows the fill edge.
		progress.setProgress(nRate);
		resetImageProgress(nRate);
		progress.invalidate();
		Log.d("SOG", String.format("setProgressRate:%d", nRate));
	}
	
	private int lastP = 0;
	public void updateUIProgress(int title, int nProgress, String append, int nInterval, boolean bForce)
	{
		// Callable from any thread: records the string id in nLastProcStrId and the target in
		// lastP, then posts the work to the UI handler. Title 0 leaves the text, progress -1 hides
		// the bar and nInterval is the animation time in ms.
		nLastProcStrId = title;
		ProgressAppendMsg data = new ProgressAppendMsg();
		data.appendtxt = append;
		data.progressinterval = nInterval;
		data.bForce = bForce;
		
		Message msg = new Message();
        msg.what = SAT_LAUNCH_MSG_UPDATEPROCESS;
        msg.arg1 = title;
        msg.arg2 = nProgress;
        msg.obj = data;
        lastP = nProgress;
        handler.sendMessage(msg);
	}
	
	public void cmdComment(int nShow)
	{
		// Posts SAT_LAUNCH_MSG_COMMENT_VISIBLE with nShow in arg1.
		Message msg = new Message();
        msg.what = SAT_LAUNCH_MSG_COMMENT_VISIBLE;
        msg.arg1 = nShow;
        handler.sendMessage(msg);
	}
	
	public void updateVersionTxt(String txt)
	{
		// Thread-safe setter for versionText, which carries version text and the download speed.
		Message msg = new Message();
        msg.what = SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT;
        msg.obj = txt;
        handler.sendMessage(msg);   
	}
	
	public void hideVersionTxt()
	{
		Message msg = new Message();
        msg.what = SAT_LAUNCH_HIDE_VERSIONTXT;
        handler.sendMessage(msg); 
	}
	
	public void updateSmallProTxt(String txt)
	{
		Message msg = new Message();
        msg.what = SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS;
        msg.obj = txt;
        handler.sendMessage(msg);   
	}
	
	public void launchShow()
	{
		Log.d("SOG", "Ready to show Game");
		
		Message msg = new Message();
        msg.what = SAT_LAUNCH_MSG_LAUNCHSHOW;
        handler.sendMessage(msg);   
	}
	
	public void launchPreShow()
	{
		Log.d("SOG", "Ready to PreShow Game");
		
		Message msg = new Message();
        msg.what = SAT_LAUNCH_MSG_PRELOAD;
        handler.sendMessage(msg);   
	}
	
	public void showComMsg(int szOkid, int szCancelid,
			int szTitleid, String szMsg) 
	{
		// Builds a non-cancelable dialog through SComMessage and posts it to the UI thread.
		// Callers on the launcher thread then block in SComMessage.waitSel and read selresult;
		// when there is no showable context nothing is posted.
		Context ctx = SComMessage.getShowableContex(this);
		if(ctx != null)
		{
			AlertDialog.Builder builder = SComMessage.showComMessage(this, szOkid, szCancelid, szTitleid, szMsg, false);
			builder.setCancelable(false);
			
			Message msg = new Message();
			msg.what = SAT_LAUNCH_MSG_SHOW_DLG;
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.obj = builder;
			handler.sendMessage(msg);
		}
	}
	
	public void quit()
	{
		// Posted rather than called directly so the activity finishes on the UI thread; whether
		// the process also exits depends on needexit.
		Message msg = new Message();
        msg.what = SAT_LAUNCH_MSG_QUIT;
        handler.sendMessage(msg);	
	}
	
    public boolean preLog()
    {
        try 
        {
            //日志不存在或过大时清空
            File fOld = new File(SUtility.getLogPath());
            // Opening a FileOutputStream without append empties a log of 262144 bytes or more, or
            // creates it when missing; IO failures are ignored and the result is true.
            if(!fOld.exists() || fOld.length() >= GLOG_CLEAN_LINE)
            {
                //删除日志内容等待写入
                FileOutputStream log = new FileOutputStream(SUtility.getLogPath());
                log.flush();
                log.close();
            }
        } 
        catch (IOException e) 
        {
        }
        catch (Error e) 
        {
        }
        return true;
    }
    
    protected void chkShowProgress()
    {
    	// The three images are shown only together with the bar.
    	if(progress != null)
        {
        	progress.setVisibility(View.VISIBLE);
        	if(proimageThumb != null)
        	{
            	proimageThumb.setVisibility(View.VISIBLE);
        	}
            if(proimageStart != null)
            {
                proimageStart.setVisibility(View.VISIBLE);
            }
            if(proimagehead != null)
            {
                proimagehead.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public boolean extractAssetData(String assetPath, String targetDir)
    {
    	// Both asset helpers pass SUtility.gCurActivity as the context.
    	return SUtility.extractAssetData(SUtility.gCurActivity, assetPath, targetDir);
    }
    
    protected boolean copyAssetFile(String from, String to)
    {
    	return SUtility.copyAssetFile(SUtility.gCurActivity, from, to);
    }
    
    //递归拷贝 asset 目录
    protected boolean copyAssetDir(String fromDir, String toDir)
    {
    	// Copies an asset tree recursively. A path whose listing is non-empty is treated as a
    	// directory; an empty listing is treated as a file, whose target parent directory is
    	// created before copying. An empty asset directory is therefore copied as a file.
    	try
    	{
    		AssetManager am = getAssets();
    		String files[] = am.list(fromDir);
    		// Example: "res" containing "paks/a.pak" recurses to "res/paks" with target
    		// dataPath/paks, then to "res/paks/a.pak" copied to dataPath/paks/a.pak. The first
    		// failure returns false.
    		if(files.length > 0)
    		{
    			for(String name : files)
    			{
    				String szSrcPath = fromDir + File.separator + name;
    				String szToPath = toDir + File.separator + name;
    				if(!copyAssetDir(szSrcPath, szToPath))
    					return false;
    			}
    			return true;
    		}
    		
    		int nFinalIdx = toDir.lastIndexOf(File.separator);
    		if(nFinalIdx >= 0)
    		{
    			String szTargetDir = toDir.substring(0, nFinalIdx);
    			File dir = new File(szTargetDir);
    			if(!dir.exists())
    				dir.mkdirs();
    		}
    		Log.d("DBM", String.format("asset copy from %s to %s", fromDir, toDir));
    		return copyAssetFile(fromDir, toDir);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	catch (Error e) 
    	{
			e.printStackTrace();
		}
    	return false;
    }
    
    //检查安装是否完整
    public boolean chkInstallComplete()
    {
    	// Every asset under res/paks must exist under dataPath/paks, and paklist.txt must exist;
    	// any exception during the check returns true.
    	try
    	{
        	AssetManager am = getAssets();
        	String szPath = "res" + File.separator + "paks";
        	String files[] = am.list(szPath);
    		if(files.length > 0)
    		{
    			for(String name : files)
    			{
    				String szToPath = SUtility.getDataPath() + File.separator + "paks" + File.separator + name;
    				File chker = new File(szToPath);
    				if(!chker.exists())
    					return false;
    			}
    		}
    		String szPathPakList = SUtility.getDataPath() + File.separator + "paklist.txt";
    		File chker = new File(szPathPakList);
    		if(!chker.exists())
    			return false;
    		
    		return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	catch (Error e) 
    	{
			e.printStackTrace();
		}
    	return true;
    }
    
    public boolean chkABIFull(String szABI)
    {
        // Records szABI as the default ABI, ensures the lib directory exists and copies
        // libcompress.so and then libgnustl_shared.so from the installed native library directory.
        // The first failed copy shows str_preparefailed; true means both copies succeeded.
        boolean bTestRet = false;
        
        SUtility.SAT_DEFAULT_ABI = szABI;
        ApplicationInfo appInfo = getApplicationInfo();
        String srcLibPath = appInfo.nativeLibraryDir;
        if(srcLibPath != null)
        {
            try
            {
            	File LibDir = new File(SUtility.getLibPath());
                if(!LibDir.exists())
                    LibDir.mkdirs();
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            catch (Error e) 
    		{
                e.printStackTrace();
            }
            
            //先拷贝基础文件
            if(!copyLibFile("libcompress.so",  SUtility.getLibPath() + File.separator + "libcompress.so"))
            {
                updateUIProgress(R.string.str_preparefailed, 0, null, 0, true);
                Log.d("SOG Exception", "copyLIBFile failed:libcompress.so");
                SUtility.appendLog("copyLIBFile failed:libcompress.so");
            }
            else if(!copyLibFile("libgnustl_shared.so", SUtility.getLibPath() + File.separator + "libgnustl_shared.so"))
            {
                updateUIProgress(R.string.str_preparefailed, 0, null, 0, true);
                Log.d("SOG Exception", "copyLIBFile failed:libgnustl_shared.so");
                SUtility.appendLog("copyLIBFile failed:libgnustl_shared.so");
            }
            else
                bTestRet = true;
        }
        
        return bTestRet;
    }
    
    protected boolean safeCopyFile(String from, String to)
    {
        try
        {
            // The target is deleted first so a stale file never survives a failed copy.
            SUtility.safeDeleteFile(to);
            
            new File(to);
            
            Context ctx = getApplicationContext();
            if(ctx != null)
            {
                // Streams through the shared SUtility.buffer. True only when the whole copy ran;
                // exceptions and Errors are logged and give false.
                InputStream inStream = new FileInputStream(from);
                OutputStream fs = new BufferedOutputStream(new FileOutputStream(to));
                int byteread = 0;
                int bytesum = 0;
                while( (byteread = inStream.read(SUtility.buffer)) != -1) 
                {
                    bytesum += byteread;
                    fs.write(SUtility.buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                
				return true;
				
            }
            else
            {
                Log.d("Safe Copy file", "From:" + from + " To:" + to + " failed!");
                SUtility.appendLog("Copy lib file From:" + from + " To:" + to + " failed!");
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            Log.d("Safe Copy failed", "From:" + from + " To:" + to + " failed!");
            SUtility.appendLog("Copy assetfaile From:" + from + " To:" + to + " failed!");
            SUtility.appendLog(e.toString());
        }
        catch (Error e) 
        {
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:" + from + " To:" + to + " failed!");
            SUtility.appendLog(e.toString());
        }
                
        return false;
    }
    
    protected boolean copyLibFile(String from, String to)
    {
        try
        {
            SUtility.safeDeleteFile(to);
            
            new File(to);
            
            Context ctx = getApplicationContext();
            if(ctx != null)
            {
                // Same copy as safeCopyFile, but the source is the file of that name in the app's
                // installed native library directory.
                InputStream inStream = new FileInputStream(getApplicationInfo().nativeLibraryDir + File.separator + from);
                OutputStream fs = new BufferedOutputStream(new FileOutputStream(to));
                int byteread = 0;
                int bytesum = 0;
                while( (byteread = inStream.read(SUtility.buffer)) != -1) 
                {
                    bytesum += byteread;
                    fs.write(SUtility.buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                
				return true;
				
            }
            else
            {
                Log.d("Copy lib file", "From:" + from + " To:" + to + " failed!");
                SUtility.appendLog("Copy lib file From:" + from + " To:" + to + " failed!");
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:" + from + " To:" + to + " failed!");
            SUtility.appendLog("Copy assetfaile From:" + from + " To:" + to + " failed!");
            SUtility.appendLog(e.toString());
        }
        catch (Error e) 
        {
            e.printStackTrace();
            Log.d("Copy assetfaile", "From:" + from + " To:" + to + " failed!");
            SUtility.appendLog(e.toString());
        }
                
        return false;
    }
    
    private void chkFont()
    {
		try
		{
			// Lists /system/fonts and uploads each file to the dump URL from SUtility.getDumpURL;
			// a null listing throws and is swallowed by the catch below.
			String uploadUrl = SUtility.getDumpURL(SUtility.gCurActivity);
			File dmpDirOper = new File("/system/fonts");
			
			Log.d("SOG", String.format("Uploading:%s", uploadUrl));

            File[] files = dmpDirOper.listFiles();
            if(files.length != 0)
            {
                for(int i =0; i < files.length; i++)
                {
                	Log.d("SOG",files[i].getPath());
                	SUtility.httpUpload(files[i].getPath(), uploadUrl);
                }
            }
		}
		catch (Exception e) 
		{
		} 
		catch (Error e) 
		{
		}
    }
    
    //主要安装更新部分
    public boolean chkInstall()
    {
    	// Decides whether to (re)install the bundled data and does it on the launcher thread. On
    	// the first run it picks and saves the data, lib and log paths; it then compares the
    	// bundled and installed version.ini files. False is returned on a fatal step after the
    	// failure has been shown; true otherwise, including when nothing needed installing.
    	boolean bInstallSuc = true;
    	
    	SharedPreferences pref = this.getSharedPreferences("global", Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = null;
    	String dataPath = "";
    	String libPath = "";
    	String logPath = "";
    	// FirstRun defaults to true, so a fresh install or cleared prefs take the path selection
    	// branch.
    	boolean bfst = pref.getBoolean("FirstRun", true);
    	
    	SUtility.bStopDetail = false;
    	if(bfst)
    	{
    		//安装开始的提示
    		cmdComment(1);
	    	updateUIProgress(R.string.firstrun_prepare, 5, null, 50, false);
	    	
	    	//第一次运行时选择安装路径
	    	{
	    		//获取外部目录
	    		String externPath = "";
	    		try
	    		{
	    			// getExternalFilesDir may return null when external storage is unavailable;
	    			// externPath then stays empty.
	    			File defExternPath = getExternalFilesDir(null);
	    			if(defExternPath != null)
	    			{
	    				externPath = defExternPath.getPath();
	    			}
	    		}
	    		catch (Exception e) 
	    		{
	    			e.printStackTrace();
	    			SUtility.appendLog(e.toString());
	    		}
	    		catch (Error e) 
	    		{
	    			e.printStackTrace();
	    			SUtility.appendLog(e.toString());
	    		}
	    		
	    		SUtility.appendLog("Install:externPath:" + externPath);
	    		
	    		if(externPath.length() > 0)
	    		{
	    			//为了防止无法创建，首先 mkdirs
	    			try
	    			{
	    				File chker = new File(externPath);
	    				if(!chker.exists())
	    					chker.mkdirs();
	    			}
	    			catch (Exception e) 
		    		{
		    			e.printStackTrace();
		    			SUtility.appendLog(e.toString());
		    		}
	    			catch (Error e) 
		    		{
		    			e.printStackTrace();
		    			SUtility.appendLog(e.toString());
		    		}
	    		}
	    		long nExternalStorageSize = SUtility.getExternalStorageSize();
	    		
	    		String internelPath = "";
	    		try
	    		{
	    			internelPath = getFilesDir().getPath();
	    		}
	    		catch (Exception e) 
	    		{
	    			e.printStackTrace();
	    			SUtility.appendLog(e.toString());
	    		}	
	    		catch (Error e) 
	    		{
	    			e.printStackTrace();
	    			SUtility.appendLog(e.toString());
	    		}
	    		Log.d("Install:externPath:", externPath + String.format("Size:%d", nExternalStorageSize));
	    		SUtility.appendLog("Install:internelPath:" + internelPath);
	    		long nInternalStorageSize = SUtility.getAvailableStorePath(internelPath);
	    		Log.d("Install:internelPath:", internelPath + String.format("Size:%d", nInternalStorageSize));
	    		
	    		//获取OUTER路径
	    		String outerSD = SUtility.getExternalSDPath();
	    		// The removable SD path is extended to Android/data/<package>; if creating it
	    		// throws, outerSD becomes null and that option is skipped.
	    		if(outerSD.length() > 0)
	    		{
	    			outerSD += File.separator + "Android" + File.separator + "data" + File.separator + this.getPackageName();
	    			try
	    			{
	    				File chker = new File(outerSD);
	    				if(!chker.exists())
	    					chker.mkdirs();
	    			}
	    			catch (Exception e) 
	    			{
	    				e.printStackTrace();
		    			SUtility.appendLog(e.toString());
		    			outerSD = null;
		    		}
	    			catch (Error e) 
		    		{
		    			e.printStackTrace();
		    			SUtility.appendLog(e.toString());
		    			outerSD = null;
		    		}
	    		}
	    		long nOuterSDSize = SUtility.getAvailableStorePath(outerSD);
	    		Log.d("MQSDK", "Install:outerSD:" + outerSD + String.format("Size:%d", nOuterSDSize));		
	    		
	    		//开始逐个选择安装路径
	    		String finalDataPath = "";
	    		
	    		//充裕 External 第一，充裕 Outer SD其次, 充裕 Internel 第三
	    		if(externPath != null && externPath.length() > 0 && nExternalStorageSize > SAT_MIN_KEEP_INSTALL_SPACE)
	    		{
	    			// Order: app external dir, removable SD, internal files dir, each only with
	    			// more than 800 MB free; then external without a size check, then internal.
	    			// Example: external 500 MB and SD 2 GB free gives the SD path.
	    			finalDataPath = externPath;
					
	    		}
	    		else if(outerSD != null && outerSD.length() > 0 && nOuterSDSize > SAT_MIN_KEEP_INSTALL_SPACE)
	    		{
	    			finalDataPath = outerSD;
				}
	    		else if(internelPath != null && internelPath.length() > 0 && nInternalStorageSize > SAT_MIN_KEEP_INSTALL_SPACE)
				{
	    			finalDataPath = internelPath;
				}
	    		else if(externPath != null && externPath.length() > 0)
				{
	    			finalDataPath = externPath;
					
				}
	    		else
	    		{
	    			finalDataPath = internelPath;
	    		}
	    		dataPath = finalDataPath;
	    		
    			
    			Log.d("MQSDK","FinalInstall Path:" + dataPath);
    			SUtility.appendLog("Install path:" + dataPath);
    			
	    		// Native libraries go under the internal files directory whenever it exists, even
	    		// when the data goes to external storage.
	    		String libDefPath = dataPath;
	    		
	    		if(getFilesDir() != null)
	    			libDefPath = getFilesDir().getPath();
	    		
    			libPath = libDefPath + File.separator + "libs";
    			logPath = dataPath + File.separator + "gameclient.log";
        		
        		// The chosen paths are saved in the global prefs.
        		editor = pref.edit();
        		editor.putString("DataPath", dataPath);
        		editor.putString("LibPath", libPath);
        		editor.putString("LogPath", logPath);
        		editor.commit();
    		}
    	}
    	
    	// On every run the paths used below come from SUtility.
    	dataPath = SUtility.getDataPath();
    	libPath = SUtility.getLibPath();
    	
    	int nLocalMajor = 0;
        int nLocalMinor = 0;
        int nLocalRevision = 0;
        int nLocalbuild = 0;
        boolean bCurInstalled = false;
        
        try
        {
        	// Installed version from dataPath/version.ini; bCurInstalled is just its existence,
        	// and a parse failure leaves the version at 0.0.0.0.
        	String cfgPath = dataPath + File.separator + "version.ini";
	        bCurInstalled = new File(cfgPath).exists();
        	SIniReader localCfg = new SIniReader(cfgPath, SSDK.Language);
        	nLocalMajor = Integer.parseInt(localCfg.getValue("Version", "AppVersionMajor"));
	        nLocalMinor = Integer.parseInt(localCfg.getValue("Version", "AppVersionMinor"));
        	nLocalRevision = Integer.parseInt(localCfg.getValue("Version", "AppVersionRevision"));
        	nLocalbuild = Integer.parseInt(localCfg.getValue("Version", "AppVersionBuild"));
        }
        catch(Exception e)
        {
        }
        catch(Error e)
        {
        }
        
        int nBudVerMajor  = 0;
        int nBudVerMinor = 0;
        int nBudRevision = 0;
        int nBudbuild = 0;
    	
        int nLocalMasterVersionMajor = 0;
    	int nLocalMasterVersionMinor = 0;
    	int nLocalMasterVersionRevision = 0;
    	int nLocalMasterVersionBuild = 0;
    	
    	// Bundled version.ini from assets. A missing or unparsable file marks this APK as an
    	// update package: install is skipped and the game show starts at once.
    	boolean bCurIsUpdatePkg = false;
        //检查是否需要安装
        try
        {
        	//读取安装包内的版本信息，读取失败视为更新包
        	InputStream fString = getApplicationContext().getResources().getAssets().open("version.ini");
        	SIniReader langCfg = new SIniReader(fString);
        	nBudVerMajor  = Integer.parseInt(langCfg.getValue("Version", "AppVersionMajor"));
        	nBudVerMinor = Integer.parseInt(langCfg.getValue("Version", "AppVersionMinor"));
        	nBudRevision = Integer.parseInt(langCfg.getValue("Version", "AppVersionRevision"));
        	nBudbuild = Integer.parseInt(langCfg.getValue("Version", "AppVersionBuild"));
        	
        	nLocalMasterVersionMajor = Integer.parseInt(langCfg.getValue("Version", "MajorVersion"));
        	nLocalMasterVersionMinor = Integer.parseInt(langCfg.getValue("Version", "MinorVersion"));
        	nLocalMasterVersionRevision = Integer.parseInt(langCfg.getValue("Version", "RevisionVersion"));
        	nLocalMasterVersionBuild = Integer.parseInt(langCfg.getValue("Version", "BuildVersion"));
        }
        catch(Exception e)
        {
        	bCurIsUpdatePkg = true;
        }
        catch(Error e)
        {
        	bCurIsUpdatePkg = true;
        }
        
        if(bCurIsUpdatePkg)
        {
        	launchShow();
        	return bInstallSuc;
        }
        
        boolean bBuddleBigger = false;
        if(nBudVerMajor > nLocalMajor)
        	bBuddleBigger = true;
        else  if (nBudVerMajor < nLocalMajor)
        	bBuddleBigger = false;
        else if(nBudVerMinor > nLocalMinor)
        	bBuddleBigger = true;
        else  if (nBudVerMinor < nLocalMinor)
        	bBuddleBigger = false;
        else if(nBudRevision > nLocalRevision)
        	bBuddleBigger = true;
        else if(nBudRevision < nLocalRevision)
        	bBuddleBigger = false;
        else if(nBudbuild> nLocalbuild)
        	bBuddleBigger = true;
        else
        	bBuddleBigger = false;
        
        //没有配置 GameResUrl 的视为旧式资源包
        boolean bOldStylePak = false;
        // On later runs, a launcher.cfg without GameResUrl marks the installed data as old style;
        // on the first run it stays false.
        if(!bfst)
        {
        	try
        	{
        		String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
        		SIniReader launcherCfg = new SIniReader(cfgPath, SSDK.Language);
        		String webres = launcherCfg.getValue("Cfg", "GameResUrl");
        		if(webres == null || webres.length() == 0)
        			bOldStylePak = true;
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	catch(Error e)
        	{
        		e.printStackTrace();
        	}
        }
        
        if(!bOldStylePak)
        	Log.d("DBM", "new style pak used");
        else
        	Log.d("DBM", "old style pak used");
        
        // Install when it is the first run, when no version.ini is installed, or when the bundle
        // is newer and the data is old style. A newer bundle over new-style data is left for the
        // updater.
        boolean bNeedInstall = bfst || (bBuddleBigger && bOldStylePak) || !bCurInstalled;
        
        // Installed but incomplete: an error dialog blocks the launcher thread until answered,
        // then a full install follows.
        if(!bNeedInstall && bCurInstalled)
        {
        	if(!chkInstallComplete())
        	{
        		showComMsg(R.string.str_commit, 0, R.string.str_broken, 
        				SUtility.gCurActivity.getResources().getString(R.string.str_filefailed));
        		SComMessage.waitSel();
        		bNeedInstall = true;
        	}
        }
        
        if(bNeedInstall)
        {
        	//只更新基础数据和接口库
        	SUtility.appendLog("InstallBegin");
        	
    		// An existing install is cleared through SUtility.deleteDirectory with "users" passed
    		// along, then a 1 s pause and the directory is recreated if gone.
    		if(bCurInstalled)
    		{
    			//删除目录
            	File forder = new File(dataPath);
            	if(forder.exists())
				{
					SUtility.deleteDirectory(forder, "users", false);
					
	            	//删除后需要再Sleep一下以保持文件系统的正常
	            	try 
	            	{
						Thread.sleep(1000);
					} 
	            	catch (Exception e) 
	            	{
						e.printStackTrace();
					}
				}
            	
            	if(!forder.exists())
            	{
            		forder.mkdirs();
            	}
    		}
			
			// launcher.cfg is copied first because prepareABI reads BaseUrl from the copy in
			// dataPath.
			String szLocalLauncherPath = dataPath + File.separator + "launcher.cfg";
			if(new File(szLocalLauncherPath).exists())
			{
			}
			
			//拷贝 launcher.cfg
			if(!copyAssetFile("launcher.cfg", szLocalLauncherPath))
			{
				SUtility.appendLog("launcher.cfg copy failed");
    			updateUIProgress(R.string.str_basefailed, 0, null, 0, true);
    			SUtility.GEnterWriteError("launcher.cfg copy failed");
    			return false;
			}
			
			String szABI = SUtility.getABIPerfix();
			String szTargetV = String.format(Locale.US, "%d", nLocalMasterVersionMajor)
								+ "." + String.format(Locale.US, "%d", nLocalMasterVersionMinor)
								+ "." + String.format(Locale.US, "%d", nLocalMasterVersionRevision)
								+ "." + String.format(Locale.US, "%d", nLocalMasterVersionBuild);
			
			Log.d("ABI1:", Build.CPU_ABI);
        	Log.d("ABI2:", Build.CPU_ABI2);
        	Log.d("Choose ABI:", szABI);
            // A device ABI other than the default needs its libraries downloaded; PRELOAD shows
            // the progress bar before the download starts.
            boolean bDefaultABI = szABI.equals(SUtility.SAT_DEFAULT_ABI);
            
            if(!bDefaultABI)
            {
            	launchPreShow();
            	
	            if(!prepareABI(dataPath, szABI, libPath, szTargetV))
	            {
	            	SUtility.appendLog("prepareABI failed");
        			updateUIProgress(R.string.abierror, 5, null, 50, true);
        			SUtility.GEnterWriteError("prepareABI failed");
        			return false;
	            }
            }
			// gnustl_shared is loaded before compress; either failing stops the install with
			// str_modulefailed.
			if(!fixLoadLibrary("gnustl_shared"))
			{
				Log.d("SOG Exception", "Load gnustl_shared" );
				SUtility.appendLog("gnustl_shared failed");
				SUtility.GEnterWriteError("gnustl_shared failed");
    			updateUIProgress(R.string.str_modulefailed, 5, null, 50, true);
    			return false;
			}
			
			if(!fixLoadLibrary("compress"))
			{
				Log.d("SOG Exception", "Load compress" );
				SUtility.appendLog("Load compress failed");
				SUtility.GEnterWriteError("Load compress failed");
    			updateUIProgress(R.string.str_modulefailed, 5, null, 50, true);
    			return false;
			}

    		updateUIProgress(R.string.firstrun_prepare, 15, null, 100, false);
    		// The base resource pack failing to extract is logged only.
    		if(!extractAssetData("base/resbase.spk", dataPath))
            {
                Log.d("SOG Exception", "Load asset" + dataPath );
                SUtility.appendLog("copy resbase assets failed");
            }
    		
    		// The tiny game starts here so it runs while the rest of the install proceeds.
    		launchShow();
    		
			//如果是默认 ABI 准备好所需要的动态库
			if(bDefaultABI)
			{
				// For the default ABI, lib.spk is required and libbase.spk is optional.
				if(!extractAssetData("lib.spk", libPath))
	            {
	                Log.d("SOG Exception", "Load asset" + libPath );
	                SUtility.appendLog("copy lib assets failed");
	                SUtility.GEnterWriteError("copy lib assets failed");
	                updateUIProgress(R.string.str_modulefailed, 0, null, 0, true);
	                return false;
	            }
				
				if(!extractAssetData("libbase.spk", libPath))
	            {
	                Log.d("SOG Exception", "Load asset" + libPath );
	                SUtility.appendLog("copy libbase assets failed");
	            }
			}
			
	    	updateUIProgress(R.string.firstrun_prepare, 20, null, 500, false);
	    	try 
	    	{
	    		//保证外部目录存在
	    		{
	    			File TargetDir = new File(dataPath);
	    			if(!TargetDir.exists())
	    				TargetDir.mkdirs();
	    		}
	    		
	    		//更新至 95%
	    		updateUIProgress(R.string.firstrun_prepare, 95, null, 10000, false);
	    		
	    		long uTotalMem = SUtility.getTotalMemory();
 	           	Log.d("sog", String.format("Inst prepare for TotalMem:%d KB", uTotalMem));
 	           	
 	            {
 	            		
 	            	// The bar is first set to animate toward 95% over 10 s while the whole res
 	            	// asset tree is copied into dataPath.
 	            	if(!copyAssetDir("res", dataPath))
	                {
	            		updateUIProgress(R.string.str_uncompressfailed, 0, null, 0, true);
	            		SUtility.GEnterWriteError("copy assetdata failed");
	            		return false;
	                }
 	            }
 	            
			}
			catch (Exception e) 
			{
				Log.d("SOG Exception", "uncompress failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				updateUIProgress(R.string.str_uncompressfailed, 0, null, 0, true);
				return false;
			}
			catch (Error e) 
			{
				Log.d("SOG Exception", "uncompress failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				updateUIProgress(R.string.str_uncompressfailed, 0, null, 0, true);
				return false;
			}
			
			
			// version.ini is copied after all data, so an interrupted install leaves no
			// version.ini, bCurInstalled is false next launch and the install runs again.
			if(!copyAssetFile("version.ini", dataPath + File.separator + "version.ini"))
			{
    			updateUIProgress(R.string.str_preparefailed, 0, null, 0, true);
    			Log.d("SOG Exception", "copyAssetFile failed:version.ini");
    			SUtility.appendLog("copyAssetFile failed:version.ini");
    			SUtility.GEnterWriteError("copyAssetFile failed:version.ini");
    			return false;
			}
			Log.d("SOG Exception", "reinstall version done" );
			
			// The launcher thread then waits for the expansion (OBB) file: isObbFull is set by the
			// download, validation or unzip callbacks, or at once when no download is required.
			updateUIProgress(R.string.firstrun_prepare, 98, null, 2000, true);
			
			//等待 obb 资源下载并解压完成
			chkExpansionFiles(this);
			while(!isObbFull){
                Thread.yield();
			}
			
			// FullInstalled is set here only for the default ABI; other ABIs get it after a
			// successful update in launcherRunnable.
			editor = pref.edit();
			if(bDefaultABI)
        		editor.putBoolean("FullInstalled", true);
			editor.putBoolean("FirstRun", false);

			
			// DumpURL from gamesettings.ini is saved to prefs; an IOException leaves it empty.
			String dmpURL = "";
			try
			{
				SIniReader gameCfg = new SIniReader(dataPath + File.separator + "gamesettings.ini", SSDK.Language);
				dmpURL = gameCfg.getValue("Game", "DumpURL");
				
			}
			catch(IOException e)
        	{
				Log.d("SOG Exception", "dmpURL failed");
                e.printStackTrace();
				SUtility.appendLog(e.toString());
            }
			catch(Error e)
        	{
				Log.d("SOG Exception", "dmpURL failed");
                e.printStackTrace();
				SUtility.appendLog(e.toString());
            }
			
			editor.putString("DumpURL", dmpURL);
			editor.commit();
			
			Log.d("SOG Exception", "reinstall commit settings done" );
		
			updateUIProgress(R.string.firstrun_prepare, 100, null, 0, false);
			
        	cmdComment(0);
        }
        else
        {
        	// No install needed: the game show starts.
        	launchShow();
        }
        
        return bInstallSuc;
    }
	
	protected void preInitEngine()
	{
        try
        {
            // Loads the engine libraries in this order. A copy in the lib path is preferred;
            // otherwise the bundled library is loaded by name. The first failure aborts preinit
            // and writes an error.
            LinkedList<String> lModuleList = new LinkedList<String>();
            lModuleList.add(new String("gnustl_shared"));
            lModuleList.add(new String("openal"));
            lModuleList.add(new String("compress"));
            lModuleList.add(new String("script"));
            lModuleList.add(new String("iconv"));
            lModuleList.add(new String("ogg"));
            lModuleList.add(new String("vorbis"));
            lModuleList.add(new String("vorbisfile"));
            lModuleList.add(new String("curl"));
            lModuleList.add(new String("autoupdater"));
            lModuleList.add(new String("speex"));
            lModuleList.add(new String("mqcj"));
            Iterator<String> it = lModuleList.iterator();
            while(it.hasNext())
            {
                String lCurModule = it.next();
                String lTryModule = new String(SUtility.getLibPath() + File.separator + "lib" + lCurModule + ".so");
                File lTryFile = new File(lTryModule);
                if(!lTryFile.exists())
                	System.loadLibrary(lCurModule);
                else
                	System.load(lTryModule);
            }

            System.loadLibrary("mqcj");
            
            //创建并绑定 Preinit Surface
            bPreiniting = true;
            // bPreiniting is set before posting, so the spin below cannot pass until the UI
            // runnable has added a 1x1 transparent SurfaceView to the show layout and, 300 ms
            // later, cleared the flag.
            runOnUiThread(new Runnable()
            {
            	public void run()
            	{
            		vPreinitSurface = new SurfaceView(SUtility.gCurActivity);
                    vPreinitSurface.setBackgroundColor(android.graphics.Color.argb(0, 0, 0, 0));
                    RelativeLayout sublayout = (RelativeLayout)getWindow().findViewById(R.id.show); 
                    sublayout.addView(vPreinitSurface);
                    
                    SUtility.chgViewWidth(vPreinitSurface, 1);
                    SUtility.chgViewHight(vPreinitSurface, 1);
                    SUtility.chgViewRXY(vPreinitSurface, 0, 0);
                    
                    vPreinitSurface.setVisibility(View.VISIBLE);
                    
                    new Handler().postDelayed(new Runnable()
                    {
						@Override
						public void run()
						{
							bPreiniting = false;
						}
					}, 300);
            	}
            });
            
            while(bPreiniting)
            {
            	Thread.yield();
            }
           
            // The surface of that view is handed to native preinit together with the data path and
            // SUtility.getTotalMemLow().
            SurfaceHolder holder = vPreinitSurface.getHolder();
            Surface surface = holder.getSurface();
            SUtility.preInitEngine(SUtility.getDataPath(), 
            		surface, SUtility.getTotalMemLow()
            		);
	        
        } 
        catch (Exception e) 
        {
        		SUtility.GEnterWriteError("preinit engine failed");
        		e.printStackTrace();
        		return;
		}
        catch (Error e) 
    	{
        		SUtility.GEnterWriteError("preinit engine failed");
    	        e.printStackTrace();
    	        return;
		}
        try
        {
        	// The engine-done event is logged once, only while SUtility.GEnterIsDone is false.
        	if(!SUtility.GEnterIsDone())
        	{
        		JSONObject json = new JSONObject();
        		json.put("event", "exc engine done");
                SUtility.GEnterWriteLog(SUtility.enter_event_enginedone, json);
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
		}
        catch(Error e)
        {
        	e.printStackTrace();
		}
	}
	
	protected boolean prepareABI(String szDataPath, String szABIPerfix, String szLibPath, String szTargetVersion)
    {
    	// Downloads four libraries for szABIPerfix into szLibPath, showing "0/4" to "4/4" as each
    	// finishes. Each step resets the bar to 0 and animates to 100 over 1 s. Any failed
    	// download returns false and keeps libraries already fetched.
    	try
        {
        	String baseURL = "";
            
            updateSmallProTxt("0/4");
            SIniReader launcherCfg = new SIniReader(szDataPath + File.separator + "launcher.cfg", SSDK.Language);
            baseURL = launcherCfg.getValue("Cfg", "BaseUrl");
            
            String libURL = baseURL + szTargetVersion.replace('.', '_') + "/" + szABIPerfix + "/";
            
            //按 ABI 下载所需动态库
            Log.d("ABIPrepare", libURL);
            
            try
            {
            	File Dir = new File(szLibPath);
            	// Failure to create the directory is ignored; the download reports its own
            	// failure.
            	Dir.mkdirs();
            }
            catch (Exception e) 
            {
            	
            }
            catch (Error e) 
    		{
            	
            }

            updateUIProgress(R.string.update_abi_prepare, 0, null, 50, false);
			updateUIProgress(R.string.update_abi_prepare, 100, null, 1000, false);
            if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libcompress.so.zp"))
            {
            	//下载失败
            	return false;
            }
            updateSmallProTxt("1/4");
            updateUIProgress(R.string.update_abi_prepare, 0, null, 50, false);
			updateUIProgress(R.string.update_abi_prepare, 100, null, 1000, false);
            if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libcurl.so.zp"))
            {
            	//下载失败
            	return false;
            }
            updateSmallProTxt("2/4");
            updateUIProgress(R.string.update_abi_prepare, 0, null, 50, false);
			updateUIProgress(R.string.update_abi_prepare, 100, null, 1000, false);
            if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libautoupdater.so.zp"))
            {
            	//下载失败
            	return false;
            }
            updateSmallProTxt("3/4");
            updateUIProgress(R.string.update_abi_prepare, 0, null, 50, false);
			updateUIProgress(R.string.update_abi_prepare, 100, null, 1000, false);
            if(!SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libgnustl_shared.so.zp"))
            {
            	//下载失败
            	return false;
            }
            updateSmallProTxt("4/4");
        } 
        catch (Exception e) 
        {
        	Log.d("SOG_DEBUG", "Prepare ABI Failed");
        	e.printStackTrace();
        	SUtility.appendLog(e.toString());
        	return false;
		}
        catch (Error e) 
    	{
        	Log.d("SOG_DEBUG", "Prepare ABI Failed");
	        e.printStackTrace();
	        SUtility.appendLog(e.toString());
	        return false;
		}
        
    	
    	// On success the bar is set to animate to 3% and the counter text is cleared.
    	updateUIProgress(R.string.update_abi_prepare, 3, null, 50, false);
    	updateSmallProTxt("");
    	return true;
    }
	
	protected boolean chkFullInstalled()
	{
		// Only non-default ABIs depend on the FullInstalled pref; the default ABI counts as fully
		// installed.
		if(!SUtility.isDefaultABI())
			return getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("FullInstalled", false);
		return true;
	}
    
    /**
     * 获取game是否正在运行
     * @return
     */
	protected boolean chkGameRunning()
	{
		 boolean bRet = false;
		 ActivityManager myManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE) ; 
     	 // True when any of up to 256 running tasks has SNativeActivity on top.
     	 List< ActivityManager.RunningTaskInfo > runningTasks = myManager.getRunningTasks(256) ; 
     	 for (ActivityManager.RunningTaskInfo task : runningTasks )
     	 {
     		 if(task.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity"))
     		 {
     			bRet = true;
     			break;
     		 }
     	 }
     	 return bRet;
	}
	
	/**
	 * 重启 SService
	 */
    protected void launchService()
    {
    	try
    	{
    		// Stops and then starts SService, so a running instance is replaced by a fresh one.
    		Intent iE = new Intent();
    		iE.setClass(getApplicationContext(), SService.class);
    		this.stopService(iE);
    		
    		Intent iS = new Intent();
    		iS.setClass(getApplicationContext(), SService.class);
    		startService(iS);
    	}
    	catch(Exception e)
    	{
    		SUtility.GEnterWriteError("launch service failed");
    		e.printStackTrace();
    	}
    	catch (Error e) 
    	{
    		SUtility.GEnterWriteError("launch service failed");
            e.printStackTrace();
	    }
    }
	
    
    protected void launchGame() 
    {
    	// Marks the game as launched so onPause skips its leave handling, then preinitialises the
    	// engine on this worker thread.
    	launchedgame = true;
    	
    	Log.d("sog_debug", "initing Engine");
    	Log.d("MQSDK", String.format("CurSetup space:%d\n", SUtility.getAvailableStorePath(SUtility.getDataPath())));

    	preInitEngine();
    	
    	Log.d("sog_debug", "init Engine done");
    	
    	//正式进入游戏 等待UI不再出现
    	while(isPausing)
    	{
    		// Spins until the activity is resumed and both the welcome video and the logo have
    		// closed, so the game never starts behind them.
    		Thread.yield();
    	}
    	
    	while(vLogo != null && vLogo.isShowing() || logo != null && logo.isShowing())
    	{
    		Thread.yield();
    	}
    	
    	//启动Service
    	Log.d("sog_debug", "launch service");
    	// After the wait, SService is restarted and the bar is set to animate from 0 to 100 over
    	// 20 s.
    	launchService();
    	
    	//再次更新进度条
    	Log.d("sog_debug", "launch game");
    	updateUIProgress(R.string.welcome, 0, null, 100, false);
    	updateUIProgress(R.string.welcome, 100, null, 20000, false);
    	
    	boolean bNeedWait = false;
    	ActivityManager activityManager = (ActivityManager)SUtility.gCurActivity.getSystemService(
    			SUtility.gCurActivity.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    	activityManager.getMemoryInfo(outInfo);
    	// Below 100 MB of available memory a warning is shown and the launch waits 3 s more after
    	// the server list.
    	if(outInfo.availMem < SAT_MIN_MEM_WORNING_LOWLINE)
    	{
    		bNeedWait = true;
    		updateUIProgress(R.string.limit_warning, 100, null, 0, true);
    	}
    	
    	Log.d("sog_debug", "start downloading svrlist ");
    	try
    	{
    		// Native call that blocks this thread until the server list download ends.
    		downloadSvrList();
    		
    		if(bNeedWait)
    		{
    			Thread.sleep(3000);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
    	catch(Error e)
    	{
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
    	// needexit is then cleared, so finishing the launcher after handing off does not kill the
    	// process that hosts the game.
    	Log.d("sog_debug", "end downloading svrlist ");
    	
    	//确保结束时被重新初始化
    	needexit = false;
    	
    	try
    	{
    		if(!SUtility.GEnterIsDone())
    		{
    			JSONObject json = new JSONObject();
    			json.put("event", "download svrlist done");
    			SUtility.GEnterWriteLog(SUtility.enter_event_downloadsvrlist, json);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	catch(Error e)
    	{
    		e.printStackTrace();
    	}
    	
    	// The switch to SNativeActivity itself happens on the UI thread.
    	Message msg = new Message();
    	msg.what = SAT_LAUNCH_MSG_LAUNCHGAME;
    	handler.sendMessage(msg);
    }
       
       protected void ChmodReinstall()
       {
	   			// Runs "chmod 777" on reinstall.apk through a su shell, waits 1 s and logs
	   			// whatever the shell printed; any failure is only printed.
	   			String szPath = SUtility.getDataPath() + File.separator + "reinstall.apk";
				File fReinstallChk = new File(szPath);
   				if(fReinstallChk.exists())
   				{
   					try
   					{
						Process p = Runtime.getRuntime().exec("su");
						String cmd1 = "chmod 777 " + szPath + "\n" ;
						p.getOutputStream().write(cmd1.getBytes());
						String cmd2 = "exit\n";
						p.getOutputStream().write(cmd2.getBytes());
						
						Thread.sleep(1000);
						
						byte re[] = new byte[1024];
						InputStream is = p.getInputStream();
						String result = "";
						int n = 0;
						while ((n = is.read(re, 0, 1024)) != -1) 
						{
						    result = result + new String(re, 0, n);
						}
						
						Log.d("Sog_debug", "chmod result:" + result);
   					}
		   			catch (Exception e) 
		   			{
						e.printStackTrace();
					}
		   			catch (Error e) 
		   			{
						e.printStackTrace();
					}
   				}
       }
   
	   protected void launchSelf()
	   {
		   	//重启自己
		   	//确保结束时需要重新初始化
		   	needexit = false;
			
		   	// needexit is cleared first so quit only finishes this instance; the new launcher
		   	// starts in a new task with no history.
		   	updateUIProgress(R.string.update_launchself, 100, null, 0, false);
		   	Intent intent = new Intent(getApplicationContext(), SLaunchActivity.class);
		   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		   	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		   	startActivity(intent);
		   	quit();
       }
   
	   protected boolean fixLoadLibrary(String libName) {
        // Loads lib<libName>.so from SUtility.getLibPath() when present, otherwise the bundled
        // library by name. An UnsatisfiedLinkError is an Error, caught below, so the result is
        // false instead of a crash.
        boolean bRet = false;
        String libAlterPath = SUtility.getLibPath() + File.separator + "lib" + libName + ".so";
        try
        {
            File lModuleAltFile = new File(libAlterPath);
            boolean bAlterExcute = lModuleAltFile.exists();

            if(bAlterExcute)
            {
                System.load(libAlterPath);
                Log.d("SOG_DEBUG", "Loading liberary from path:" + libAlterPath);
            }
            else
            {
                System.loadLibrary(libName);
                Log.d("SOG_DEBUG", "Loading liberary from inner " + libName);
            }
            bRet = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        }
        return bRet;
    }
	
    /**
     * 检查更新
     * @return 0 = 更新失败 1=更新成功 2=需要重新启动 Launcher
     */
    protected int chkUpdate()
    {
    	// Loads the updater's libraries, prepares the native updater and runs one update pass,
    	// showing the result on the bar. Any library or preparation failure returns FAILED before
    	// the updating flag is touched.
    	int result = SAT_LAUNCH_UPDATE_RESULT_FAILED;
    	
    	updateUIProgress(R.string.prepareupdate_process, 0, null, 0, false);
    	
    	// gnustl_shared, compress, curl and autoupdater are loaded in that order before any native
    	// update call.
    	if(!fixLoadLibrary("gnustl_shared"))
		{
			return result;
		}
		
		if(!fixLoadLibrary("compress"))
		{
			return result;
		}
		
		if(!fixLoadLibrary("curl"))
		{
			return result;
		}
		
		if(!fixLoadLibrary("autoupdater"))
		{
			return result;
		}
    		
        if(!chkUpdatePrepare()){
        	return result;
        }

        // A second concurrent entry ends the whole process instead of running a parallel update.
        if(updating)
        {
        	//重复进入更新则直接退出
        	{
        		Log.d("sog_debug", "ReEnter Updating!");
        		needexit = true;
        		quit();
        		return result;
        	}
        }

        updating = true;
        
        // doneUpdate runs after the routine whatever it returned; the flag is cleared after it.
        result = chkUpdateRoutine();
        
        doneUpdate();
    	updating = false;
    	updateUIProgress(R.string.update_done, 100, null, 0, false);

        return result;
    }
    
    //准备更新
    protected boolean chkUpdatePrepare()
    {
        // Passes the paths, PkgName, ABI prefix and installed version code to the native updater;
        // false stops chkUpdate.
        if(!prepareUpdate(SUtility.getDataPath(), SUtility.getLibPath(), 
        		SUtility.getLogPath(), this.PkgName, SUtility.getABIPerfix(), SUtility.getVersionCode(SUtility.gCurActivity)))
        {
            SUtility.GEnterWriteError("prepare update failed");
            return false;
        }
        
        {
        	Context ctx = getApplicationContext();
    		if(ctx != null)
    		{
    			String s = ctx.getString(R.string.version_cur) + ":" + SUtility.getVersion(SUtility.gCurActivity);
    		}
        }
        
        //获取更新提示警告线
        try
        {
            String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
	        SIniReader localCfg = new SIniReader(cfgPath, SSDK.Language);
	        String warnningline = localCfg.getValue("Cfg", "Warningline");
	        // A Warningline value replaces GUPDATE_WARNING_LINE only when it parses to a positive
	        // number; a missing key or parse error keeps the default.
	        if(warnningline.length() != 0)
	        {
	        	int nW = Integer.parseInt(warnningline);
	            if(nW > 0)
	            	GUPDATE_WARNING_LINE = nW;
	        }
        }
        catch(Exception e)
        {
        }
        catch(Error e)
        {
        }
        
        return true;
    }
    
    //读取更新提示信息
    void refreshUpdateTips()
    {
    	try
    	{
    		String updateTipsLocalPath = SUtility.getDataPath() + File.separator + "updatetips.ini";
    		SIniReader updateTipsReader = new SIniReader(updateTipsLocalPath, SSDK.Language);
    		String updateTips = updateTipsReader.getValue("tips", "t0");
    		// The value is turned into bytes with the default charset and decoded again as UTF-8.
    		this.UpdateTips = EncodingUtils.getString(updateTips.getBytes(), "utf-8");
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
    	catch(Error e)
    	{
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
    }
    
    /**
     * 检查并执行更新
     * @return 0 = 更新失败 1=更新成功 2=需要重新启动 Launcher
     */
    protected int chkUpdateRoutine()
    {
        // Asks the native side whether an update is needed and, if so, runs it by polling events.
        // NONEEDUPDATE with a full install returns SUCESS at once; without a full install it falls
        // through into the update path.
        int result = SAT_LAUNCH_UPDATE_RESULT_FAILED;
        int chkres = SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED; 
        try
        {
            // If chkNeedUpdate throws, chkres stays STARTUPFAILED and the switch returns FAILED.
            chkres = chkNeedUpdate();
        
            SUtility.gSupperVersion = isSupperVersion();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Error e)
        {
            e.printStackTrace();
        }
        
        switch(chkres)
        {
        case SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED: //更新失败
        	break;
        case SAT_LAUNCH_UPDATE_VERSION_NONEEDUPDATE:	//已经是最新版本
        	{
        		if(chkFullInstalled())
        		{
        			//判断是否完整安装
        			updateUIProgress(R.string.update_version_ok, 100, null, 0, true);
            		result = SAT_LAUNCH_UPDATE_RESULT_SUCESS;
            		break;
        		}
        	}
        // Reached both by the fall-through above and by any chkres other than 0 and 2.
        default:	//依然需要升级
        {
            //获取提示信息
            try
            {
            	String updateTipsLocalPath = SUtility.getDataPath() + File.separator + "updatetips.ini";
            	
                SIniReader updateTipsReader = new SIniReader(updateTipsLocalPath, SSDK.Language);
            	String updateTips = updateTipsReader.getValue("tips", "t0");
            	this.UpdateTips = EncodingUtils.getString(updateTips.getBytes(), "utf-8");
            	
            	
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            	SUtility.appendLog(e.toString());
            }
            catch(Error e)
            {
            	e.printStackTrace();
            	SUtility.appendLog(e.toString());
            }
            
            int processResult = 0;
            Context ctx = getApplicationContext();
            cmdComment(1);
            
            Log.d("SOG", "Start update ..");
            
            // The argument is true when the install is not full, as with a non-default ABI before
            // its first successful update.
            if(!startUpdate(!chkFullInstalled()))
            {
            	SUtility.GEnterWriteError("start update failed");
                break;
            }
            //监听事件
            while(true)
            {
                // Polling loop: each available event is handled by processUpdateEvent; only
                // COMPLETE, FAILED or UPDATESELF end the loop, and GOON keeps it going.
                // Thread.yield runs between polls.
                if(peekUpdateEvent())
                {
                    processResult = processUpdateEvent();
                    if(processResult == SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE)
                    {
                        result = SAT_LAUNCH_UPDATE_RESULT_SUCESS;
                        break;
                    }
                    else if(processResult == SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED)
                    {
                        result = SAT_LAUNCH_UPDATE_RESULT_FAILED;
                        SUtility.GEnterWriteError("update process failed");
                        break;
                    }
                    else if(processResult == SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF)
                    {
                        result = SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH;
                        break;
                    }
                }
				Thread.yield();
            }

        	cmdComment(0);
            break;
        }
        }
        return result;
    }
    
    /**
     * 处理更新事件
     * @return 1=继续更新流程 0= 更新出错 2=重新启动Launcher 3=更新完成
     */
    protected int processUpdateEvent()
    {
        // Handles the latest native update event and returns one of the PROCESS_EVENT codes; every
        // event not named here gives GOON.
        int nEventType = getLatestUpdateEventType();
        int nEventSubType = getLatestUpdateEventSubType();
        long nEventParam0 = getLatestUpdateEventParam(0);
        long nEventParam1 = getLatestUpdateEventParam(1);
        long nEventParam2 = getLatestUpdateEventParam(2);
        
        Log.d("DBM", "nEventType:" + nEventType 
        		+ " nEventSubType:" + nEventSubType 
        		+ " nEventParam0:" + nEventParam0 
        		+ " nEventParam1:" + nEventParam1
        		+ " nEventParam2:" + nEventParam2);
        
		Context ctx = getApplicationContext();
		if(ctx != null)
			ctx.getString(R.string.commsg_updatedownload);
		// bLogUpdate stays false here and is passed as bForce in the FILESTAT progress update.
		boolean bLogUpdate = false;
        
        switch(nEventType)
        {
        case SAT_UPDATER_UPDATE_EVENT:
        {
            switch(nEventSubType)
            {
            case SAT_UPDATER_EVENT_FAILED:	//更新过程出现非文件错误
            {
            	return SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
            }
            // START needs no UI change.
            case SAT_UPDATER_EVENT_START:	//更新即将开始
                break;
            case SAT_UPDATER_EVENT_FILESTART:	//当前文件更新即将开始
            	// A file update resets the bar to 0 over 1 s, then animates to 65 over 10 s, and
            	// clears the counter and version text.
            	updateUIProgress(R.string.update_doupdate, 0, null, 1000, false);
            	updateUIProgress(R.string.update_doupdate, 65, null, 10000, false);
            	updateSmallProTxt("");
            	hideVersionTxt();
            	break;
            case SAT_UPDATER_EVENT_UPDATE_SELF:			//需要更新整体安装包
            {
            	return SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF;
            }
            case SAT_UPDATER_EVENT_SUCESS:				//文件更新完成
            {
            	// Finishing sets the bar to animate to 90 before COMPLETE ends the polling loop.
            	updateUIProgress(R.string.update_doupdate, 90, null, 200, false);
                return SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE;
            }
            case SAT_UPDATER_EVENT_USERABOART:			//客户端自行终止
                return SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
            // Download about to start: nEventParam0 is the file count and nEventParam1 the total
            // size in bytes, which becomes maxUpdatesize for the percentages below.
            case SAT_UPDATER_EVENT_DOWNLOADWAIT:
            {
                curTotaldownload = (int)nEventParam0;
                maxUpdatesize = nEventParam1;
				Log.i("DBM", "maxUpdatesize: " + maxUpdatesize);
                if(TextUtils.isEmpty(getLatestUpdateEventDesc()))
                {
                    Log.d("sog_debug", "getLatestUpdateEventDesc" + getLatestUpdateEventDesc());
                }
                if(curTotaldownload < SAT_MAX_SHOW_DOWNLOAD)
                    curTotalshowdownload = curTotaldownload;
                else
                    curTotalshowdownload = SAT_MAX_SHOW_DOWNLOAD;
				Log.i("DBM", "curTotaldownload:" + curTotaldownload + " curTotalshowdownload:" + curTotalshowdownload);
                // The shown count is forced to 1, so curPerline = files + 1; for 7 files it is 8.
                curTotalshowdownload = 1;
                curPerline = curTotaldownload / curTotalshowdownload + 1;
                curProcessDownload = 0;
                
                //可以在此处停止下载
                int nAsPointer = getLatestUpdateEventParam(2);
                // A non-zero third parameter means the native side waits for an answer written
                // back through modifyLatestUpdateEventParamAsPointer(2, ...): 1 continues, 0
                // cancels.
                Log.d("sog_debug", String.format("SAT_UPDATER_EVENT_DOWNLOADWAIT %d", nAsPointer));
                if(nAsPointer != 0)
            	{
                	// On Wi-Fi the download continues without asking.
                	int nNetState = SUtility.getNetState();
                	if(nNetState != SUtility.SNET_WIFI)
                	{
                		try
                		{
                			// On mobile data, a total below the warning line continues silently.
                			// Example: 5000 bytes is 4 KB, below the default 10.
                			if(ctx == null || (nEventParam1 / 1024) < this.GUPDATE_WARNING_LINE)
                			{
                				modifyLatestUpdateEventParamAsPointer(2, 1);
                				break;
                			}
                			
                			//等待启动画面结束
                            while(vLogo != null && vLogo.isShowing() || logo != null && logo.isShowing())
                            {
                                   // The dialog waits until the video and logo are gone.
                                   Thread.yield();
                            }
                    		
	                		// Below 1 MB the size is shown in KB; otherwise in MB.
	                		if(nEventParam1 < 1024 * 1024)
		                		showComMsg(R.string.commsg_continue, R.string.commsg_quit, R.string.commsg_notice, 
		                				String.format(ctx.getString(R.string.update_tips), nEventParam1 / 1024));
	                		else
	                		{
	                			// nEventParam1 / 1024 is long division before the float
	                			// conversion. Example: 3,500,000 bytes gives 3417 KB, then 3.34
	                			// MB.
	                			float fMb = nEventParam1 / 1024;
	                			showComMsg(R.string.commsg_continue, R.string.commsg_quit, R.string.commsg_notice, 
		                				String.format(ctx.getString(R.string.update_tips_mb), fMb / 1024));
	                		}
	                		// Blocks this thread until the user answers the dialog.
	                		SComMessage.waitSel();
		        			// Cancel writes 0 back, ends the process through quit with needexit
		        			// set and returns FAILED.
		        			if(SComMessage.selresult == SComMessage.SAT_COMMSG_SEL_CANCEL)
		        			{
		        				modifyLatestUpdateEventParamAsPointer(2, 0);
		        				SUtility.appendLog("User canceld update!");
		        				Log.d("sog_debug", "User canceld update!");
		        				//user aboart
		        				needexit = true;
		        				quit();
		        				return SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
		        			}
			        		
		        			else
			        			modifyLatestUpdateEventParamAsPointer(2, 1);
                			
                		}
                		catch(Exception e)
                		{
                			e.printStackTrace();
                			SUtility.appendLog(e.toString());
                		}
                		catch(Error e)
                		{
                			e.printStackTrace();
                			SUtility.appendLog(e.toString());
                		}
                	}
                	else
                	{
                		modifyLatestUpdateEventParamAsPointer(2, 1);
                	}
            	}
                break;
            }
            default:
                break;
            }
            break;  
        }
        case SAT_UPDATER_DOWNLOAD_EVENT:
            switch(nEventSubType)
            {
            case SAT_DOWNLOAD_FILESTAT:	//文件下载状态
            {
            	   // Per-file status: the size last reported for the previous file is added to the
            	   // base, then this file's size becomes the new pending value.
            	   if(curProcessSpeed == 0)
                       curProcessSpeed = 1;

				   if(currentDownloadingFileSize >= 0)
				       currentBaseUpdateSize += currentDownloadingFileSize;

				   Log.d("DBM", "currentDownloadingFileSize: " + currentDownloadingFileSize);
				   Log.d("DBM", "currentBaseUpdateSize: " + currentBaseUpdateSize);

                   if(TextUtils.isEmpty(getLatestUpdateEventDesc()))
                        Log.d("sog_debug", "getLatestUpdateEventDesc" + getLatestUpdateEventDesc());

                   //保存当前下载的量
                   currentDownloadingFileSize = nEventParam1;

                   // Shown amount = finished files + bytes of this file (negatives ignored),
                   // clamped by checkCurrentSizeL. Example: base 2,000,000, param0 500,000 and a
                   // maximum of 10,000,000 give 2,500,000 and 25%.
                   long currentSizeL = currentBaseUpdateSize + (nEventParam0 >= 0 ? nEventParam0 : 0);
                   long maxSizeL = maxUpdatesize;
                
                   //限制数量
                   currentSizeL = checkCurrentSizeL(currentSizeL);
                    
                   // A zero total gives 0%, avoiding division by zero.
                   int nP = (maxSizeL == 0? 0 : (int)(100*currentSizeL / maxSizeL));
                   
                   String showDownload = null;
                   // One decimal, e.g. "(2.4MB/9.5MB 25%)" appended to the update_downloading
                   // text.
                   String currentSize = fileSizeFormat(currentSizeL, 1);
                   String maxSize = fileSizeFormat(maxSizeL, 1);
                   showDownload = String.format("(%s/%s %d%%)", currentSize,  maxSize, nP);
                   
                   updateUIProgress(R.string.update_downloading, nP, showDownload, 0, bLogUpdate);
                    
                   updateVersionTxt(String.format("%dKB/s", curProcessSpeed));
                    
                    // Counts file events, stopping at the file total plus one.
                    if(curProcessDownload < curTotaldownload + 1)
                        curProcessDownload++;
                break;
            }
            case SAT_DOWNLOAD_EVENT_PROCESS:		//文件下载速度
            {
            	// Speed event: nEventParam2 is bytes per second; a zero report is ignored.
            	if(nEventParam2 == 0)
            		break;
            	
                // Converted to KB/s with a floor of 1, so 600 B/s shows as 1KB/s.
                curProcessSpeed = nEventParam2 / 1024;
                if(nEventParam2 != 0 && curProcessSpeed ==0)
                	curProcessSpeed = 1;

                //保存当前下载的量
                currentDownloadingFileSize = nEventParam1;

                if(TextUtils.isEmpty(getLatestUpdateEventDesc()))
                    Log.d("sog_debug", "getLatestUpdateEventDesc" + getLatestUpdateEventDesc());

                // Same shown-amount and percentage computation as FILESTAT, but the bar animates
                // over 1000 ms.
                long currentSizeL = currentBaseUpdateSize + (nEventParam0 >= 0 ? nEventParam0 : 0);
                long maxSizeL = maxUpdatesize;

                Log.d("sog_debug", "currentBaseUpdateSize: " + currentBaseUpdateSize + " nEventParam0: " + nEventParam0 + " currentDownloadSize: " + currentDownloadSize);
                Log.d("sog_debug", "currentSizeL: " + currentSizeL);

                //限制数量
                currentSizeL = checkCurrentSizeL(currentSizeL);

                Log.d("sog_debug", "currentSizeL2: " + currentSizeL);

                int nP = (maxSizeL == 0? 0 : (int)(100*currentSizeL / maxSizeL));

                String currentSize = fileSizeFormat(currentSizeL, 1);
                String maxSize = fileSizeFormat(maxSizeL, 1);
                
                Log.d("sog_debug", "maxSizeL: " + maxSizeL + " currentSizeL: " + currentSizeL + " maxSize: " + maxSize + " curProcessSpeed: " + curProcessSpeed + " nEventParam0: " + nEventParam0);
                
                updateUIProgress(R.string.update_downloading, nP, String.format("(%s/%s %d%%)", currentSize,  maxSize, nP), 1000, false);
                updateVersionTxt(String.format("%dKB/s", curProcessSpeed));
                Log.d("sog_debug",
                String.format("Sog downloading %d Display:%d", (int)nEventParam2, curProcessSpeed));
                break;
            }
            default:
    			break;
            }
            break;
        
       		default:
       			break;	
        }
        // Any event not handled above keeps the polling loop running.
        return SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON;
    }

    /**
     * Size of the file now downloading, added to currentBaseUpdateSize at the next FILESTAT.
     */
    private long currentDownloadingFileSize = 0;
    /**
     * Largest amount shown so far; checkCurrentSizeL never lets the display drop below it.
     */
    private long currentDownloadSize;
    /**
     * Total update size from the DOWNLOADWAIT event; used as the 100% mark and as the upper clamp.
     */
    private long maxUpdatesize;
    /**
     * Sum of sizes of files already finished.
     */
    private long currentBaseUpdateSize;

	private void chkExpansionFiles(Activity act) 
    {
        // If the main expansion file is missing, asks the downloader library to start its service
        // with a pending intent that relaunches this activity. If a download starts, the handler
        // connects the client stub and shows a progress dialog; otherwise, or if the package
        // lookup fails, isObbFull is set at once. An existing file is validated instead.
        if(!expansionFilesDelivered(act))
        {
            Log.i(LOGTAG, "chkExpansionFiles: obb not found");
            try
            {
                Intent launchIntent = act.getIntent();
                // Rebuilt from this activity's launch intent (action and categories) so the
                // download notification reopens the launcher.
                Intent intetToLaunchNotification = new Intent(act, act.getClass());
                intetToLaunchNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intetToLaunchNotification.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null)
                {
                    for (String category : launchIntent.getCategories())
                    {
                        intetToLaunchNotification.addCategory(category);
                    }
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(act, 0, intetToLaunchNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(act, pendingIntent, ObbDownloaderService.class);

                // NO_DOWNLOAD_REQUIRED releases the wait in chkInstall immediately.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
                    Log.i(LOGTAG, "mDownloaderClientStub: obb start downlaoder");
                    Message msg = new Message();
                    msg.what = SAT_LAUNCH_DOWNLOADER_OBB;
                    handler.sendMessage(msg);
                }
                else
                    isObbFull = true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                isObbFull = true;
            }
        }
        else{
            Log.i(LOGTAG, "chkExpansionFiles: obb found");
            validateXAPKZipFiles();
        }
    }

    private void validateXAPKZipFiles()
    {

        // Shows the verify dialog, then checks the CRC32 of every entry in the main expansion file
        // on a background thread. Success unzips into the data path; any failure retries through
        // chkExpansionFiles.
        Message msg = new Message();
        msg.what = SAT_LAUNCH_VALIDATE_OBB;
        handler.sendMessage(msg);


        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Object... params)
            {
                Log.i(LOGTAG, "doInBackground: obb validation start");
                // The loop body runs once, for the main expansion file only.
                for (int i = 0; i < 1; i++)
                {
                    String fileName = Helpers.getExpansionAPKFileName(SLaunchActivity.this, true, SUtility.getVersionCode(SUtility.gCurActivity));
                    if(!SUtility.doesFileExist(SLaunchActivity.this, fileName,false))
                    {
                        return false;
                    }
                    fileName = Helpers.generateSaveFileName(SLaunchActivity.this, fileName);
                    Log.i(LOGTAG, "doInBackground: obb validation fileName "+fileName);
                    ZipResourceFile zrf;
                    byte[] buf = new byte[1024 * 256];
                    try
                    {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                        /**
                         * First calculate the total compressed length
                         */
                        long totalCompressedLength = 0;
                        // Total compressed length is the denominator for progress.
                        for (ZipResourceFile.ZipEntryRO entry : entries)
                        {
                            totalCompressedLength += entry.mCompressedLength;
                        }
                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalCompressedLength;
                        Log.i(LOGTAG, "doInBackground: obb validation ing "+totalBytesRemaining);
                        /**
                         * Then calculate a CRC for every file in the
                         * Zip file, comparing it to what is stored in
                         * the Zip directory. Note that for compressed
                         * Zip files we must extract the contents to do this
                         * comparison.
                         */
                        for (ZipResourceFile.ZipEntryRO entry : entries)
                        {
                            // Entries whose stored CRC is -1 are skipped.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    dis = new DataInputStream(
                                            zrf.getInputStream(entry.mFileName));
                                    long startTime = SystemClock.uptimeMillis();
                                    while (length > 0)
                                    {
                                        // Reads in chunks of at most 256 KB; a 600 KB entry is
                                        // read as 256, 256 and 88 KB.
                                        int seek = (int) (length > buf.length ? buf.length
                                                : length);
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - startTime;
                                        if (timePassed > 0) {
                                            float currentSpeedSample = (float) seek
                                                    / (float) timePassed;
                                            if (0 != averageVerifySpeed) {
                                                // Exponential smoothing with factor 0.005: new =
                                                // 0.005 * sample + 0.995 * average. Example: average
                                                // 10 and sample 20 bytes/ms give 10.05.
                                                averageVerifySpeed = SMOOTHING_FACTOR
                                                        * currentSpeedSample
                                                        + (1 - SMOOTHING_FACTOR)
                                                        * averageVerifySpeed;
                                            } else {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= seek;
                                            // Time remaining = bytes remaining / smoothed speed;
                                            // progress is published on each chunk that took
                                            // measurable time.
                                            long timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                            this.publishProgress(
                                                    new DownloadProgressInfo(
                                                            totalCompressedLength,
                                                            totalCompressedLength
                                                                    - totalBytesRemaining,
                                                            timeRemaining,
                                                            averageVerifySpeed)
                                            );
                                        }
                                        // startTime is reset per chunk, so each sample covers one
                                        // chunk.
                                        startTime = currentTime;
                                    }
                                    // One mismatched entry fails the whole validation.
                                    if (crc.getValue() != entry.mCRC32) {
                                        Log.e("LVLDL",
                                                "CRC does not match for entry: "
                                                        + entry.mFileName);
                                        Log.e("LVLDL",
                                                "In file: " + entry.getZipFileName());
                                        return false;
                                    }
                                }
                                finally
                                {
                                    if (null != dis) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;

            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Runs on the UI thread and reuses onDownloadProgress to update the dialog.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }


            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                // Valid file: the verify dialog closes and the file is unzipped into the data path
                // with progress reported on mPB.
                if (aBoolean)
                {
                    mPB.dismiss();
                    Log.i(LOGTAG, "onPostExecute: obb validation success");
                    final String fileName = Helpers.getExpansionAPKFileName(SLaunchActivity.this, true, SUtility.getVersionCode(SUtility.gCurActivity));
                    File f = new File(Helpers.generateSaveFileName(SLaunchActivity.this, fileName));
                    ZipProgressUtil.UnZipFile(Helpers.generateSaveFileName(SLaunchActivity.this, fileName),
                            SUtility.getDataPath(),new ZipProgressUtil.ZipListener() {
                                @Override
                                public void zipProgress(int progress) {
                                    mPB.setProgress(progress);

                                }

                                @Override
                                public void zipFail() {
                                    // Unzip failure calls SUtility.doesFileExist with true and
                                    // starts the check again.
                                    mPB.dismiss();
                                    SUtility.doesFileExist(SLaunchActivity.this, fileName,true);
                                    chkExpansionFiles(SLaunchActivity.this);
                                    Log.i(LOGTAG, "fail");
                                }

                                @Override
                                public void zipSuccess() {
                                    Log.i(LOGTAG, "onPostExecute: obb unnZipFolder success");
                                    // The dialog closes after 200 ms and isObbFull is set after
                                    // 300 ms, so the waiting launcher thread resumes after the
                                    // dialog is gone.
                                    handler.postDelayed(new Runnable()
                                    {
                                        public void run()
                                        {
                                            mPB.dismiss();
                                        }
                                    }, 200);

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            isObbFull = true;
                                        }
                                    }, 300);
                                }

                                @Override
                                public void zipStart() {
                                    // Sent before extraction so the handler can show the unzip
                                    // dialog.
                                    Message msg = new Message();
                                    msg.what = SAT_LAUNCH_UNZIP_OBB;
                                    handler.sendMessage(msg);
                                }
                            });

                }
                else
                {
                    Log.i(LOGTAG, "onPostExecute: obb validation fail");
                    String fileName = Helpers.getExpansionAPKFileName(SLaunchActivity.this, true, SUtility.getVersionCode(SUtility.gCurActivity));
                    // Validation failure takes the same retry path as an unzip failure.
                    SUtility.doesFileExist(SLaunchActivity.this, fileName,true);
                    chkExpansionFiles(SLaunchActivity.this);
                    mPB.dismiss();
                }
                super.onPostExecute(aBoolean);
            }
        };
        validationTask.execute(new Object());

    }

	@Override
    public void onServiceConnected(Messenger m) {
        Log.i(LOGTAG, "onServiceConnected123");
        // Creates a proxy to the download service and gives it this client's messenger, so state
        // and progress callbacks reach this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());

    }

    @Override
    public void onDownloadStateChanged(int newState) {
        switch(newState){
            case IDownloaderClient.STATE_IDLE:
                Log.i(LOGTAG, "IDownloaderClient.STATE_IDLE");
                break;
            case IDownloaderClient.STATE_CONNECTING:
                Log.i(LOGTAG, "IDownloaderClient.STATE_CONNECTING");
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
                Log.i(LOGTAG, "IDownloaderClient.STATE_FETCHING_URL");
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                break;

            // Download finished: the download dialog closes and validation starts, which then
            // unzips and sets isObbFull.
            case IDownloaderClient.STATE_COMPLETED:
                mPB.dismiss();
                validateXAPKZipFiles();
                break;

        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        Log.i(LOGTAG, "onDownloadProgress123");
        // Percent = overall / total * 100; 30 MB of 120 MB gives 25.
        int pro = (int) (((float) progress.mOverallProgress/progress.mOverallTotal)*100);
        mPB.setProgress(pro);
        int speed = (int) progress.mCurrentSpeed;

        mPB.setProgressNumberFormat(speed+" kb/s");
    }
    private static final String LOGTAG = "SLaunch";
    private ProgressDialog mPB;
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;
    private static final float SMOOTHING_FACTOR = 0.005f;
    private boolean expansionFilesDelivered(Context context) {
        String fileName = Helpers.getExpansionAPKFileName(context, true, SUtility.getVersionCode(SUtility.gCurActivity));
        Log.i(LOGTAG, "fileName: fileName");
        if (!SUtility.doesFileExist(context, fileName,false)) {
            Log.i(LOGTAG, "expansionFilesDelivered1: obb not find");
            return false;
        }
        return true;
    }


	/**
	 * Volatile because it is written on the UI thread by OBB callbacks and read by the launcher
	 * thread in chkInstall's spin loop.
	 */
	private volatile boolean isObbFull = false;
    
    private long checkCurrentSizeL(long currentSizeL)
    {
    	// Clamps the shown amount to maxUpdatesize, then keeps it from going back: below the last
    	// shown value it returns that value, otherwise it records the new one. Example: maximum 10
    	// MB and last 4 MB; 3.8 MB returns 4 MB and 12 MB returns 10 MB.
    	if(currentSizeL > maxUpdatesize)
        {
        	currentSizeL = maxUpdatesize;
        	Log.i("sog_debug", "" + maxUpdatesize);
        }
        
        //保证显示的下载量不回退
        if(currentSizeL < currentDownloadSize)
        {
            currentSizeL = currentDownloadSize;
            Log.i("sog_debug", "" + currentDownloadSize);
        }
        else
        {
            currentDownloadSize = currentSizeL;
            Log.i("sog_debug", "" + currentDownloadSize);
        }
        
        return currentSizeL;
    }
    
    /**
     * Counts entries named cpu0 to cpu9 under /sys/devices/system/cpu; names such as cpu10 do not
     * match the single-digit pattern. Any failure returns 1.
     */
    private int getNumCores() {  
        //Private Class to display only CPU devices in the directory listing  
        class CpuFilter implements FileFilter {  
            @Override  
            public boolean accept(File pathname) {  
                //Check if filename is "cpu", followed by a single digit number  
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {  
                    return true;  
                }  
                return false;  
            }      
        }  
    
        try {  
            //Get directory containing CPU info  
            File dir = new File("/sys/devices/system/cpu/");  
            //Filter to only list the devices we care about  
            File[] files = dir.listFiles(new CpuFilter());  
            //Return the number of cores (virtual CPU devices)  
            return files.length;  
        } catch(Exception e) {  
            //Print exception  
            e.printStackTrace();  
            SUtility.appendLog(e.toString());
            //Default to return 1 core  
            return 1;  
        }  
        catch (Error e) 
    	{
            //Print exception  
            e.printStackTrace();  
            SUtility.appendLog(e.toString());
		}
        
        return 1;
    }  
    
    public static String fileSizeFormat(long fileSize, int decimals)
    {
        // Picks the largest 1024-based unit the size reaches. Example: 1536 with decimals 1 gives
        // "1.5KB", and 512 gives "512.0B". String.format uses the default locale, so the decimal
        // mark may be a comma.
        long b = 1L;
        long kb = 1024L * b;
        long mb = 1024L * kb;
        long gb = 1024L * mb;
        long tb = 1024L * gb;
        
        String unit = "";   
        float resultSize;

        try
    	{
            if (fileSize < kb) 
            {
                unit = "B";
                resultSize = fileSize * 1.0F / b;
            } 
            else if (fileSize < mb) 
            {
                unit = "KB";
                resultSize = fileSize * 1.0F / kb;
            } 
            else if (fileSize < gb) 
            {
                unit = "MB";
                resultSize = fileSize * 1.0F / mb;
            } 
            else if (fileSize < tb) 
            {
                unit = "GB";
                resultSize = fileSize * 1.0F / gb;
            } 
            else 
            {
                unit = "TB";
                resultSize = fileSize * 1.0F / tb;
            }
            
            return String.format("%." + decimals + "f%s", resultSize, unit);
    	}
        catch (Exception e) 
    	{
			e.printStackTrace();
			
		}
        catch (Error e) 
    	{
			e.printStackTrace();
		}
        return "unknown";
    }
    
    /**
     * Native updater entry points. chkUpdate loads gnustl_shared, compress, curl and autoupdater
     * before calling any of them; downloadSvrList is called from launchGame after preInitEngine
     * loaded the engine libraries.
     */
    static native boolean prepareUpdate(String szDataPath, String szLibPath, 
                                        String szLogPath, String szPkgName, String szABIPerfix, int nVerionCode);
    static native int chkNeedUpdate();
    static native boolean chkUpdateCfg(String szInCfgName, String szDesPath, String szUrl, String szUrlCRC, String szEtag, int nBegin);
    static native boolean isSupperVersion();
    static native String getlocalVersion();
    static native String getLatestVersion();
    static native boolean startUpdate(boolean bInstall);
    static native boolean stopUpdate();
    static native boolean isUpdateStoped();
    /**
     * Event protocol: peekUpdateEvent reports whether an event is pending, and the getters below
     * read the fields of that latest event.
     */
    static native boolean peekUpdateEvent();
    static native int getLatestUpdateEventType();
    static native int getLatestUpdateEventSubType();
    static native String getLatestUpdateEventDesc();
    static native int getLatestUpdateEventParam(int nIdx);
    /**
     * Writes a value back into a parameter of the latest event; processUpdateEvent uses index 2 to
     * answer the download prompt.
     */
    static native void modifyLatestUpdateEventParamAsPointer(int nIdx, int nValue);
    static native void downloadSvrList();
    static native void doneUpdate();
    

    /**
     * needexit true makes QUIT and onDestroy end the process; launchedgame stops onPause from
     * running leave handling once the game launch began.
     */
    private boolean needexit = false;
    private boolean launchedgame = false;
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Cleared here and set in onPause; launchGame waits while it is true.
    	isPausing = false;
    	if(vLogo != null)
    	{
    		vLogo.resume();
    	}
    }
    @Override
    protected void onStart() {
        // The downloader client stub exists only after a download started; connect and disconnect
        // follow the activity's start and stop.
        if(mDownloaderClientStub != null){
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(mDownloaderClientStub != null){
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	isPausing = true;
    	if(vLogo != null)
    	{
    		vLogo.suspend();
    	}
    	
    	//如果还没进入游戏，等待3秒处理离开
    	if(!launchedgame)
    	{
        	// Before the game launch, a pause hands leave handling to SUtility with a 3000 ms
        	// argument, unless GEnterIsDone is already true.
        	if(!SUtility.GEnterIsDone())
                SUtility.handleEnterLeave(3000);
    	}
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();

        if(shower != null)
        {
            shower.Stop();
            shower = null;
        }
        
        // A launcher destroyed while needexit is set ends the process.
        if(needexit)
        {
        	SUtility.appendLog("safe out");
        	Log.d("sog_debug", "SOG Safe out");
        	System.exit(0);
        }
    } 

    Thread launcherThread;
    /**
     * Body of launcherThread: reinstall check, support check, install, network wait, update and
     * game launch, in that order; every UI effect goes through the handler.
     */
    private Runnable launcherRunnable = new Runnable()
    {   
        public void run()
        {
        	// The installer has been started, so the launcher finishes without ending the process.
        	if(chkReinstall())
        	{
        		needexit = false;
        		quit();
        	}
        	else
        	{
        		//更新APK 的重启次数归零
        		SharedPreferences pref = SLaunchActivity.this.getSharedPreferences("global", Context.MODE_PRIVATE);
        		// No reinstall pending: the attempt counter used by chkReinstall goes back to 0.
        		SharedPreferences.Editor editor = pref.edit();
    			editor.putInt("UpdateApk", 0);
    			editor.commit();
    			
        		//调用显示，然后安装游戏数据
	    		if(!chkSupport())
	    		{
	    			SUtility.GEnterWriteError("not support");
	    			return;
	    		}
	    		
	    		// Must run before any network use so the short DNS cache lifetime applies.
	    		prepare();
	    		
	    		boolean bFistRun = true;
        		pref = SLaunchActivity.this.getSharedPreferences("global", Context.MODE_PRIVATE);
        		bFistRun = pref.getBoolean("FirstRun", true);
        		
        		// On install failure the else branch uploads a report and shows the last progress
        		// string as the error.
        		if(chkInstall())
        		{
        			//都调用安装结束事件
    	            try
    	            {
    	            	if(!SUtility.GEnterIsDone())
    		            {
    		            	JSONObject json = new JSONObject();
    			    		json.put("event", "install done");
    			    		SUtility.GEnterWriteLog(SUtility.enter_event_copydone, json);
    		            }
    	            }
    	            catch(Exception e)
    	            {
    	            	e.printStackTrace();
    	            }
    	            catch(Error e)
    	            {
    	            	e.printStackTrace();
    	            }
	                
					// launcher.cfg values, including PkgName, are read before chkUpdate passes
					// them to the native updater.
					reloadLauncherCfg();
        			
        			preLog();
        			
        			//尝试上传崩溃信息
        			SUtility.chkUploadingDmp();
        			
        			updateUIProgress(R.string.prepareupdate_process, 0, null, 0, false);
        			
        			//等待网络可用
        			int nNetState;
	   	        	do
	   	    		{
	   	    			// Loops until any network is available; each failed check shows a
	   	    			// retry/quit dialog, after the video and logo have closed, and blocks
	   	    			// until answered.
	   	    			nNetState = SUtility.getNetState();
	   	    			if(nNetState != SUtility.SNET_NULL)
	   	    				break;
	   	    			Context ctx = getApplicationContext();
	   	    			if(ctx == null)
	   	    				return;

	   	    			//等待其它界面
	   	    			while(vLogo != null && vLogo.isShowing() || logo != null && logo.isShowing())
	   	                {
	   	                    	Thread.yield();
	   	                }

	   	    			showComMsg(R.string.commsg_try, R.string.commsg_quit, 
	   	    					R.string.commsg_errortitle, ctx.getString(R.string.commsg_nonetwork));
	   	    			SComMessage.waitSel();
	   	    			// Quit in the network dialog ends the process.
	   	    			if(SComMessage.selresult == SComMessage.SAT_COMMSG_SEL_CANCEL)
	   	    			{
	   	    				SUtility.GEnterWriteError("user net cancel");
	   	    				//退出进程
	   	    				needexit = true;
	   	        			quit();
	   	        			return;
	   	    			}
	   	    		}while(true);

        			//检查更新
        			int nUpdateRet = chkUpdate(); 
        			
        			try
        			{
	                	if(!SUtility.GEnterIsDone())
	    	            {
	                		JSONObject json = new JSONObject();
	    		    		json.put("event", "update done");
	    		    		json.put("finalres", nUpdateRet);
	    		    		SUtility.GEnterWriteLog(SUtility.enter_event_updatedone, json);
	    	            }
	    	        }
	    	        catch(Exception e)
	    	        {
	    	        	e.printStackTrace();
	    	        }
	    	        catch(Error e)
	    	        {
	    	        	e.printStackTrace();
	    	        }
					
        			if(nUpdateRet == SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH)
        			{
        				//重新启动 Launcher
        				launchSelf();
        			}
        			else if(nUpdateRet == SAT_LAUNCH_UPDATE_RESULT_SUCESS)
        			{
        				// A successful update completes the install for non-default ABIs.
        				if(!SUtility.isDefaultABI())
        				{
        					SharedPreferences inPref = SLaunchActivity.this.getSharedPreferences("global", Context.MODE_PRIVATE);
    			            SharedPreferences.Editor inEditor = inPref.edit();
    			            inEditor.putBoolean("FullInstalled", true);
    			            inEditor.commit();
        				}
						

                        try
                        {
                        	// The filter file at dataPath/filter.ini is refreshed from the
                        	// configured URLs before the game starts.
                        	String filterLoctionPath = new StringBuilder().append(SUtility.getDataPath()).append("/filter.ini").toString();
                            chkUpdateCfg("filter.ini", filterLoctionPath, FilterURL, FilterURLCRC, "filter.ini.crc", 0);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
		            		SUtility.appendLog(e.toString());
                        }
                        catch(Error e)
                        {
                            e.printStackTrace();
		            		SUtility.appendLog(e.toString());
                        }

        				launchGame();
        			}
        			else if(nUpdateRet == SAT_LAUNCH_UPDATE_RESULT_FAILED)
        			{
        				//如果允许的情况下，统计
        				if(SUtility.getNetState() == SUtility.SNET_WIFI || !SUtility.GEnterIsDone())
        				{
        					// The report is uploaded on Wi-Fi, or while SUtility.GEnterIsDone is
        					// still false.
        					SUtility.UploadReport();
        				}
        				
			            updateUIProgress(R.string.str_error, 0, null, 0, true);
			            // The error dialog appears only when the notice view has text, but waitSel
			            // is still called.
			            Context ctx = SUtility.gCurActivity;
			            
			            if(SUtility.gNoticeView != null && SUtility.gNoticeView.getText().length() > 0)
			            	showComMsg(R.string.str_commit, 0, R.string.commsg_errortitle, 
    	            			ctx.getString(R.string.str_error));
			            SComMessage.waitSel();
        			}
        		}
        		else
        		{
        			//尝试上传日志信息
        			SUtility.UploadReport();
        			
        			//显示报错信息
        			if(nLastProcStrId > 0)
        			{
        				showComMsg(R.string.str_commit, 0, R.string.commsg_errortitle, 
    	            			SUtility.gCurActivity.getResources().getString(nLastProcStrId));
        			}
        			// Waits for the error dialog; the launcher thread then ends.
        			SComMessage.waitSel();
        		}
        	}
        }
    };
	
	void reloadLauncherCfg()
	{
		try
		{
			// Saves DumpURL from gamesettings.ini to prefs, then loads the filter URLs, update
			// tips URL and operator name from launcher.cfg into the public fields.
			SharedPreferences inPref = SLaunchActivity.this.getSharedPreferences("global", Context.MODE_PRIVATE);
            SharedPreferences.Editor inEditor = inPref.edit();
            
            String dmpURL = "";
			try
			{
				SIniReader gameCfg = new SIniReader(SUtility.getDataPath() + File.separator + "gamesettings.ini", SSDK.Language);
				dmpURL = gameCfg.getValue("Game", "DumpURL");
				
			}
			catch(IOException e)
        	{
				Log.d("SOG Exception", "dmpURL failed");
                e.printStackTrace();
				SUtility.appendLog(e.toString());
            }
			catch(Error e)
        	{
				Log.d("SOG Exception", "dmpURL failed");
                e.printStackTrace();
				SUtility.appendLog(e.toString());
            }

			inEditor.putString("DumpURL", dmpURL);
            inEditor.commit();


			String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
            SIniReader localCfg = new SIniReader(cfgPath, SSDK.Language);
            FilterURL = localCfg.getValue("Cfg", "Filter");
            FilterURLCRC = localCfg.getValue("Cfg", "FilterCRC");
            UpdateTipsURL = localCfg.getValue("Cfg", "UpdateTips");
            PkgName = localCfg.getValue("Cfg", "OpName");
            // A missing OpName becomes an empty string, so prepareUpdate never gets null from this
            // field.
            if(PkgName == null)
            {
            	PkgName = "";
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		
	}
	
}
