/*
 * A floating button is laid over a host Activity and can be dragged. The RelativeLayout holds one
 * Button whose size comes from the screen size, and the button's saved position is read from and
 * written to a SQLite table keyed by the current game ids. Button touches go through onTouch: a
 * short press that barely moves opens FloatWebActivity through lauchButton when a network is
 * connected, while a longer press drags the button and, on release, snaps it to the nearer side
 * edge and stores the position. Timers post numbered messages to a weakly referencing Handler, and
 * updates from ObservableObject restore, hide, log out or launch. The static bShowWebViewed and
 * orginalLefTop are shared by every instance and gate repeated launches.
 */
package com.telvinex.gftc;

import EvneLia.DataMessage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is a container for the button, the OnTouchListener of that button, and an Observer of
 * ObservableObject, all at once.
 */
public class FloatWindowActivity extends RelativeLayout implements View.OnTouchListener, Observer {
    /**
     * Used for logging and also as a filter: update only acts on DataMessage objects whose tag
     * contains this string.
     */
    private static String TAG = "FloatWindowActivity";

    /**
     * Last known left and top margins of the button. They are written on touch down, on drag
     * release and before tucking, and read back when the button is restored. The field is static,
     * so every instance shares one pair.
     */
    private static int[] orginalLefTop = { 0, 0 };

    /**
     * Set to true right before FloatWebActivity is started, and checked so a second start is
     * skipped while it stays true. It is public and static so code outside this view can read or
     * clear it.
     */
    public static boolean bShowWebViewed = false;

