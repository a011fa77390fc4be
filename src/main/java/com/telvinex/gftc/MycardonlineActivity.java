/*
 * Shows a swipeable carousel of card items fetched from a billing server for the channel named in
 * the launching intent. onCreate sends the request through GFUtil, and the static MyHandler
 * receives the reply. The handler reads the JSON left in GFUtil.retTemp, fills imageList with each
 * item's name and picture URL, and starts one MyTask per item. Each MyTask downloads its bitmap
 * off the main thread through getBitmapFromURL. The callback that finds every item done builds the
 * InfiniteViewPager adapter and the row of page dots. Results coming back for RC_INNER_REQUEST are
 * passed on to this activity's caller.
 */
package com.telvinex.gftc;

import EvneLia.Mycarditemskind;
import EvneLia.ReturnObj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvinex.gftc.ui.InfiniteViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MycardonlineActivity extends Activity {

    private static String TAG = "MycardonlineActivity";
    private InfiniteViewPager viewPager = null;
    private LinearLayout sliderDotspanel = null;
    /**
     * One dot per entry of imageList, in the same order; dot i is lit while the pager shows item
     * i.
     */
    private ImageView[] dots = null;
    /**
     * Filled by the handler before any download callback runs, so each MyTask can match its result
     * by URL and count finished items.
     */
    private List<Mycarditemskind> imageList = null;
    public boolean _runningActive = false;
    /**
     * onActivityResult handles only results that carry this request code.
     */
    public final int RC_INNER_REQUEST = 1;
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a queued reply does not keep a closed activity
     * alive; if the activity is gone the message is dropped.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<MycardonlineActivity> mActivity;

        private MyHandler(MycardonlineActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MycardonlineActivity activity = mActivity.get();
            if (activity != null) {
                Bundle data = msg.getData();
                // Both values must be 1 for the success path; any other value shows a toast and
                // closes the screen, and the number in the toast tells which check failed.
                int kind = data.getInt("kind");
                int caseType = data.getInt("caseType");

                if (kind == 1) {
                    if (caseType == 1) {
                        try {
                            // The reply is read from the shared GFUtil.retTemp rather than from
                            // the message, so it must hold this request's JSON when the message
                            // arrives.
                            if (GFUtil.retTemp.has("result")) {
                                int retCodeInt = GFUtil.retTemp.getJSONObject("result").getInt("Code");
                                // Only code 1 loads items; any other code shows the server's
                                // Message but leaves the screen open.
                                if (retCodeInt == 1) {
                                    Log.d(TAG, "Billing open:" + GFUtil.retTemp.getJSONObject("result").getString("Message"));

                                    // getIdentifier returns 0 when no resource has the given name,
                                    // so these names must match the layout files.
                                    int progressBar = activity.getResources().getIdentifier("progressBar", "id", activity.getPackageName());
                                    activity.findViewById(progressBar).setVisibility(View.GONE);

                                    JSONArray jsonArrayData = GFUtil.retTemp.getJSONArray("data");

                                    // A fresh list for each reply; an empty data array leaves it
                                    // empty, so no task starts and the carousel is never built.
                                    activity.imageList = new ArrayList<>();

                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        String name = jsonArrayData.getJSONObject(i).getString("G_Name");
                                        String picurl = jsonArrayData.getJSONObject(i).getString("G_PicUrl");
                                        Mycarditemskind temp = new Mycarditemskind();
                                        temp.setName(name);
                                        temp.setPicUrl(picurl);
                                        activity.imageList.add(temp);

                                        // onPostExecute runs on the main thread only after this
                                        // loop returns, so every callback sees the complete list.
                                        new MyTask(activity).execute(picurl);
                                    }
                                } else {
                                    Toast.makeText(activity.getApplicationContext(), GFUtil.retTemp.getJSONObject("result").getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, "很抱歉,沒有品項(1)", Toast.LENGTH_LONG).show();
                                activity.finish();
                            }
                        } catch (Exception ex) {
                            Log.e("G+", ex.toString());
                            Toast.makeText(activity, "很抱歉,沒有品項(2)", Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity, "很抱歉,沒有品項(3)", Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, "很抱歉,沒有品項(4)", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _runningActive = true;

        /*內容顯示*/
        int layout_mycardonline = getResources().getIdentifier("layout_mycardonline", "layout", getPackageName());
        setContentView(layout_mycardonline);

        int backbtn = getResources().getIdentifier("backbtn", "id", getPackageName());
        Button btnback = (Button) findViewById(backbtn);
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MycardonlineActivity.this.finish();
            }
        });

        // The extras must be present and carry G_channel; the same extra is read again when the
        // adapter is built.
        String G_channel = getIntent().getExtras().getString("G_channel");
        // The values are inserted into the body exactly as they are.
        String cotent = String.format("G_Game=%s&G_channel=%s", LoginActivity.G_Game, G_channel);

        // The reply is delivered to mHandler, whose success path expects kind 1 and caseType 1 in
        // the message data.
        GFUtil.makeRequestToServer(mHandler, LoginActivity.billingKindUrl, cotent, 1);

    }

    /**
     * Each execute call downloads one picture; back on the main thread, the callback records it in
     * imageList, and the callback that finds every item done builds the carousel.
     */
    private static class MyTask extends AsyncTask<String, Void, ReturnObj> {

        private WeakReference<MycardonlineActivity> activityReference;

        MyTask(MycardonlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected ReturnObj doInBackground(String... params) {
            // do some long running operation...
            String url =  params[0];
            // The URL travels back inside ReturnObj so onPostExecute can find the matching item.
            return getBitmapFromURL(url);
        }

        @Override
        protected void onPostExecute(ReturnObj result) {
            // get a reference to the activity if it is still there
            MycardonlineActivity activity = activityReference.get();
            if (activity == null) return;

            // getBitmapFromURL always returns an object, so this path is taken even when the
            // download failed and no image was set; such an item is still marked done.
            if (result != null) {
                int totalcompleted = 0;
                for (int i = 0; i < activity.imageList.size(); i++) {

                    // Every item whose URL equals the result's is updated, so items sharing a URL
                    // are all filled by the first download to finish.
                    if (activity.imageList.get(i).getPicUrl().equals(result._url)) {
                        activity.imageList.get(i).setImg(result.getImg());
                        activity.imageList.get(i).setDone();
                    }
                    if (activity.imageList.get(i).getDone()) {
                        totalcompleted = totalcompleted + 1;
                    }
                }

                // Example: with three items, successive callbacks count 1, 2, then 3 done, and
                // only the third builds the pager and the dots.
                if (totalcompleted == activity.imageList.size()) {

                    int dotcount = activity.imageList.size();
                    int SliderDots = activity.getResources().getIdentifier("SliderDots", "id", activity.getPackageName());
                    activity.sliderDotspanel = (LinearLayout) activity.findViewById(SliderDots);

                    int infinite_viewpager = activity.getResources().getIdentifier("infinite_viewpager", "id", activity.getPackageName());
                    activity.viewPager = (InfiniteViewPager) activity.findViewById(infinite_viewpager);

                    String G_channel = activity.getIntent().getExtras().getString("G_channel");
                    String kind = activity.getIntent().getExtras().getString("kind");

                    InfiniteViewPagerAdapter adapter = new InfiniteViewPagerAdapter(activity, activity.imageList, G_channel, kind);
                    // Keeps two pages on each side of the current one attached.
                    activity.viewPager.setOffscreenPageLimit(2);
                    activity.viewPager.setPageTransformer(false, new ViewPagerScaleTransformer());
                    activity.viewPager.setAdapter(adapter);

                    // Sized from the list at build time, so one dot matches each item.
                    activity.dots = new ImageView[dotcount];

                    for (int i = 0; i < dotcount; i++) {
                        activity.dots[i] = new ImageView(activity);

                        int non_active_dot = activity.getResources().getIdentifier("non_active_dot", "drawable", activity.getPackageName());
                        activity.dots[i].setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), non_active_dot));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins are in pixels and space the dots horizontally.
                        params.setMargins(8, 0, 8, 0);

                        activity.sliderDotspanel.addView(activity.dots[i], params);

                    }
                    int active_dot = activity.getResources().getIdentifier("active_dot", "drawable", activity.getPackageName());
                    // The first dot starts active before any page change has been reported.
                    activity.dots[0].setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), active_dot));

                    activity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {

                            // Every dot is reset before one is lit, so exactly one stays active.
                            for (int i = 0; i < activity.imageList.size(); i++) {

                                int non_active_dot = activity.getResources().getIdentifier("non_active_dot", "drawable", activity.getPackageName());
                                activity.dots[i].setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), non_active_dot));
                            }
                            int active_dot = activity.getResources().getIdentifier("active_dot", "drawable", activity.getPackageName());
                            // The pager position can exceed the item count, so it is wrapped: with
                            // 3 items, position 7 lights dot 1.
                            activity.dots[position % activity.imageList.size()].setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), active_dot));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                }

            }


            super.onPostExecute(result);
        }
    }



    /**
     * Runs on the AsyncTask background thread. On IOException the stack trace is printed and the
     * object comes back with only its URL set.
     */
    private static ReturnObj getBitmapFromURL(String imageUrl) {
        /*图片下载*/
        ReturnObj obj = new ReturnObj();
        obj.setUrl(imageUrl);

        try
        {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Log.d("CATCHIMG",imageUrl);
            // decodeStream returns null for data it cannot decode as an image.
            obj.setImg( BitmapFactory.decodeStream(input));
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set again on each resume.
        _runningActive = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    /**
     * Result code 1 or -99 from the inner page is passed on to this activity's caller and this
     * screen closes; any other code leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_INNER_REQUEST) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }

            if (resultCode == -99) {
                setResult(-99);
                finish();
            }
        }
    }
}
