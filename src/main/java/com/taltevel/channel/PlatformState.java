/*
 * Channel adapter singleton that holds the activity, the listeners and a Launcher, and turns
 * caller requests into Launcher and GooglePayMain calls. init must run first: it is the only place
 * launcher is created, and login, Binding, getAccountGuestOrNot, sendEvent and logout all
 * dereference it. Login is two-step: login stores the listener, and gf later parses the Launcher's
 * JSON result and reports it to that stored listener. init, login, Binding and exit post their
 * work to the UI thread, while payment goes straight to GooglePayMain and reports to both the
 * caller's listener and PluginInterface.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;

import com.telvinex.gftc.GFCallbackObject;
import com.telvinex.gftc.Launcher;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.googleplay.pay.LKPayListener;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各渠道会使用自己的state类封装接入功能
 */
public class PlatformState {

    /**
     * Created only inside init's UI-thread runnable and null until that runnable runs.
     */
    Launcher launcher;
    private String loginAuth;
    public static String appId;
    /**
     * Passed to the Launcher constructor in init as its callback target.
     */
    GFCallbackObject gf = new GFCallbackObject(){
        @Override
        public void MycardCallback(String mycardpurchasAtionCallbackInfo) {
            Logger.d("MycardCallback=" + mycardpurchasAtionCallbackInfo.toString());
        }
        @Override
        public void LoginCallback(String logininfo){
            Logger.d("LoginCallback=" + logininfo.toString());

            // optString yields an empty string for a missing key, so a result lacking G_GameId or
            // G_AcceptToken still produces an AuthInfo, with empty fields. With no listener stored
            // by login the result is dropped, and malformed JSON is only printed.
            try {
                JSONObject jsStr = new JSONObject(logininfo);
                String G_GameId = jsStr.optString("G_GameId");
                String G_AcceptToken = jsStr.optString("G_AcceptToken");
                if (mLoginListener != null) {
                    AuthInfo auth = new AuthInfo(G_GameId, G_AcceptToken);
                    Logger.d("auth=" + auth.toString());
                    mLoginListener.onLoginSuccess(auth);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void FbshareCallback(String sharecallback) {
        }

    };
    //singleton
    private PlatformState() {
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * class initialization creates it once.
     */
    private static final class PlatformStateHolder {
        private static final PlatformState INSTANCE = new PlatformState();
    }

    public static final PlatformState getInstance() {
        return PlatformStateHolder.INSTANCE;
    }

    /**
     * Each field keeps the value from the latest call of its kind; a new call replaces the earlier
     * listener.
     */
    private Activity mActivity;
    private Listener.InitListener mInitListener;
    private Listener.LoginListener mLoginListener;
    private Listener.PayListener mPayListener;
    private Listener.ExitListener mExitListener;
    private PayParams mPayParams;


    /**
     * Reads the manifest value on the calling thread, then on the UI thread sets up Google Play
     * billing, builds the Launcher with gf and reports InitInfo(false, false); onInitFailed is
     * never called here.
     */
    public void init(final Activity activity, final Listener.InitListener listener) {

        loginAuth = Helper.getMeteDataByKey(activity, "TALTEVEL_LOGIN");
        Logger.d("loginAuth=" + loginAuth);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Logger.d("call init method!.");
                mActivity = activity;

                GooglePayMain.getInstance().initGooglePlay(mActivity);
                mInitListener = listener;

                launcher = new Launcher(mActivity,gf);
                launcher.Initialgoogleversion();
                mInitListener.onInitSuccess(new InitInfo(false, false));

            }
        });
    }


    /**
     * The listener is stored rather than called; the result arrives later in gf's LoginCallback,
     * and a second login before then replaces the stored listener.
     */
    public void login(Activity activity, final LoginParams loginParams, final Listener.LoginListener listener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Logger.d("Call login method");
                mLoginListener = listener;
                launcher.Login();
            }
        });
    }

    public void Binding(Activity activity, String BindParams) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Logger.d("Call Binding method");
                launcher.Binding();
            }
        });
    }
    /**
     * Runs on the calling thread, unlike login and Binding, and needs init to have created the
     * launcher already.
     */
    public boolean getAccountGuestOrNot() {
        Logger.d("Call getAccountGuestOrNot method");
        boolean accountGuestOrNot = launcher.getAccountGuestOrNot();
        Logger.d("accountGuestOrNot=" + accountGuestOrNot);

        return accountGuestOrNot;
    }

    /**
     * Forwards the name and both arrays unchanged on the calling thread.
     */
    public void sendEvent(String name, String[] keyPairs, String[] valuePairs) {

        Logger.d("Call sendPurchase method");

        launcher.sendEvent(name, keyPairs, valuePairs);
    }

    /**
     * Not posted to the UI thread. User, server, game and role ids are read at call time from
     * static User fields; product id, name, attach and description come from payParams.
     */
    public void payWithJava(Activity activity, final PayParams payParams, final Listener.PayListener listener) {

        mPayListener = listener;
        mPayParams = payParams;
        GooglePayMain.getInstance().pay(payParams.getProductId(), User.channelUserId, User.serverId, User.gameId, User.roleId, payParams.getProductName(), "",payParams.getAttach(),payParams.getProductDesc(),new LKPayListener() {
            @Override
            public void onSuccess(String msg) {
                if (listener != null) {
                    Logger.d("pay success...");
                    // PayInfo is built from the request's amount, product id and name plus two
                    // empty strings; msg is not used.
                    PayInfo payInfo = new PayInfo(payParams.getAmount(), payParams.getProductId(), payParams.getProductName(), "", "");

                    listener.onPaySuccess(payInfo);
                    PluginInterface.getInstance().notifyPaySuccess(payInfo);

                }
            }

            @Override
            public void onFailed(int msg) {
                Logger.d("pay Failed...");
                if (listener != null) {
                    listener.onPayFailed(String.valueOf(msg));
                    PluginInterface.getInstance().notifyPayFailed(String.valueOf(msg));
                }
            }

            @Override
            public void onCancel(String msg) {
                Logger.d("pay onCancel...");
                // Cancel reaches the caller as onPayCancel but reaches PluginInterface as a
                // failure with reason "pay cancel". All three outcomes are skipped when listener
                // is null.
                if (listener != null) {
                    listener.onPayCancel();
                    PluginInterface.getInstance().notifyPayFailed("pay cancel");
                }
            }


        });


    }

    /**
     * Reports success at once on the UI thread with no confirmation step, so onExitCancel is never
     * called from here.
     */
    public void exit(final Activity activity, final Listener.ExitListener listener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mExitListener = listener;
                listener.onExitSuccess();
            }
        });
    }

    /**
     * Runs on the calling thread and reports success as soon as LogoutAccount returns.
     */
    public void logout(final Activity activity,final Listener.LogoutListener listener) {
        Logger.d("call logout method!");
        launcher.LogoutAccount();
        listener.onLogoutSuccess();
    }

    /**
     * Activity results go only to GooglePayMain; the Launcher is not passed them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePayMain.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
