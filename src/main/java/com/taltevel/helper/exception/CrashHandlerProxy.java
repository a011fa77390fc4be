package com.taltevel.helper.exception;

import android.app.Activity;
import android.os.Bundle;

/**
 * 原生崩溃时由CrashHandler启动，在后台线程上报后结束
 */
public class CrashHandlerProxy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CrashHandler.getInstance().submitException(activity.getApplicationContext());
			}
		}).start();
		finish();
	}
}
