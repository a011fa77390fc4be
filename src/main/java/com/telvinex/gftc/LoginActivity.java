package com.telvinex.gftc;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private static String TAG = "LoginActivity";
    private static final int RC_LICENCE = 1;
    private static final int RC_WEBLOGIN = 2;

    /*----- 遊戲設定 (assets/gf_config.properties) -----*/
    public static String G_Game = "";
    public static String G_Game_name = "";
    public static String mycardAppid = "";
    public static String loginUrl = null;
    public static String guestUrl = null;
    public static String autologinUrl = null;
    public static String bindingUrl = null;
    public static String webloginUrl = null;
    public static String licenceUrl = null;
    public static String forgetpwdUrl = null;
    public static String forgetpwdBannerUrl = null;
    public static String menuBarUrl = null;
    public static String billingKindUrl = null;
    public static String billinglistUrl = null;
    public static String billingPointUrl = null;
    public static String RevenueUrl = null;
    public static String EventUrl = null;
    public static String profilepicUrl = null;

    /*----- 登入狀態 -----*/
    public static String UserGameId = "";
    public static String G_AcceptToken = "";
    public static int _AccWay = 0;              // 0 = 快速登入(遊客), 1 = 帳號
    public static String UserPic = "";
    public static String G_ThirdPartyId = "";
    public static boolean bAutoLogin = false;

    /*----- 儲值 -----*/
    public static String serverid = "";
    public static String facextra = "";
    public static JSONArray chargeData = null;
    public static boolean G_MYCARD_VERSION = false;

    /*----- 懸浮按鈕 -----*/
    public static boolean bOpenupPopWindowed = false;
    public static int signalStrenth = 0;
    private static FloatWindowActivity floatWindow = null;

    private final MyHandler mHandler = new MyHandler(this);
    private ProgressDialog mConnectionProgressDialog;

    private static class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;

        private MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = mActivity.get();
            if (activity != null) {
                activity.onLoginResult(msg.getData());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSettings(this);
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setCancelable(false);
        mConnectionProgressDialog.setMessage("登入中...");

        Bundle extras = getIntent().getExtras();
        if ("logout".equals(extras.getString("extra"))) {
            logout();
            finish();
            return;
        }
        setOrientation(this, extras.getInt("orientation"));

        if (!licenceRead()) {
            // 第一次登入: 需同意管理規則與使用者條款
            Intent intent = new Intent(this, LicenceActivity.class);
            intent.putExtra("kind", "login");
            intent.putExtra("NotAllowed", "1");
            startActivityForResult(intent, RC_LICENCE);
            return;
        }
        startLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_LICENCE) {
            if (resultCode == 33 || !licenceRead()) {
                Toast.makeText(this, "您尚未同意條款,無法登入", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            startLogin();
        }
        else if (requestCode == RC_WEBLOGIN && resultCode == 1 && data != null) {
            // 網頁登入: WebViewPluginInterface.setLogin 的結果
            Bundle web = data.getBundleExtra("data");
            try {
                JSONObject ret = new JSONObject();
                ret.put("G_SID", web.getLong("G_SID"));
                ret.put("G_ACC", web.getString("G_ACC"));
                ret.put("G_GameId", web.getString("UserGameId"));
                ret.put("G_AcceptToken", web.getString("G_AcceptToken"));
                ret.put("Message", web.getString("Message"));
                ret.put("G_AccWay", 1);
                loginSuccess(ret);
            } catch (Exception e) {
                Log.e("G+", e.toString());
            }
        }
    }

    static void setOrientation(Activity activity, int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    // 遊戲代碼與服務網址
    static void loadSettings(Context context) {
        Properties p = new Properties();
        try {
            InputStreamReader reader = new InputStreamReader(context.getAssets().open("gf_config.properties"), "utf-8");
            p.load(reader);
            reader.close();
        } catch (Exception e) {
            Log.e("G+", e.toString());
            return;
        }
        G_Game = p.getProperty("G_Game");
        G_Game_name = p.getProperty("G_Game_name");
        mycardAppid = p.getProperty("mycardAppid");
        loginUrl = p.getProperty("loginUrl");
        guestUrl = p.getProperty("guestUrl");
        autologinUrl = p.getProperty("autologinUrl");
        bindingUrl = p.getProperty("bindingUrl");
        webloginUrl = p.getProperty("webloginUrl");
        licenceUrl = p.getProperty("licenceUrl");
        forgetpwdUrl = p.getProperty("forgetpwdUrl");
        forgetpwdBannerUrl = p.getProperty("forgetpwdBannerUrl");
        menuBarUrl = p.getProperty("menuBarUrl");
        billingKindUrl = p.getProperty("billingKindUrl");
        billinglistUrl = p.getProperty("billinglistUrl");
        billingPointUrl = p.getProperty("billingPointUrl");
        RevenueUrl = p.getProperty("RevenueUrl");
        EventUrl = p.getProperty("EventUrl");
        profilepicUrl = p.getProperty("profilepicUrl");
    }

    private boolean licenceRead() {
        SQLiteDatabase db = new SQLObj(this).getWritableDatabase();
        Cursor cursor = db.rawQuery("select _ID from licenseread where _G_Game=?", new String[]{G_Game});
        boolean read = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return read;
    }

    private void startLogin() {
        // 保留的登入: 不顯示登入畫面
        SQLiteDatabase db = new SQLObj(this).getWritableDatabase();
        Cursor cursor = db.rawQuery("select G_GameId,G_AcceptToken from game_login where G_Game=?", new String[]{G_Game});
        if (cursor.moveToFirst()) {
            String gameId = cursor.getString(0);
            String token = cursor.getString(1);
            cursor.close();
            db.close();
            bAutoLogin = true;
            try {
                request(autologinUrl, String.format("G_Game=%s&G_GameId=%s&G_AcceptToken=%s&G_unique=%s&G_Device=1",
                        G_Game, URLEncoder.encode(gameId, "utf-8"), URLEncoder.encode(token, "utf-8"), getUniqueID(this)));
            } catch (Exception e) {
                Log.e("G+", e.toString());
            }
            return;
        }
        cursor.close();
        db.close();
        bAutoLogin = false;
        showForm();
    }

    private void showForm() {
        int layout_login = getResources().getIdentifier("layout_login", "layout", getPackageName());
        setContentView(layout_login);

        int editText_Account = getResources().getIdentifier("editText_Account", "id", getPackageName());
        final EditText edAccount = (EditText) findViewById(editText_Account);
        int editText_Password = getResources().getIdentifier("editText_Password", "id", getPackageName());
        final EditText edPassword = (EditText) findViewById(editText_Password);

        int button_login = getResources().getIdentifier("button_login", "id", getPackageName());
        ((Button) findViewById(button_login)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (edAccount.getText().length() <= 0 || edPassword.getText().length() <= 0) {
                    Toast.makeText(v.getContext(), "請輸入帳號與密碼", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    request(loginUrl, String.format("G_Game=%s&G_ACC=%s&G_PWD=%s&G_unique=%s&G_Device=1", G_Game,
                            URLEncoder.encode(edAccount.getText().toString(), "utf-8"),
                            URLEncoder.encode(edPassword.getText().toString(), "utf-8"), getUniqueID(LoginActivity.this)));
                } catch (Exception e) {
                    Log.e("G+", e.toString());
                }
            }
        });

        int button_guest = getResources().getIdentifier("button_guest", "id", getPackageName());
        ((Button) findViewById(button_guest)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                request(guestUrl, String.format("G_Game=%s&G_unique=%s&G_Device=1", G_Game, getUniqueID(LoginActivity.this)));
            }
        });

        int button_forgetpwd = getResources().getIdentifier("button_forgetpwd", "id", getPackageName());
        ((Button) findViewById(button_forgetpwd)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });

        int button_weblogin = getResources().getIdentifier("button_weblogin", "id", getPackageName());
        ((Button) findViewById(button_weblogin)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", String.format("%s?G_Game=%s&G_unique=%s", webloginUrl, G_Game, getUniqueID(LoginActivity.this)));
                startActivityForResult(intent, RC_WEBLOGIN);
            }
        });
    }

    private void request(String url, String content) {
        mConnectionProgressDialog.show();
        GFUtil.makeRequestToServer(mHandler, url, content, 1);
    }

    private void onLoginResult(Bundle data) {
        mConnectionProgressDialog.dismiss();
        if (data.getInt("kind") == 1) {
            loginSuccess(GFUtil.retTemp);
            return;
        }
        String message = data.getString("Message");
        Toast.makeText(this, message != null ? message : "登入失敗", Toast.LENGTH_SHORT).show();
        if (bAutoLogin) {
            // 保留的登入已失效: 改用登入畫面
            clearSession(this);
            bAutoLogin = false;
            showForm();
        }
    }

    private void loginSuccess(JSONObject ret) {
        try {
            UserGameId = ret.getString("G_GameId");
            G_AcceptToken = ret.getString("G_AcceptToken");
            _AccWay = ret.getInt("G_AccWay");
            UserPic = ret.optString("UserPic");
            G_ThirdPartyId = ret.optString("G_ThirdPartyId");

            // 保留登入
            clearSession(this);
            SQLiteDatabase db = new SQLObj(this).getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("G_SID", ret.optLong("G_SID"));
            cv.put("G_ACC", ret.optString("G_ACC"));
            cv.put("G_AcceptToken", G_AcceptToken);
            cv.put("G_GameId", UserGameId);
            cv.put("G_AccWay", _AccWay);
            cv.put("G_Game", G_Game);
            cv.put("UserPic", UserPic);
            cv.put("G_ThirdPartyId", G_ThirdPartyId);
            cv.put("Logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(new Date()));
            db.insert("game_login", "", cv);
            db.close();

            JSONObject callback = new JSONObject();
            callback.put("G_GameId", UserGameId);
            callback.put("G_AcceptToken", G_AcceptToken);
            callback.put("G_AccWay", _AccWay);
            callback.put("G_ACC", ret.optString("G_ACC"));
            callback.put("auto", bAutoLogin ? 1 : 0);
            if (Launcher._callback != null)
                Launcher._callback.LoginCallback(callback.toString());
        } catch (Exception e) {
            Log.e("G+", e.toString());
            Toast.makeText(this, "登入失敗", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, ret.optString("Message", "登入成功"), Toast.LENGTH_SHORT).show();
        showFloatButtonOnGame();
        finish();
    }

    // 登入畫面關閉後回到遊戲畫面時, 加上懸浮按鈕
    private void showFloatButtonOnGame() {
        final Application app = getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                if (activity == LoginActivity.this || activity.getClass().getPackage() == LoginActivity.class.getPackage())
                    return;
                app.unregisterActivityLifecycleCallbacks(this);
                removeFloatButton();
                floatWindow = new FloatWindowActivity(activity);
                activity.addContentView(floatWindow, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void removeFloatButton() {
        if (floatWindow != null) {
            ObservableObject.getInstance().deleteObserver(floatWindow);
            ViewGroup parent = (ViewGroup) floatWindow.getParent();
            if (parent != null)
                parent.removeView(floatWindow);
            floatWindow = null;
        }
        bOpenupPopWindowed = false;
    }

    private static void clearSession(Context context) {
        SQLiteDatabase db = new SQLObj(context).getWritableDatabase();
        db.delete("game_login", "G_Game=?", new String[]{G_Game});
        db.close();
    }

    private void logout() {
        clearSession(this);
        removeFloatButton();
        UserGameId = "";
        G_AcceptToken = "";
        _AccWay = 0;
        UserPic = "";
        G_ThirdPartyId = "";
        bAutoLogin = false;
        Toast.makeText(this, "已登出", Toast.LENGTH_SHORT).show();
    }

    // 裝置唯一碼: ANDROID_ID, 沒有時用安裝時產生的 UUID
    public static String getUniqueID(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0)
            return id;
        SharedPreferences sp = activity.getSharedPreferences("gf_utils", Context.MODE_PRIVATE);
        id = sp.getString("G_unique", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("G_unique", id).commit();
        }
        return id;
    }
}