    /**
     * Holds the view only through a WeakReference, so a queued message does not keep a detached
     * view reachable. Messages that arrive after the view is collected are dropped by the null
     * check below.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FloatWindowActivity> mActivity;

        private MyHandler(FloatWindowActivity activity) {
            this.mActivity = new WeakReference<FloatWindowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatWindowActivity activity = mActivity.get();
            if(activity != null) {
                switch(msg.what) {
                    case 1:
                        // Case 1 is one animation tick. The target is the centered position: with
                        // widthPixels 1080 and buttonWidth 150 the target left is 540 - 75 = 465.
                        // When both coordinates equal the target exactly, the timer stops, the
                        // button hides, and FloatWebActivity is started once.
                        if((activity.leftX == activity.widthPixels/2 - activity.buttonWidth/2) &&
                                (activity.topY == activity.heightPixels/2 - activity.buttonHeight/2)) {
                            if(null != activity.tm) {
                                activity.tm.cancel();
                                activity.tm.purge();
                                activity.tm = null;
                            }
                            activity.mButton.setVisibility(INVISIBLE);
                            if(!bShowWebViewed) {
                                RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(
                                        activity.buttonWidth, activity.buttonHeight);
                                bparams.leftMargin = activity.leftX;
                                bparams.topMargin = activity.topY;
                                activity.mButton.setLayoutParams(bparams);
                                bShowWebViewed = true;
                                ((Activity)activity.mParentActivityContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(activity.mParentActivityContext,
                                                FloatWebActivity.class);
                                        ((Activity) activity.mParentActivityContext).startActivity(intent);
                                    }
                                });
                            }
                        }
                        else {
                            float percent;
                            int offsetX;
                            int offsetY;
                            // The step is scaled by the aspect ratio so both axes reach the center
                            // at about the same time. For 1920x1080, percent = 0.5625, offsetX =
                            // (int)(5 / 0.5625) = 8 and offsetY = 5.
                            if(activity.widthPixels >= activity.heightPixels) {
                                percent = (float) activity.heightPixels / (float) activity.widthPixels;
                                offsetX = (int) (activity.offsetMoveRange / percent);
                                offsetY = (int) activity.offsetMoveRange;
                            }
                            else {
                                percent = (float) activity.widthPixels / (float) activity.heightPixels;
                                offsetX = (int) activity.offsetMoveRange;
                                offsetY = (int) (activity.offsetMoveRange / percent);
                            }
                            // step the button towards the screen center
                            if((activity.topY >= activity.heightPixels / 2) &&
                                    activity.leftX >= activity.widthPixels / 2) {
                                // Each quadrant branch moves toward the center and then clamps to
                                // the target. This stops overshoot, which would keep the exact
                                // equality test above from ever matching.
                                activity.topY -= offsetY;
                                if(activity.topY < activity.heightPixels / 2 - activity.buttonHeight / 2) activity.topY = activity.heightPixels / 2 - activity.buttonHeight / 2;
                                activity.leftX -= offsetX;
                                if(activity.leftX < activity.widthPixels / 2 - activity.buttonWidth / 2) activity.leftX = activity.widthPixels / 2 - activity.buttonWidth / 2;
                            }
                            else if((activity.topY >= activity.heightPixels / 2) &&
                                    activity.leftX <= activity.widthPixels / 2) {
                                activity.topY -= offsetY;
                                if(activity.topY < activity.heightPixels / 2 - activity.buttonHeight / 2) activity.topY = activity.heightPixels / 2 - activity.buttonHeight / 2;
                                activity.leftX += offsetX;
                                if(activity.leftX > activity.widthPixels / 2 - activity.buttonWidth / 2) activity.leftX = activity.widthPixels / 2 - activity.buttonWidth / 2;
                            }
                            else if((activity.topY <= activity.heightPixels / 2) &&
                                    activity.leftX >= activity.widthPixels / 2){
                                activity.topY += offsetY;
                                if(activity.topY > activity.heightPixels / 2 - activity.buttonHeight / 2) activity.topY = activity.heightPixels / 2 - activity.buttonHeight / 2;
                                activity.leftX -= offsetX;
                                if(activity.leftX < activity.widthPixels / 2 - activity.buttonWidth / 2) activity.leftX = activity.widthPixels / 2 - activity.buttonWidth / 2;
                            }
                            else if((activity.topY <= activity.heightPixels / 2) &&
                                    activity.leftX <= activity.widthPixels / 2){
                                activity.topY += offsetY;
                                if(activity.topY > activity.heightPixels / 2 - activity.buttonHeight / 2) activity.topY = activity.heightPixels / 2 - activity.buttonHeight / 2;
                                activity.leftX += offsetX;
                                if(activity.leftX > activity.widthPixels / 2 - activity.buttonWidth / 2) activity.leftX = activity.widthPixels / 2 - activity.buttonWidth / 2;
                            }
                            // The new margins only take effect when the params are set again, so a
                            // fresh LayoutParams object is built on every tick.
                            RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(
                                    activity.buttonWidth, activity.buttonHeight);
                            bparams.leftMargin = activity.leftX;
                            bparams.topMargin = activity.topY;
                            activity.mButton.setLayoutParams(bparams);
                        }
                        break;
                    case 3:
                        // Case 3 measures how long the current press has lasted. At 150 ms or more
                        // it vibrates for 200 ms and stops the tm timer.
                        long pressDuration = System.currentTimeMillis() - activity.pressStartTime;
                        if(pressDuration >= MAX_CLICK_DURATION) {
                            Vibrator vibrator = (Vibrator)activity.mParentActivityContext.
                                    getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                            if(null != activity.tm) {
                                activity.tm.cancel();
                                activity.tm.purge();
                                activity.tm = null;
                            }
                        }
                        break;
                    case 4:
                        // Case 4 is polled by tm3. When the button is still selected and no web
                        // view is flagged, polling stops and the button is made visible, enabled
                        // and unselected again, back at orginalLefTop.
                        if(activity.mButton.isSelected() && !bShowWebViewed) {
                            if(null != activity.tm3) {
                                activity.tm3.cancel();
                                activity.tm3.purge();
                                activity.tm3 = null;
                            }
                            activity.mButton.setEnabled(false);
                            activity.mButton.setVisibility(VISIBLE);
                            activity.mButton.setEnabled(true);
                            activity.mButton.setSelected(false);
                            RelativeLayout.LayoutParams bparams2 = new RelativeLayout.LayoutParams(
                                    activity.buttonWidth, activity.buttonHeight);
                            bparams2.leftMargin = orginalLefTop[0];
                            bparams2.topMargin = orginalLefTop[1];
                            activity.mButton.setLayoutParams(bparams2);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the view, so the constructor must
     * run on a looper thread such as the UI thread.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Presses shorter than this many milliseconds count as taps. Drag moves are also ignored until
     * the press reaches this duration.
     */
    private static final int MAX_CLICK_DURATION = 150;
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    /**
     * Measured in dp, because distance() converts its pixel result by the display density.
     */
    private static final int MAX_CLICK_DISTANCE = 50;
    /**
     * tm drives handler case 1, tm2 posts code 2, and tm3 drives handler case 4. Each timer is set
     * to null after it is cancelled.
     */
    private Timer tm;
    private Timer tm2;
    private Timer tm3;

