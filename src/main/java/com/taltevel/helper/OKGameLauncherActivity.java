/*
 * Entry activity that either forwards a relaunch straight to the game's main activity or shows a
 * splash screen and then starts the next screen. Class names are not hard-coded: each is read from
 * a string resource whose resource name comes from Define. Every path that starts another activity
 * also finishes this one. In the splash path, the activity shows the splash for two seconds, or
 * skips it, and then starts either the CMCC entry activity, if that resource exists, or the game's
 * first class.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

/**
 * Splash Activity, game entry
 */
public class OKGameLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started with extras as a new single-top task: forward straight to the game's main activity.
        Intent intent = getIntent();
        Logger.d("OKGameLauncherActivity intent=" + intent);
        Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());
        Bundle bundle = intent.getExtras();
        // The flags must equal NEW_TASK|SINGLE_TOP exactly, so an intent that also carries any
        // other flag takes the splash path. Extras must also be present.
        if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && bundle != null) {
            // A result of 0 means the app has no string resource with that name, so the forward
            // path stops here.
            if (getResId(Define.gameMainName) != 0) {
                String game_main_class = getString(getResId(Define.gameMainName));
                if (!TextUtils.isEmpty(game_main_class)) {
                    intent.setClassName(this, game_main_class);
                    // setFlags replaces every flag on the reused intent, so the extras go along
                    // but NEW_TASK and SINGLE_TOP are dropped. REORDER_TO_FRONT brings an existing
                    // instance of the game activity to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Logger.d("startActivity: " + game_main_class);
                } else {
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");
                }
            } else {
                Logger.e("Need GameMainActivity tag in the config.xml template !");
            }
            // The launcher finishes even when nothing was started because the configuration was
            // missing.
            this.finish();
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            SplashView mSplashView = new SplashView(this);
            // The splash view is filled in by Helper. A return of -1000 makes the code skip
            // showing the splash. Any other value is applied as the requested orientation.
            int nOrientation = Helper.loadSplasView(this, mSplashView);
            if (nOrientation == -1000) {
                // The CMCC entry takes priority whenever a string resource named by
                // Define.cmccEnterName exists.
                if (getResId(Define.cmccEnterName) == 0) {
                    switch2NextView();
                } else {
                    switchCMCCView();
                }
            } else {
                this.setRequestedOrientation(nOrientation);
                this.setContentView(mSplashView);
                // The next screen starts after 2000 ms on the main thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity was closed during the delay, this prevents a second
                        // activity from being launched.
                        if (isFinishing()) {
                            return;
                        }
                        if (getResId(Define.cmccEnterName) == 0) {
                            switch2NextView();
                        } else {
                            switchCMCCView();
                        }
                    }
                }, 2000);
            }
        }


    }

    /**
     * Switch to the game's internal first view
     */
    private void switch2NextView() {
        // The resource named by Define.gameClassName must exist. Otherwise getIdentifier yields 0
        // and getString(0) throws Resources.NotFoundException.
        String strClassName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));
        Intent sdkIntent = getIntent();
        String sdkData = sdkIntent.getDataString();
        Intent intent = null;
        // Only launch data beginning with this prefix is passed on, under the "uc_data" extra. Any
        // other data URI and all original extras are left out of the new intent.
        if (null != sdkData && sdkData.startsWith("aligames://gamecenter/startapp")) {
            Logger.d("test", "data=" + sdkData);
            intent = new Intent();
            intent.putExtra("uc_data", sdkData);
        } else {
            intent = new Intent();
        }
        intent.setClassName(getPackageName(), strClassName);
        startActivity(intent);
        finish();
    }

    private void switchCMCCView() {
        // The CMCC entry starts with an empty intent, so this activity's data and extras are not
        // forwarded.
        String strClassName = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), strClassName);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }

    /**
     * Returns 0 when no string resource with the decoded name exists. Callers treat 0 as "not
     * configured".
     */
    private int getResId(byte[] name) {
        return getResources().getIdentifier(new String(name), "string", getPackageName());
    }

}
