/*
 * Shows two licence texts fetched from a server and records that the user accepted them. onCreate
 * sends two requests, kind 1 and kind 2, each tagged with the same number and passed the handler.
 * MyHandler reads that tag as caseType to choose textview1 or textview2, renders the text as HTML
 * and enables button1. button1 accepts only when both check01 and check02 are ticked, then stores
 * the game code and current time in the licenseread table and finishes. The static
 * _licenceActivity is shared by the handler and the click listener, and a NotAllowed extra
 * replaces normal back navigation with result 33.
 */
package com.telvinex.gftc;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LicenceActivity extends Activity {

    /**
     * Set in onCreate; the handler and click listener reach button1 and the checkboxes through it,
     * so it always points at the most recently created instance.
     */
    private static Activity _licenceActivity = null;
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Cleared when the launching intent carries NotAllowed, which switches onBackPressed to its
     * result-33 branch.
     */
    private boolean bCanGoBack = true;

    /**
     * Holds the activity only weakly, so a pending message does not keep a finished activity
     * alive; if it has been collected, the null check drops the message.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<LicenceActivity> mActivity;

        private MyHandler(LicenceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LicenceActivity activity = mActivity.get();
            if (activity != null) {
                Bundle data = msg.getData();
                // caseType mirrors the tag passed with the request: 1 fills textview1 and 2 fills
                // textview2, while any other value leaves the id at 0.
                int caseType = data.getInt("caseType");
                data.getInt("Code");
                String Content = data.getString("Message");

                int texview = 0;
                switch (caseType) {
                    case 1:
                        texview = activity.getResources().getIdentifier("textview1", "id", activity.getPackageName());
                        break;
                    case 2:
                        texview = activity.getResources().getIdentifier("textview2", "id", activity.getPackageName());
                        break;
                }

                TextView view1 = (TextView) activity.findViewById(texview);
                view1.setTextColor(Color.parseColor("#000000"));

                view1.setLinksClickable(true);
                view1.setLinkTextColor(Color.parseColor("#e52f45"));
                // Content is parsed as HTML, so markup and links from the server are rendered,
                // with links shown in the colour set above.
                view1.setText(Html.fromHtml(Content));

                view1.setVerticalScrollBarEnabled(true);
                // Lets long licence text scroll inside the TextView; scrollTo(0, 0) then starts
                // the reader at the top.
                view1.setMovementMethod(new ScrollingMovementMethod());
                view1.scrollTo(0, 0);

                int button1 = activity.getResources().getIdentifier("button1", "id", activity.getPackageName());
                Button btn1 = (Button) LicenceActivity._licenceActivity.findViewById(button1);
                // Reverses the disable done in onCreate as soon as either text arrives.
                btn1.setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _licenceActivity = this;

        /*內容顯示*/
        int layout_licence = getResources().getIdentifier("layout_licence", "layout", getPackageName());
        setContentView(layout_licence);

        Bundle extras = getIntent().getExtras();
        extras.getString("kind");

        try {
            //管理辦法
            String G_Game = LoginActivity.G_Game;
            // For example, a game code ABC gives the body G_Game=ABC&kind=1, and tag 1 routes the
            // reply to textview1.
            String content = String.format("G_Game=%s&kind=%s",G_Game, 1);
            GFUtil.makeRequestToServer(mHandler, LoginActivity.licenceUrl, content, 1);
        }
        catch (Exception ex){
            // Each request has its own try, so a failure to send one is logged and the other
            // request and the button setup still run.
            Log.e("G+", ex.toString());
        }

        try {
            //使用者條款
            String G_Game = LoginActivity.G_Game;
            String content = String.format("G_Game=%s&kind=%s",G_Game, 2);
            GFUtil.makeRequestToServer(mHandler, LoginActivity.licenceUrl, content, 2);
        }
        catch (Exception ex){
            Log.e("G+", ex.toString());
        }

        int button1 = getResources().getIdentifier("button1", "id", getPackageName());
        Button btn1 = (Button)findViewById(button1);
        // Kept disabled until the handler has shown at least one licence text.
        btn1.setEnabled(false);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int check01 = getResources().getIdentifier("check01", "id", getPackageName());
                CheckBox btncheck01 = (CheckBox) _licenceActivity.findViewById(check01);
                int check02 = getResources().getIdentifier("check02", "id", getPackageName());
                CheckBox btncheck02 = (CheckBox) _licenceActivity.findViewById(check02);

                // The checks run in order, so when both boxes are unticked only the
                // management-rules prompt appears.
                if(!btncheck01.isChecked())
                {
                    Toast.makeText( _licenceActivity, "請閱讀完管理規則後,勾選同意", Toast.LENGTH_SHORT).show();
                }
                else if(!btncheck02.isChecked()) {
                    Toast.makeText( _licenceActivity, "請閱讀完使用者條款後,勾選同意", Toast.LENGTH_SHORT).show();
                }
                else {
                    SQLObj helper =new SQLObj(_licenceActivity);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("_G_Game", LoginActivity.G_Game);
                    // The pattern is all digits and separators; the locale affects only formatting
                    // symbols.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                    Date date = new Date();
                    cv.put("_Logtime", dateFormat.format(date));
                    // Each acceptance inserts a new row; existing rows are neither checked nor
                    // replaced.
                    db.insert("licenseread", "", cv);
                    db.close();
                    LicenceActivity.this.finish();
                }
            }
        });

        extras = getIntent().getExtras();
        // Only whether NotAllowed is present matters; its value is never used.
        String NotAllowed = extras.getString("NotAllowed");

        if(NotAllowed != null){
            bCanGoBack = false;
        }
        else {
            //自動勾選
            int check01 = getResources().getIdentifier("check01", "id", getPackageName());
            CheckBox btncheck01 = (CheckBox) _licenceActivity.findViewById(check01);
            btncheck01.setChecked(true);

            int check02 = getResources().getIdentifier("check02", "id", getPackageName());
            CheckBox btncheck02 = (CheckBox) _licenceActivity.findViewById(check02);
            btncheck02.setChecked(true);
        }
    }

    @Override
    public void onBackPressed(){
        if(bCanGoBack){
            super.onBackPressed();
        }
        else {
            // Returns result code 33 to the caller instead of the default back behaviour.
            setResult(33);
            finish();
        }
    }
}