    private static final Runnable sRunnable =
            new Runnable() {
                @Override public void run() {}
            };

    private PhoneCustomStateListener psListener=null;
    private TelephonyManager telephonyManager=null;

    /**
     * Must be an Activity, because it is cast to Activity to run on the UI thread, start
     * activities and forward touches.
     */
    private Context mParentActivityContext;

    /**
     * The button size is cached here and refreshed on touch down and on focus change. getWidth and
     * getHeight return 0 before the first layout.
     */
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private float x1,x2;
    /**
     * leftX and topY have two uses. During a drag they hold the finger's offset inside the button;
     * during the center animation they hold the button's current position.
     */
    private int leftX = 0;
    private int topY = 0;
    private int widthPixels = 0;
    private int heightPixels = 0;
    private Button mButton;
    /**
     * Holds the resource id looked up by name in the constructor and given to the button.
     */
    private int btnfloat = 0;
    /**
     * When the button is tucked at an edge, this percentage of its width stays visible on screen.
     */
    private int outSideButtonWidthPercent = 40;
    /**
     * The per-tick step in pixels along the shorter screen axis. The longer axis step is scaled up
     * from it.
     */
    private int offsetMoveRange = 5;
    /**
     * Returns {left, top} for the current game ids. With no matching row the default is {0, 10}. A
     * new database handle is opened and closed on each call.
     */
    private int[] getBtnPosition() {
        //sqlite
        SQLObj dummy = new SQLObj(mParentActivityContext);
        SQLiteDatabase db=dummy.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select _left,_top from floatbtn where _GameId=? AND _G_Game=?",
                new String[]{LoginActivity.UserGameId,LoginActivity.G_Game});

