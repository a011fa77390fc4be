package com.telvinex.gftc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import java.util.UUID;

import org.json.JSONArray;

public class LoginActivity extends Activity {

    /*----- 遊戲設定 (assets/gf_config.properties) -----*/
    public static String G_Game = "";
    public static String G_Game_name = "";
    public static String mycardAppid = "";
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
    public static int _AccWay = 0;              // 0 = 快速登入(遊客)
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
