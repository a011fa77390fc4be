/*
 * Application subclass that only logs attachBaseContext and onCreate, then defers to
 * BaseApplication without changing its arguments or order.
 */
package com.taltevel.helper;

import android.content.Context;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.Logger;

/**
 * 需要在AndroidManifest.xml中配置
 */
public class OKApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        Logger.d("attachBaseContext: ");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Logger.d("onCreate: ");
        super.onCreate();
    }
}
