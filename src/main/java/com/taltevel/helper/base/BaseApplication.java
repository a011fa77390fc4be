package com.taltevel.helper.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.expand.ApplicationObservable;
import com.taltevel.helper.expand.hook.ApplicationHook;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 基础Application
 * 
 * @see Application
 */
public class BaseApplication extends Application implements ApplicationObservable.ApplicationCreate {
	/**
	 * Holds the instance set in onCreate, so it is null until onCreate has run.
	 */
	private static BaseApplication mBaseApplication = null;
	
	/**
	 * Loaded from assets by getPrintMode during onCreate; Active reads "activate.url" from it, so
	 * it is empty before that point.
	 */
	public static Properties okconfig = new Properties();

	public final static BaseApplication getBaseApplication() {
		return mBaseApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("BaseApplication onCreate !");
		mBaseApplication = this;
		// This call also loads okconfig, so it must run before anything that reads okconfig.
		Logger.setLogMode(getPrintMode(this));
		User.appId = Helper.getMeteDataByKey(this, "TALTEVEL_APP_ID");
		User.channelId = Helper.getMeteDataByKey(this, "TALTEVEL_CHANNEL_ID");
		User.gameId = Helper.getMeteDataByKey(this, "TALDATEC_GAME_ID");
		User.channelVersion = Helper.getMeteDataByKey(this, "TALTEVEL_CHANNEL_VERSION");
		Helper.getMeteDataByKey(this, "TALTEVEL_APP_KEY");
		Logger.d("TALTEVEL_APP_ID=" + User.appId + ", TALTEVEL_CHANNEL_ID=" + User.channelId + ", TALDATEC_GAME_ID=" + User.gameId + ", TALTEVEL_CHANNEL_VERSION=" + User.channelVersion);
		
		// Runs after User.gameId is set above, because the crash handler is given that id; the
		// flag keeps init to once per instance.
		if (!this.mCrashHandlerInit) {
			CrashHandler.getInstance().init(getApplicationContext(), User.gameId, String.valueOf(InitInfo.versionCode));
			this.mCrashHandlerInit = true;
		}
		// Hooks run last so they see the logger mode and the User fields already set.
		notifyApplicationCreate(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so Logger is ready for the first log line there.
		Logger.init(base);
	}



	private boolean mCrashHandlerInit = false;

	/**
	 * Returns 1 when the file is missing, print.mode is absent or empty, or it is not an integer;
	 * "print.mode= 3 " gives 3 after trimming.
	 */
	public int getPrintMode(Context context) {
		int print = 1; //默认为1
		try {
			//读取assets目录下ok_config.cfg文件
			InputStream input = context.getAssets().open("ok_config.cfg");
			okconfig.load(input);
			input.close();
			String printMode = okconfig.getProperty("print.mode");
			if (!TextUtils.isEmpty(printMode)){
				print = Integer.valueOf(printMode.trim());
			}
		} catch (IOException | NumberFormatException e) {
			Logger.w("Not exist ok_config.cfg or not exist print.mode in ok_config.cfg, default is 1.");
		}
		return print;
	}
	
	
	//=====================================================================
	/**
	 * @category 可监控Application.onCreate的钩子
	 */
	
	private List<ApplicationHook.ApplicationCreateHook> applicationCreateHooks = new ArrayList<ApplicationHook.ApplicationCreateHook>();
	
	@Override
	public void addApplicationCreate(ApplicationHook.ApplicationCreateHook applicationCreateHook) {
		// Registering the same hook twice has no effect, as judged by equals.
		if (!applicationCreateHooks.contains(applicationCreateHook)) {
			applicationCreateHooks.add(applicationCreateHook);
		}
	}

	@Override
	public void removeApplicationCreate(ApplicationHook.ApplicationCreateHook applicationCreateHook) {
		if (applicationCreateHooks.contains(applicationCreateHook)) {
			applicationCreateHooks.remove(applicationCreateHook);
		}
	}

	@Override
	public void notifyApplicationCreate(Application application) {
		// Hooks run in the order they were added; adding or removing a hook from inside a callback
		// makes the ArrayList iterator throw ConcurrentModificationException.
		for (ApplicationHook.ApplicationCreateHook applicationCreateHook : applicationCreateHooks) {
			applicationCreateHook.onApplicationCreate(application);
		}
	}
	//=====================================================================
}
