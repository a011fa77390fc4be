package com.telvinex.gftc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

// 快速登入(遊客)的帳號綁定帳號與密碼
public class BindingActivity extends Activity {
    private final MyHandler mHandler = new MyHandler(this);
    private ProgressDialog mConnectionProgressDialog;
    private String account = null;

    private static class MyHandler extends Handler {
        private final WeakReference<BindingActivity> mActivity;

        private MyHandler(BindingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindingActivity activity = mActivity.get();
            if (activity != null) {
                activity.onBindingResult(msg.getData());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginActivity.setOrientation(this, getIntent().getExtras().getInt("orientation"));
        if (LoginActivity.UserGameId == null || LoginActivity.UserGameId.length() <= 0) {
            Toast.makeText(getApplicationContext(), "尚未登入無法綁定帳號", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (LoginActivity._AccWay != 0) {
            Toast.makeText(getApplicationContext(), "您的帳號已綁定", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int layout_binding = getResources().getIdentifier("layout_binding", "layout", getPackageName());
        setContentView(layout_binding);
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setCancelable(false);

        int editText_Account = getResources().getIdentifier("editText_Account", "id", getPackageName());
        final EditText edAccount = (EditText) findViewById(editText_Account);
        int editText_Password = getResources().getIdentifier("editText_Password", "id", getPackageName());
        final EditText edPassword = (EditText) findViewById(editText_Password);

        int button_binding = getResources().getIdentifier("button_binding", "id", getPackageName());
        ((Button) findViewById(button_binding)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (edAccount.getText().length() <= 0 || edPassword.getText().length() <= 0) {
                    Toast.makeText(v.getContext(), "請輸入帳號與密碼", Toast.LENGTH_SHORT).show();
                    return;
                }
                account = edAccount.getText().toString();
                try {
                    String content = String.format("G_Game=%s&G_GameId=%s&G_AcceptToken=%s&G_ACC=%s&G_PWD=%s",
                            LoginActivity.G_Game, URLEncoder.encode(LoginActivity.UserGameId, "utf-8"),
                            URLEncoder.encode(LoginActivity.G_AcceptToken, "utf-8"), URLEncoder.encode(account, "utf-8"),
                            URLEncoder.encode(edPassword.getText().toString(), "utf-8"));
                    mConnectionProgressDialog.show();
                    GFUtil.makeRequestToServer(mHandler, LoginActivity.bindingUrl, content, 1);
                } catch (Exception e) {
                    Log.e("G+", e.toString());
                }
            }
        });

        int button_cancel = getResources().getIdentifier("button_cancel", "id", getPackageName());
        ((Button) findViewById(button_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onBindingResult(Bundle data) {
        mConnectionProgressDialog.dismiss();
        if (data.getInt("kind") != 1) {
            String message = data.getString("Message");
            Toast.makeText(this, message != null ? message : "綁定失敗", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginActivity._AccWay = 1;
        // 保留的登入改為帳號登入
        SQLiteDatabase db = new SQLObj(this).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("G_ACC", account);
        cv.put("G_AccWay", 1);
        db.update("game_login", cv, "G_Game=? AND G_GameId=?", new String[]{LoginActivity.G_Game, LoginActivity.UserGameId});
        db.close();
        Toast.makeText(this, "帳號綁定成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