        int rows_num = cursor.getCount();//取得資料表列數
        int leftX = 0;
        int topY = 10;
        if(rows_num <= 0) {
            cursor.close();
            db.close();
            Log.d(TAG, String.format("getBtnPosition ==> leftX:%d,topY:%d,rows:%d",
                    leftX, topY, rows_num));
            return new int[]{
                    leftX,
                    topY
            };
        }
        cursor.moveToFirst();
        // Every matching row overwrites the values, so the last row the cursor returns wins.
        for(int i = 0; i < rows_num; i = i + 1) {
            leftX = cursor.getInt(0);
            topY = cursor.getInt(1);
            cursor.moveToNext();
        }
        Log.d(TAG, String.format("getBtnPosition ==> leftX:%d,topY:%d,rows:%d",
                leftX, topY, rows_num));
        cursor.close();
        db.close();
        return new int[]{
                leftX,
                topY
        };
    }

    /**
     * Works as an upsert keyed by _GameId and _G_Game: it inserts a row when none matches,
     * otherwise it updates the position and _Logtime of every matching row.
     */
    private void updateBtnPosition(int left, int top, int width, int height) {
        //sqlite
        SQLObj dummy = new SQLObj(mParentActivityContext);
        SQLiteDatabase db=dummy.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select * from floatbtn where _GameId=? AND _G_Game=?",
                new String[]{LoginActivity.UserGameId,LoginActivity.G_Game});
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Date date = new Date();
        ContentValues cv = new ContentValues();
        int rows_num = cursor.getCount();//取得資料表列數
        Log.d(TAG, String.format("updateBtnPosition ==> leftX:%d,topY:%d,rows:%d",
                left, top, rows_num));
        // Only the insert path writes the key columns, because the update path selects rows by
        // them instead.
        if(rows_num <= 0) {
            cursor.close();
            cv.put("_left", left);
            cv.put("_top", top);
            cv.put("_GameId", LoginActivity.UserGameId);
            cv.put("_G_Game",LoginActivity.G_Game);
            cv.put("_Logtime",df.format(date));
            db.insert("floatbtn","",cv);
            db.close();
            return;
        }
        cursor.close();
        cv.put("_left", left);
        cv.put("_top", top);
        cv.put("_Logtime",df.format(date));
        db.update("floatbtn", cv, "_GameId=? AND _G_Game=?",
                new String[]{LoginActivity.UserGameId,LoginActivity.G_Game});
        db.close();
    }

    /**
     * The steps run in order: flag the popup as open, start listening for signal strength, attach
     * the container touch handler, build the button, measure the screen, size and place the
     * button, then register as an observer. The context must be an Activity.
     */
    public FloatWindowActivity(final Context context) {
        super(context);

        mParentActivityContext = context;
        LoginActivity.bOpenupPopWindowed = true;
        psListener = new PhoneCustomStateListener();
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(psListener, PhoneCustomStateListener.LISTEN_SIGNAL_STRENGTHS);
        // This listener handles touches on the container outside the button. A release within
        // MIN_DISTANCE (30 px) horizontally of the press counts as a tap, and it tucks a button
        // docked at either edge partly off screen. Every event is then passed on to the host
        // Activity and consumed.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float deltaX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        Log.e("SDK_Touch", "normal  mode!!");
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        deltaX = x2-x1;
                        int distance = MIN_DISTANCE; // 最小距离
                        if (Math.abs(deltaX) <= distance) {
                            if (view.getId() != btnfloat && mButton.isEnabled()) {
                                {
                                    {
                                        buttonWidth = mButton.getWidth();
                                        buttonHeight = mButton.getHeight();
                                        // Tucking is skipped while the web view is flagged. The
                                        // position before tucking is saved in orginalLefTop so the
                                        // button can be restored there later.
                                        if(!bShowWebViewed) {
                                            orginalLefTop[0] = mButton.getLeft();
                                            orginalLefTop[1] = mButton.getTop();
                                            // tuck the docked button partly off screen
                                            if (mButton.getLeft() == 0) {
                                                // For the left edge with buttonWidth 150 and 40
                                                // percent visible: scrollLeft = -(150 * 60 / 100) =
                                                // -90, leaving 60 px on screen.
                                                int scrollLeft = (int) (0 - ((float) buttonWidth * (float) (100 - outSideButtonWidthPercent)) / (float) 100);
                                                RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                                                bparams.leftMargin = scrollLeft;
                                                bparams.rightMargin = buttonWidth + scrollLeft;
                                                bparams.topMargin = mButton.getTop();
                                                mButton.setLayoutParams(bparams);
                                                mButton.setEnabled(true);
                                            }
                                            else {
                                                // The right dock only matches when left equals
                                                // exactly widthPixels - buttonWidth, which is where
                                                // drag release snapping puts it.
                                                if (mButton.getLeft() == widthPixels - buttonWidth) {
                                                    // For the right edge with widthPixels 1080 and
                                                    // buttonWidth 150: 1080 - 150 * 40 / 100 = 1020, so
                                                    // 60 px stay visible.
                                                    int scrollLeft = (int) (widthPixels - ((float) buttonWidth * (float) outSideButtonWidthPercent / (float) 100));
                                                    RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                                                    bparams.leftMargin = scrollLeft;
                                                    bparams.rightMargin = buttonWidth + scrollLeft;
                                                    bparams.topMargin = mButton.getTop();
                                                    mButton.setLayoutParams(bparams);
                                                    mButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                ((Activity)mParentActivityContext).onTouchEvent(event);
                return true;
            }
        });

        mButton = new Button(context);

        // getIdentifier resolves the id by name at runtime and returns 0 if no such resource
        // exists.
        btnfloat = getResources().getIdentifier("btnfloat","id",
                context.getPackageName());//init view
        mButton.setId(btnfloat);


        WindowManager w = (WindowManager)mParentActivityContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        //defines a structure for holding various DisplayMetrics for a particular display
        DisplayMetrics metrics = new DisplayMetrics();
        //getMetrics function fills DisplayMetrics with metrics from default display
        d.getMetrics(metrics);
        // These metrics are a fallback. On API 17 and above the real size is read through
        // reflection, which includes system bars; any failure there keeps the getMetrics values.
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(d, new Object[]{realSize});
            widthPixels = realSize.x;
            heightPixels = realSize.y;
            } catch (final Exception ignored) {}
        }

        Activity activity = (Activity)context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        int buttonWidth3;
        int buttonHeight3;
        {
            // The button width is 14% of the shorter screen side and the height is width / 1.12.
            // For 1920x1080, width = (int)(10.8 * 14) = 151 and height = (int)(151 / 1.12) = 134.
            int hpercent = 14;
            int wpercent = 14;
            if(widthPixels > heightPixels) {
                buttonWidth3 = (int) ((heightPixels/100.0f) * hpercent);
                buttonHeight3 = (int) ( buttonWidth3 / 1.12f);
            }
            else {
                buttonWidth3 = (int) ((widthPixels/100.0f) * wpercent);
                buttonHeight3 = (int) ( buttonWidth3 / 1.12f);
            }
        }
        RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(buttonWidth3, buttonHeight3);
        // The stored position is applied as margins without range checks. On a first run it is the
        // {0, 10} default.
        int[] orgpos = getBtnPosition();//init position
        Log.d(TAG, String.format("FloatWindowActivity.init ==> leftX:%d,topY:%d",
                orgpos[0], orgpos[1]));
        bparams.leftMargin = orgpos[0];
        bparams.topMargin = orgpos[1];
        mButton.setLayoutParams(bparams);//init size

        // The drawable is found by name: normal is the idle background, and onTouch swaps in touch
        // while the button is pressed.
        int initresid = getResources().getIdentifier("normal","drawable",
                context.getPackageName());
        mButton.setBackgroundResource(initresid);
        // Button touches go to onTouch below, while the anonymous listener above only sees touches
        // on the container.
        mButton.setOnTouchListener(this);
        addView(mButton);
        // The matching removal is in onDetachedFromWindow.
        ObservableObject.getInstance().addObserver(this);
    }

    private static final int MIN_DISTANCE=30;
    /**
     * Handles codes carried in a DataMessage whose tag contains TAG. Codes 1 and 2 restore the
     * button (code 2 then hides it), but only while it is selected and no web view is flagged.
     * Code 3 logs out through Launcher, and code 99 launches as a tap would.
     */
    @Override
    public void update(Observable observable, Object o) {
        DataMessage tempdata = (DataMessage) o;
        if(tempdata.getTag().contains(TAG)) {
            int res = (int)tempdata.getData();
            if(res == 1 &&
                    mButton.isSelected() && !bShowWebViewed) {
                // java.util.Observable notifies on the caller's thread, so view changes are posted
                // to the button to run on the UI thread.
                mButton.post(new Runnable() {
                    public void run() {
                        mButton.setVisibility(VISIBLE);
                        mButton.setEnabled(true);
                        mButton.setSelected(false);
                        RelativeLayout.LayoutParams bparams2 = new RelativeLayout.LayoutParams(
                                buttonWidth, buttonHeight);
                        bparams2.leftMargin = orginalLefTop[0];
                        bparams2.rightMargin = orginalLefTop[0] + buttonWidth;
                        bparams2.topMargin = orginalLefTop[1];
                        mButton.setLayoutParams(bparams2);
                    }
                });
            }
            if(res == 2 &&
                    mButton.isSelected() && !bShowWebViewed) {
                mButton.post(new Runnable() {
                    public void run() {
                        mButton.setVisibility(VISIBLE);
                        mButton.setEnabled(true);
                        mButton.setSelected(false);
                        RelativeLayout.LayoutParams bparams2 = new RelativeLayout.LayoutParams(
                                buttonWidth, buttonHeight);
                        bparams2.leftMargin = orginalLefTop[0];
                        bparams2.rightMargin = orginalLefTop[0] + buttonWidth;
                        bparams2.topMargin = orginalLefTop[1];
                        mButton.setLayoutParams(bparams2);
                        // Position, enabled state and selection are reset before hiding, so the
                        // button is in its normal state the next time it is shown.
                        mButton.setVisibility(INVISIBLE);
                    }
                });
            }
            if(res == 3) {
                new Launcher((Activity) mParentActivityContext, Launcher._callback).LogoutAccount();
            }
            if(res == 99) {
                Log.e("GF++","res====>99");
                lauchButton();
            }
        }
    }

    /**
     * Unregistering stops update calls once the view has left its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        ObservableObject.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * Starts a timer that posts code 4 every millisecond after a 1 ms delay. Handler case 4
     * cancels it once the button is still selected and no web view is flagged.
     */
    private void watchWebViewClosed() {
        tm3 = new Timer();
        tm3.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        }, 1, 1);
        Log.e(TAG, "onActivityResult");
    }

    /**
     * Refreshes the cached size when focus changes, by which time the button has usually been laid
     * out and has a nonzero size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        buttonWidth = mButton.getWidth();
        buttonHeight = mButton.getHeight();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Returns the straight-line distance in dp. For example, dx 30 and dy 40 give 50 px, which at
     * density 2.0 is 25 dp and stays under MAX_CLICK_DISTANCE.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float dpdistanceInPixels = (float)Math.sqrt(dx * dx + dy * dy);
        return pxToDp(dpdistanceInPixels);
    }

    private float pxToDp(float px) {
        return px / this.getResources().getDisplayMetrics().density;
    }

    /**
     * Clamps a top so the whole button stays on screen, checking the bottom first. With
     * heightPixels 1920 and a 134 px button, Ytop 1850 leaves only 70 px, so it becomes 1786; a
     * negative Ytop becomes 0.
     */
    private int CountYRange(int Ytop) {
        if(heightPixels - Ytop < mButton.getHeight()) {
            return heightPixels - mButton.getHeight();
        }
        if(Ytop < 0) {
            return 0;
        }
        return Ytop;
    }

    /**
     * Same clamping on the horizontal axis, using widthPixels and the button's width.
     */
    private int CountXRange(int Xleft) {
        if(widthPixels - Xleft < mButton.getWidth()) {
            return widthPixels - mButton.getWidth();
        }
        if(Xleft < 0) {
            return 0;
        }
        return Xleft;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int x= (int) event.getRawX();
        int y= (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int touchresid = getResources().getIdentifier("touch","drawable",
                        mParentActivityContext.getPackageName());
                mButton.setBackgroundResource(touchresid);
                pressStartTime = System.currentTimeMillis();
                leftX = x - v.getLeft();
                topY = y - v.getTop();
                orginalLefTop[0] = v.getLeft();
                orginalLefTop[1] = v.getTop();
                buttonWidth = v.getWidth();
                buttonHeight = v.getHeight();
                pressedX = event.getX();
                pressedY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                // Moves apply only to an unselected button after 150 ms of pressing, so quick taps
                // never shift it. layout() moves the view without touching its params; the params
                // are written on release.
                if(!mButton.isSelected() && pressDuration >= MAX_CLICK_DURATION) {
                    int realY = CountYRange(y - topY);
                    int realX = CountXRange(x - leftX);
                    v.layout(realX, realY, realX + v.getWidth(), realY + v.getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
                int normalresid = getResources().getIdentifier("normal","drawable",
                        mParentActivityContext.getPackageName());
                mButton.setBackgroundResource(normalresid);
                pressDuration = System.currentTimeMillis() - pressStartTime;
                Log.d(TAG, String.format("pressDuration:%d,distance:%f,left:%d",
                        pressDuration,
                        distance(pressedX, pressedY, event.getX(), event.getY()),
                        v.getLeft()));
                // A tap is under 150 ms and under 50 dp of travel. It launches only with a
                // connected active network, showing a toast first if signalStrenth is below 3;
                // with no network it shows a toast and does not launch.
                if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                    ConnectivityManager conMgr = (ConnectivityManager)mParentActivityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    if(activeNetwork != null && activeNetwork.isConnected()) {
                        if(LoginActivity.signalStrenth < 3) {
                            Toast.makeText(mParentActivityContext, "您目前網路連線速度緩慢,可能影響功能", Toast.LENGTH_SHORT).show();
                        }
                        lauchButton();
                    }
                    else {
                        Toast.makeText(mParentActivityContext, "您目前沒有網路狀態,無法使用功能", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Any other release of an unselected button ends a drag. It snaps to the right
                    // edge when left is at least half the width, otherwise to the left edge: with
                    // width 1080 and a 151 px button, left 600 becomes 929.
                    if(!mButton.isSelected()) {
                        //dragging: snap to the nearest side and save the position
                        RelativeLayout.LayoutParams laytemp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        int x2 = v.getLeft();
                        if (x2 >= widthPixels / 2) {
                            v.layout(widthPixels-v.getWidth(), v.getTop(), widthPixels, v.getBottom());
                            laytemp.leftMargin = widthPixels-v.getWidth();
                            laytemp.rightMargin = widthPixels;
                            laytemp.topMargin = v.getTop();
                        } else {
                            if (x2 < widthPixels / 2) {
                                v.layout(0, v.getTop(), v.getWidth(), v.getBottom());
                                laytemp.leftMargin = 0;
                                laytemp.rightMargin = v.getWidth();
                                laytemp.topMargin = v.getTop();
                            }
                        }
                        // Writing the LayoutParams keeps the snapped spot through the next layout
                        // pass, which would otherwise undo the layout() call. The spot is also
                        // saved to the database.
                        orginalLefTop[0] = v.getLeft();
                        orginalLefTop[1] = v.getTop();
                        v.setLayoutParams(laytemp);
                        Log.d(TAG, String.format("MotionEvent.ACTION_UP ==> leftX:%d,topY:%d",
                                orginalLefTop[0], orginalLefTop[1]));
                        updateBtnPosition(orginalLefTop[0], orginalLefTop[1], mButton.getWidth(), mButton.getHeight());
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the Button's own touch handling still
        // runs.
        return false;
    }

    /**
     * The selected state works as a lock: the method acts only on an unselected button, then
     * selects and disables it. If no web view is flagged, it flags one, starts FloatWebActivity
     * with the button's position and size as extras, and hides the button.
     */
    public void lauchButton() {
        Log.e(TAG, "lauchButton-------------");
        if(!mButton.isSelected()) {
            mButton.setSelected(true);
            mButton.setEnabled(false);
            leftX = orginalLefTop[0];
            topY = orginalLefTop[1];
            if (!bShowWebViewed) {
                bShowWebViewed = true;
                ((Activity) mParentActivityContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(mParentActivityContext,
                                FloatWebActivity.class);
                        intent.putExtra("_x", orginalLefTop[0]);
                        intent.putExtra("_y", orginalLefTop[1]);
                        intent.putExtra("_btnw", mButton.getWidth());
                        intent.putExtra("_btnh", mButton.getHeight());
                        ((Activity) mParentActivityContext).startActivity(intent);
                        mButton.setVisibility(INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Posts code 1 every millisecond from the Timer thread after a 1 ms delay. The handler runs
     * each tick on its own looper thread and cancels tm when the button reaches the center.
     */
    private void animateIn() {
        tm = new Timer();
        tm.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }, 1, 1);
    }

    /**
     * Posts code 2 to mHandler every millisecond after a 1 ms delay, through tm2.
     */
    private void animateOut() {
        tm2 = new Timer();
        tm2.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }, 1, 1);
    }
}
