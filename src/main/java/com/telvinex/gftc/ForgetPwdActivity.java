/*
 * Lets a user ask for a password-reset mail. The screen takes an email address, POSTs it with game
 * fields from LoginActivity to LoginActivity.forgetpwdUrl on a background thread, and shows the
 * JSON reply through a Handler on the main thread. A banner page from
 * LoginActivity.forgetpwdBannerUrl loads in a WebView on the same screen. Every outcome, including
 * a network error, ends with a toast and the activity closing.
 */
package com.telvinex.gftc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {
    private  Activity _forgetpwdActivity=null;
    /**
     * Static, so the last submitted address stays readable from other classes after this screen
     * closes.
     */
    public static String email = null;
    /**
     * Not cancelable, so it blocks the screen until the request ends.
     */
    private ProgressDialog mConnectionProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name at run time; getIdentifier returns 0 if it is missing.
        int layout_forget_pwd = getResources().getIdentifier("layout_forget_pwd", "layout", getPackageName());
        setContentView(layout_forget_pwd);
        _forgetpwdActivity=this;

        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setCancelable(false);
        init();

        int mAnnounceMent_Id = getResources().getIdentifier("webView1", "id", getPackageName());
        final WebView mWebView = (WebView) findViewById(mAnnounceMent_Id);
        mWebView.setVisibility(View.GONE);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(false);
        // onCreate already runs on the UI thread, so runOnUiThread executes this runnable at once
        // rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(LoginActivity.forgetpwdBannerUrl);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.getSettings().setJavaScriptEnabled(true);
            }
        });
    }

    private void init(){
        int editText_Email = getResources().getIdentifier("editText_Email", "id", getPackageName());
        final EditText edEmail = (EditText)_forgetpwdActivity.findViewById(editText_Email);
        edEmail.setFocusableInTouchMode(true);

        int button_onregist = getResources().getIdentifier("button_onregist", "id", getPackageName());
        Button btnonregist = (Button)_forgetpwdActivity.findViewById(button_onregist);
        btnonregist.setFocusable(true);
        btnonregist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace or malformed addresses are sent as
                // typed.
                if (edEmail.getText().length() <= 0) {
                    Toast.makeText(v.getContext(), "請輸入信箱", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // Stored in the static field that the worker thread reads to build the request
                    // body.
                    email = edEmail.getText().toString();
                    mConnectionProgressDialog.show();
                    new Thread(new Runnable() {
                        public void run() {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(LoginActivity.forgetpwdUrl);
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("POST");
                                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                conn.setDoInput(true);
                                conn.setDoOutput(true);
                                // Connection attempts give up after 3 seconds and fall into the
                                // catch with code -101.
                                conn.setConnectTimeout(3000);
                                conn.connect();
                                // Form body: the email is URL-encoded, and the game code and name
                                // are inserted as they are.
                                String content = String.format("G_Mail=%s&G_Game=%s&G_GameNam=%s", URLEncoder.encode(email, "utf-8"), LoginActivity.G_Game, LoginActivity.G_Game_name);
                                conn.getOutputStream().write(content.getBytes("utf-8"));
                                // Result codes: the server's Code and Message on HTTP 200 with a
                                // Code field, -99 when Code is absent, -100 for a non-200 status,
                                // and -101 for any exception, including a reply with Code but no
                                // Message.
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    String jsoncontent = new String(GFUtil.readAll(conn.getInputStream()), "UTF-8");
                                    JSONObject jsonRes = new JSONObject(jsoncontent);
                                    if (jsonRes.has("Code")) {
                                        mConnectionProgressDialog.dismiss();
                                        data.putInt("Code", jsonRes.getInt("Code"));
                                        data.putString("Message", jsonRes.getString("Message"));
                                        msg.setData(data);
                                    } else {
                                        mConnectionProgressDialog.dismiss();
                                        data.putInt("Code", -99);
                                        data.putString("Message", "no Code data");
                                        msg.setData(data);
                                    }
                                }else {
                                    mConnectionProgressDialog.dismiss();
                                    data.putInt("Code", -100);
                                    data.putString("Message", "response not 200");
                                    msg.setData(data);
                                }
                                // Reached only when no exception was thrown.
                                conn.disconnect();
                            } catch (Exception e) {
                                Log.e("G+", e.toString());
                                mConnectionProgressDialog.dismiss();
                                mConnectionProgressDialog.dismiss();
                                data.putInt("Code", -101);
                                data.putString("Message", e.toString());
                                msg.setData(data);
                            }
                            // The handler was created on the main thread, so handleMessage runs
                            // there and can show a toast.
                            handler.sendMessage(msg);
                            finish();
                        }
                    }).start();
                }
            }
        });

        int button_oncancel = getResources().getIdentifier("button_oncancel", "id", getPackageName());
        Button btnoncancel = (Button)_forgetpwdActivity.findViewById(button_oncancel);
        btnoncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    // Shows the server result and closes the screen
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads back the Code and Message that the worker thread put in the bundle.
            int Code = msg.getData().getInt("Code");
            String message = msg.getData().getString("Message");
            // Code 1 shows a fixed success text. Any other code shows its message, for example
            // "response not 200" for -100.
            if (Code != 1) {
                Toast.makeText(ForgetPwdActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_forgetpwdActivity.getApplicationContext(),
                        "密碼認領信件會再稍後寄往您的信箱,請記得收信!", Toast.LENGTH_SHORT).show();
            }
            // 閉上視窗
            finish();
        }
    };
}
