/*
 * Gives the game activity one entry point into the SDK. Several methods hop to the UI thread with
 * runOnUiThread and start an SDK activity with extras, and others set static fields on
 * LoginActivity that those activities read. Purchases and custom events go to the Tracker library
 * and also, as form-encoded posts through GFUtil.makeRequestToServer with a null handler, to URLs
 * held in LoginActivity, so their server outcome never comes back. getUserProfilepic instead runs
 * its request on the calling thread and returns the result.
 */
package com.telvinex.gftc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.kochava.base.Tracker;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Launcher {

    private Activity _gameactivity = null;
    /**
     * This field is static, so each new Launcher replaces the callback that every other reader of
     * this field sees.
     */
    public static GFCallbackObject _callback = null;
    /**
     * This is the request code passed to requestPermissions for the storage permission; the grant
     * result comes back through the game activity's onRequestPermissionsResult with this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 25;


    public Launcher(Activity activity,GFCallbackObject callbackobj) {
        _gameactivity = activity;
        _callback = callbackobj;
    }

    public void Login() {
        // The display rotation, a Surface ROTATION value from 0 to 3, is read on the caller's
        // thread and passed on as the orientation extra.
        int rotation = _gameactivity.getWindowManager().getDefaultDisplay().getRotation();
        Log.e("G+",String.format("==> %d",rotation));

        final int finalRotation = rotation;
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_gameactivity,LoginActivity.class);
                intent.putExtra("extra", "login");
                intent.putExtra("orientation",finalRotation);
                _gameactivity.startActivity(intent);
            }
        });
    }

    public void Initialgoogleversion()
    {
        // The flag is set on the caller's thread before the UI work is queued, so it is already
        // set when this method returns.
        LoginActivity.G_MYCARD_VERSION = false;
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int permissionCheck = ContextCompat.checkSelfPermission(_gameactivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The dialog appears only when storage write access is not yet granted. It cannot
                // be cancelled, and its OK button asks the system for the permission.
                if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_gameactivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);//build the dialog
                    builder.setTitle("提醒") //title of dialog
                            .setMessage("許可權要求:\n為了更好的遊戲體驗，請您開啟以下許可權:\n啟動讀寫文件權限:\n1.遊戲內容更新，需要該權限來啟動讀取更新資源。\n2.快速登入會產生一組帳號密碼於圖片內，需要該權限。")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { //set the positive option button and how to act when the user presses it
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(_gameactivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                                }
                            });
                    AlertDialog alert = builder.create();//create the alert dialog
                    alert.show();
                }
            }
        });
    }

    public void Initialmycardversion()
    {
        // Follows the same flow as Initialgoogleversion and differs only in the flag value.
        LoginActivity.G_MYCARD_VERSION = true;
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int permissionCheck = ContextCompat.checkSelfPermission(_gameactivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_gameactivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);//build the dialog
                    builder.setTitle("提醒") //title of dialog
                            .setMessage("許可權要求:\n為了更好的遊戲體驗，請您開啟以下許可權:\n啟動讀寫文件權限:\n1.遊戲內容更新，需要該權限來啟動讀取更新資源。\n2.快速登入會產生一組帳號密碼於圖片內，需要該權限。")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { //set the positive option button and how to act when the user presses it
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(_gameactivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                                }
                            });
                    AlertDialog alert = builder.create();//create the alert dialog
                    alert.show();
                }
            }
        });
    }

    public void BillingwithoutUI(final String serverid)
    {
        // Only records the server id for later billing; nothing is shown or sent.
        LoginActivity.serverid = serverid;
    }
    public void Billingdirectpay(final String paykind, final String serverid, final String facextra) {
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The statics are set on the UI thread just before BillingActivity is started, so
                // they already hold these values when that activity starts.
                LoginActivity.facextra = facextra;
                LoginActivity.serverid = serverid;

                Intent intent = new Intent(_gameactivity,BillingActivity.class);
                intent.putExtra("kind", paykind);
                intent.putExtra("direct", true);
                _gameactivity.startActivity(intent);
            }
        });
    }

    public void Binding() {
        int rotation = _gameactivity.getWindowManager().getDefaultDisplay().getRotation();
        Log.e("G+",String.format("==> %d",rotation));

        final int finalRotation = rotation;
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_gameactivity,BindingActivity.class);
                intent.putExtra("extra", "binding");
                intent.putExtra("orientation", finalRotation);
                _gameactivity.startActivity(intent);
            }
        });
    }

    public void LogoutAccount()
    {
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_gameactivity,LoginActivity.class);
                // Logout reuses LoginActivity, which tells it apart from login by this extra.
                intent.putExtra("extra", "logout");
                _gameactivity.startActivity(intent);
            }
        });
    }

    public void showFacebookShareLink(final String share_url)
    {
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_gameactivity, FacebookShareActivity.class);
                intent.putExtra("share_url", share_url);
                intent.putExtra("mode", "Link");
                _gameactivity.startActivity(intent);
            }
        });
    }


    public void showFacebookSharePhotos(final String[] img_url)
    {
        _gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_gameactivity, FacebookShareActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                for (String img : img_url)
                    list.add(img);

                intent.putExtra("img_url", list);
                intent.putExtra("mode", "Photos");
                _gameactivity.startActivity(intent);
            }
        });

    }

    public boolean getAccountGuestOrNot()
    {
        // Returns true only when LoginActivity._AccWay is 0; every other value counts as not a
        // guest.
        if(LoginActivity._AccWay == 0)
            return true;
        else
            return false;
    }

    public void sendPurchase(String name,String currnecy,float price)
    {
        // event type 6 is a purchase
        Tracker.sendEvent(
                new Tracker.Event(6)
                        .setName(name)
                        .setCurrency(currnecy)
                        .setPrice(price));

        try
        {
            // Locale.TAIWAN fixes the number format. G_amount is always 1, and %f gives six
            // decimals, so a price of 1.5 is sent as 1.500000. This overload sends G_Id and
            // G_detail as empty values.
            String content = String.format(Locale.TAIWAN, "G_unique=%s&G_GameId=%s&G_Game=%s&G_AcceptToken=%s&G_Device=1&G_Id=%s&G_name=%s&G_detail=%s&G_money_kind=%s&G_amount=%d&G_money=%f",
                    LoginActivity.getUniqueID(_gameactivity),LoginActivity.UserGameId,LoginActivity.G_Game,URLEncoder.encode(LoginActivity.G_AcceptToken, "utf-8"),
                    URLEncoder.encode("", "utf-8"), URLEncoder.encode(name, "utf-8"),URLEncoder.encode("", "utf-8"),URLEncoder.encode(currnecy, "utf-8"),1,price);
            // caseType 100 with a null handler means the request runs on its own thread and its
            // result is dropped.
            GFUtil.makeRequestToServer(null, LoginActivity.RevenueUrl, content, 100);
        }
        catch(Exception e){
            Log.e("G+", e.toString());
        }
    }


    public void sendPurchase(String name,String currnecy,float price,String google_receipt_data,String google_receipt_signature)
    {
        // event type 6 is a purchase
        Tracker.sendEvent(
                new Tracker.Event(6)
                        .setName(name)
                        .setCurrency(currnecy)
                        .setGooglePlayReceipt(google_receipt_data, google_receipt_signature)
                        .setPrice(price));

        try
        {
            // Uses the same form as the other overload, except that the receipt data goes in G_Id
            // and the receipt signature in G_detail, both URL-encoded.
            String content = String.format(Locale.TAIWAN, "G_unique=%s&G_GameId=%s&G_Game=%s&G_AcceptToken=%s&G_Device=1&G_Id=%s&G_name=%s&G_detail=%s&G_money_kind=%s&G_amount=%d&G_money=%f",
                    LoginActivity.getUniqueID(_gameactivity),LoginActivity.UserGameId,LoginActivity.G_Game,URLEncoder.encode(LoginActivity.G_AcceptToken, "utf-8"),
                    URLEncoder.encode(google_receipt_data, "utf-8"), URLEncoder.encode(name, "utf-8"),URLEncoder.encode(google_receipt_signature, "utf-8"),URLEncoder.encode(currnecy, "utf-8"),1,price);
            GFUtil.makeRequestToServer(null, LoginActivity.RevenueUrl, content, 100);
        }
        catch(Exception e){
            Log.e("G+", e.toString());
        }
    }

    public void sendEvent(String name,String[] key,String[] value)
    {
        // key and value are paired by index, so value must be at least as long as key; otherwise
        // this loop throws before the Tracker event is sent.
        Tracker.Event event = new Tracker.Event(name);
        for(int i = 0;i < key.length;i++)
            event.addCustom(key[i], value[i]);
        Tracker.sendEvent(event);
        try
        {
            // The prefix ends with an ampersand, and each pair then appends key and value fields.
            // Example: keys a, b with values 1, 2 append key=a&value=1&key=b&value=2, with no
            // ampersand after the last pair.
            String content = String.format("G_unique=%s&G_GameId=%s&G_Game=%s&G_AcceptToken=%s&G_Device=1&", LoginActivity.getUniqueID(_gameactivity),LoginActivity.UserGameId,LoginActivity.G_Game,URLEncoder.encode(LoginActivity.G_AcceptToken, "utf-8"));
            for(int i = 0;i < key.length;i++) {
                content += String.format("key=%s&value=%s", URLEncoder.encode(key[i], "utf-8"), URLEncoder.encode(value[i], "utf-8"));
                if(i != key.length - 1)
                    content +="&";
            }

            GFUtil.makeRequestToServer(null, LoginActivity.EventUrl, content, 100);
        }
        catch(Exception e){
            Log.e("G+", e.toString());
        }
    }


    /**
     * Runs the request on the calling thread, so it can block for the 3 s connect and 10 s read
     * timeouts. On the main thread the platform refuses network access, and the caught exception
     * yields an empty string. The result is the reply's Message when Code is 1; in every other
     * case it is an empty string.
     */
    public String getUserProfilepic(final String gf_uid_list)
    {
        URL url;

        HttpURLConnection conn;
        String profilepic = "";
        try {
            url = new URL(LoginActivity.profilepicUrl);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            // Seconds since the epoch. The same value goes into the hashed string and the ts
            // field, so the two match.
            long timestamp = (new Date().getTime())/1000;


            // The hashed input is the uid list, a plus sign, the game code, an x and the
            // timestamp. For example, uid u1, game g1 and timestamp 100 give u1+g1x100.
            String str = String.format(Locale.TAIWAN, "%s+%sx%d", gf_uid_list, LoginActivity.G_Game,timestamp);

            MessageDigest messageDigest2;
            messageDigest2 = MessageDigest.getInstance("md5");
            byte[] SrcBytes2 = str.getBytes("utf-8");
            byte[] resultBytes = messageDigest2.digest(SrcBytes2);
            StringBuilder bui = new StringBuilder();
            for(int i = 0; i < resultBytes.length; i++) {
                // %02X gives two upper-case hex digits per byte, with a negative byte such as -1
                // becoming FF, so the 16-byte digest yields 32 characters.
                bui.append(String.format("%02X", resultBytes[i]));
            }
            // the request hash is characters 3..12 of the upper-case MD5 hex
            String content = String.format(Locale.TAIWAN, "GameId=%s&Game_Code=%s&hash=%s&ts=%d",gf_uid_list, LoginActivity.G_Game,bui.toString().substring(3,13),timestamp);

            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes("utf-8"));

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // success
                // Read data sent from server
                JSONObject retTemp = new JSONObject(new String(GFUtil.readAll(conn.getInputStream()), "UTF-8"));

                conn.disconnect();
                // A reply without Code or Message throws here, and the catch leaves profilepic as
                // the empty string.
                int Code = retTemp.getInt("Code");
                profilepic = retTemp.getString("Message");
                if(Code != 1){
                    Log.e("G+", profilepic);
                    profilepic = "";
                }
            } else {
                // failure
                Log.e("G+", conn.getResponseMessage());
            }
        } catch (Exception e) {//網路錯誤
            Log.e("G+", e.toString());
        }

        return profilepic;
    }
}
