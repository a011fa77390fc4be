/*
 * Shows a full-screen, transparent WebView with a menu page whose address is built from the static
 * login state in LoginActivity, and keeps its own stack of visited URLs for the back key.
 * MyWebViewClient does three things: it hands certain Facebook links to embedWebActivity, closes
 * the screen if a page is still loading after six seconds, and after each page load calls the
 * page's startpos script with the button position from the intent extras. The activity registers
 * with ObservableObject in onCreate and unregisters in onDestroy. onStop and the load timeout both
 * finish it and post a DataMessage tagged FloatWindowActivity, with data 1 or 5 respectively.
 */
package com.telvinex.gftc;

import EvneLia.DataMessage;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

public class FloatWebActivity  extends Activity implements Observer {
    /**
     * TAG serves as the log tag, as the text update looks for in incoming tags, and as the
     * "parent" extra sent to embedWebActivity.
     */
    private static String TAG = "FloatWebActivity";
    /**
     * Set in onCreate; onPageFinished reads the launch intent's extras through it.
     */
    private FloatWebActivity _myselfactivity=null;
    /**
     * Holds the URL stack behind addUrl, goBack and clearHistory, so it must be assigned in
     * onCreate before any of those run.
     */
    private MyWebViewClient myWebViewClient=null;
    /*----- 快     選     單-----*/
    private String firstMenuUrl=null;
    /*----- 快     選     單-----*/
    public static float convertPixelToDp(float px, Context context){
        // Divides by the screen density; for example, 300 px at density 2.0 gives 150 dp.
        return px / getDensity(context);
    }

    public static float convertDpToPixel(float dp, Context context){
        // Inverse of convertPixelToDp: 150 dp at density 2.0 gives 300 px.
        return dp * getDensity(context);
    }

    public static float getDensity(Context context){
        // density is the scale factor from dp to physical pixels for the current display.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here pairs with deleteObserver in onDestroy, so updates reach this activity
        // only while it exists.
        ObservableObject.getInstance().addObserver(this);
        _myselfactivity=this;
        // The layout is found by name at run time; getIdentifier returns 0 if no layout of that
        // name exists, and setContentView then fails.
        int activity_float_web = getResources().getIdentifier("layout_float_web", "layout", getPackageName());
        setContentView(activity_float_web);

            /*----- 快     選     單-----*/
        try {
            // Only the token is URL-encoded; the other values go in as they are. G_Accway needs an
            // integer for %d, auto becomes 1 or 0, and ts is the current epoch milliseconds, so
            // each opening gets a distinct URL. If anything throws, for example URLEncoder.encode
            // on a null token, the catch drops it and firstMenuUrl stays null for the loadUrl and
            // addUrl below.
            firstMenuUrl = String.format(Locale.TAIWAN, "%s?G_AcceptToken=%s&G_Game=%s&G_Accway=%d&G_GameId=%s&pic=%s&3id=%s&auto=%d&ts=%d",
                    LoginActivity.menuBarUrl,
                    URLEncoder.encode(LoginActivity.G_AcceptToken, "utf-8"),
                    LoginActivity.G_Game,
                    LoginActivity._AccWay,
                    LoginActivity.UserGameId,
                    LoginActivity.UserPic,
                    LoginActivity.G_ThirdPartyId,
                    (LoginActivity.bAutoLogin) ? 1 : 0,
                    (new Date()).getTime());
        } catch (Exception ex) {
            ex.toString();
        }
        /*----- 快     選     單-----*/

        WebView mWebView = new WebView(this);
        // Fills the parent with zero margins; addContentView below lays the WebView over the
        // inflated layout instead of replacing it.
        RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        bparams.leftMargin = 0;
        bparams.topMargin = 0;
        // Compatibility mode lets an HTTPS page load some HTTP resources; the setting exists only
        // from Lollipop, and this braceless if covers just the next statement.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            //http 與 https
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Animates scrollY from its current value (0 on a new view) to 0 over 500 ms.
        ObjectAnimator.ofInt(mWebView, "scrollY",mWebView.getScrollY(), 0).setDuration(500).start();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The transparent background lets the inflated layout show through empty parts of the
        // page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The per-WebView third-party cookie setting exists only from Lollipop; older versions get
        // just the global accept flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);
        else
            CookieManager.getInstance().setAcceptCookie(true);

        myWebViewClient = new MyWebViewClient(this);
        mWebView.setWebViewClient(myWebViewClient);
        // Page scripts reach webview1Interface under the name Android.
        buttonWindowsInterface webview1Interface = new buttonWindowsInterface(this, mWebView);
        mWebView.addJavascriptInterface(webview1Interface, "Android");

        addContentView(mWebView, bparams);

        /*----- 快     選     單-----*/
        mWebView.loadUrl(firstMenuUrl);
        // Pushing the first URL keeps the invariant that the top of the stack is the page
        // currently shown.
        addUrl(firstMenuUrl);
        /*----- 快     選     單-----*/
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        MyWebChromeClient myWebChromeClient =  new MyWebChromeClient(this);
        mWebView.setWebChromeClient(myWebChromeClient);
        mWebView.setOnKeyListener( new View.OnKeyListener(){
                                       @Override
                                       public boolean onKey( View v, int keyCode, KeyEvent event ) {
                                           // On a BACK key-down the listener returns true, so the
                                           // activity never sees it. Other keys and key-up events
                                           // return false and pass on.
                                           if( event.getAction() == KeyEvent.ACTION_DOWN ){
                                               WebView webView = (WebView) v;
                                               switch( keyCode ) {
                                                   case KeyEvent.KEYCODE_BACK:
                                                       {
                                                           // With stack [menu, A, B], goBack discards B and
                                                           // returns A; A is loaded and pushed again, leaving
                                                           // [menu, A]. With only [menu], it returns null and
                                                           // nothing happens.
                                                           String fontPage = goBack();
                                                           if (fontPage != null) {
                                                               webView.loadUrl(fontPage);
                                                               addUrl(fontPage);
                                                           }
                                                       }
                                                       return true;
                                               }
                                           }
                                           return false;
                                       }
                                   }

        );
    }
    // call app when phone is sleep. then do finish.
    public void onStop() {
        // Runs every time the screen leaves view. It closes the screen, clears
        // FloatWindowActivity.bShowWebViewed and notifies observers with data 1.
        super.onStop();
        finish();
        FloatWindowActivity.bShowWebViewed=false;
        DataMessage mess = new DataMessage();
        mess.setTag("FloatWindowActivity");
        mess.setData(1);
        ObservableObject.getInstance().updateValue(mess);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so no update reaches an activity being torn down.
        ObservableObject.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /*
        Observable thread
     */
    public void update(Observable observable, Object data) {
        // The cast assumes every object posted through ObservableObject is a DataMessage; anything
        // else throws ClassCastException.
        final DataMessage tempdata=(DataMessage)data;
        if(tempdata.getTag().contains(TAG)) {
        }
    }

    /*----- 快     選     單-----*/
    public void clearHistory(){
        myWebViewClient.clearHistory();
    }
    public void addUrl(String url){
        myWebViewClient.addUrl(url);
    }
    public String goBack(){
        // The first pop discards the current page at the top; the second returns the previous one.
        // Fewer than two entries yields null.
        myWebViewClient.goBack();
        return myWebViewClient.goBack();
    }

    private class MyWebViewClient extends WebViewClient {
        //獲取瀏覽歷史
        private Stack<String> urlStorer = new Stack<String>();
        /**
         * Set true at each page start and false at each page finish; the watcher thread in
         * onPageStarted reads it after six seconds.
         */
        private boolean timeout = false;
        private FloatWebActivity _parent=null;
        private MyWebViewClient(FloatWebActivity activity){
            _parent=activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pre-N callback. Both overloads feed handleUri, and returning true stops the WebView
            // from loading the URL itself.
            Uri uri = Uri.parse(url);
            return handleUri(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(view, uri);
        }

        private boolean handleUri(final WebView view, Uri uri){
            Log.i(TAG, "Open Uri =" + uri.toString());
            final String url = uri.toString();
            // Matches Facebook login and confirm pages, and post, photo, hashtag or share links on
            // the www or m host. These open in embedWebActivity; any other URL returns false and
            // loads here.
            if (url.contains("https://m.facebook.com/login.php") || url.contains("https://www.facebook.com/login.php")||
                    url.contains("https://m.facebook.com/plugins/error/confirm/page")     || url.contains("https://www.facebook.com/plugins/error/confirm/page")||
                    url.contains("https://www.facebook.com/plugins/confirm/post/like/popup/") ||
                    ((url.contains("/posts/")   && ( url.contains("www.facebook.com") || url.contains("m.facebook.com") ))) ||
                    ((url.contains("/photos/")  && ( url.contains("www.facebook.com") || url.contains("m.facebook.com") ))) ||
                    ((url.contains("/hashtag/") && ( url.contains("www.facebook.com") || url.contains("m.facebook.com") ))) ||
                    ((url.contains("/sharer/sharer.php")&& ( url.contains("www.facebook.com") || url.contains("m.facebook.com")))) ) {
                // Starting the activity and any toast are posted to the UI thread; handleUri
                // returns true before the runnable runs.
                _parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String gourl = url;
                        String postid = "",fanspage = "";
                        if(url.contains("https://www.facebook.com/plugins/confirm/post/like/popup/")){
                            // Rebuild the post URL from the token and iframe_referer parameters
                            String[] params = gourl.split("\\?")[1].split("&");
                            // Assumes the URL has a query after '?'. The third %3A-separated piece
                            // of the token value becomes postid; for example, a%3Ab%3Ac gives c.
                            for (int i = 0; i < params.length; i++) {
                                String[] keypair = params[i].split("=");
                                if (keypair[0].equals( "token" ))
                                    postid = keypair[1].split("%3A")[2];
                                if (keypair[0].equals( "iframe_referer" )) {
                                    // iframe_referer is still percent-encoded, so it is split at
                                    // the encoded '?' and '=' to find the href value.
                                    String[] keys = keypair[1].split("%3F");
                                    for (int k = 0; k < keys.length; k++) {
                                        String[] ikeys = keys[k].split("%3D");
                                        if (ikeys[0].equals("href"))
                                            fanspage=ikeys[1];
                                    }
                                }
                            }
                            try {
                                // Decodes, keeps the part before the first '&', then replaces any
                                // remaining encoded slashes and colons. The result is fanspage
                                // plus "posts/" plus postid, so fanspage X/ with postid c gives
                                // X/posts/c.
                                fanspage=URLDecoder.decode(fanspage, "utf-8").split("&")[0];
                                fanspage=fanspage.replace("%2F", "/");
                                fanspage=fanspage.replace("%3A", ":");
                                gourl=String.format(Locale.TAIWAN, "%sposts/%s", fanspage, postid);
                            } catch (Exception ex) {
                                // On failure gourl keeps the original URL, which is still opened
                                // below.
                                Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        Log.i(TAG, "Go Uri =" + gourl);
                        Intent intent = new Intent(_parent, embedWebActivity.class);
                        intent.putExtra("url", gourl);
                        // The "parent" extra tells embedWebActivity which screen launched it.
                        intent.putExtra("parent", TAG);
                        _parent.startActivity(intent);
                    }
                });
                return true;
            }
            return false;
        }
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            timeout = true;
            final WebView myview = view;
            final FloatWebActivity web = _parent;
            // Keeps both the starting URL and the URL shown before it, for comparison when the
            // timer fires.
            final String timeoutOnPageStartedURL = url;                        //save current OnPageStarted URL
            final String timeoutCurrentURL = view.getUrl();                    //save current URL
            // Each page start launches its own watcher, so several can be waiting at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(6*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Still true only if no onPageFinished ran since the latest page start.
                    if(timeout){
                        // Posted to the view's UI thread because getUrl and finish must run there.
                        myview.post(new Runnable() {
                            @Override
                            public void run() {
                                //get current URL
                                String currentURL = myview.getUrl();
                                // Closes only if the WebView still shows one of the two saved
                                // URLs. It then notifies FloatWindowActivity with data 5, unlike
                                // the 1 sent from onStop.
                                if(    Objects.equals(timeoutOnPageStartedURL, currentURL)
                                        || Objects.equals(timeoutCurrentURL, currentURL) ){         //判斷 OnPageStarted 是否已被執行並進入 http 連線等待
                                        web.finish();
                                        FloatWindowActivity.bShowWebViewed=false;
                                        DataMessage mess=new DataMessage();
                                        mess.setTag("FloatWindowActivity");
                                        mess.setData(5);
                                        ObservableObject.getInstance().updateValue(mess);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            Log.d("onReceivedSslError", "onReceivedSslError");
        }
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG,"clearHistory now");
            // Clears the WebView's built-in history after each load, so back navigation relies on
            // urlStorer alone.
            view.clearHistory();
            timeout = false;
            // Saves cookies to storage: flush from Lollipop, CookieSyncManager before that.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // Android L and above
                flushCookies();
            else
                // Below Android L
                CookieSyncManager.getInstance().sync();
            /*----- 快     選     單-----*/
            int x = _myselfactivity.getIntent().getExtras().getInt("_x");
            // The launch intent must carry extras; getExtras returns null otherwise and these
            // calls throw.
            int y = _myselfactivity.getIntent().getExtras().getInt("_y");
            int w = _myselfactivity.getIntent().getExtras().getInt("_btnw");
            int h = _myselfactivity.getIntent().getExtras().getInt("_btnh");
            String javaStr = "javascript:startpos('";
            // An x above 1 picks 'right', so 0 or 1 picks 'left'; x itself is not passed on.
            if (x>1) {
                javaStr=javaStr+"right',";
            }else {
                javaStr=javaStr+"left',";
            }
            // y, w and h are converted to whole dp. For example, at density 2.0 with y=300, w=100,
            // h=80 and side right, the call is startpos('right',150,50,40).
            javaStr=javaStr+String.format(Locale.TAIWAN, "%d,%d,%d)", (int) convertPixelToDp(y, _myselfactivity), (int)convertPixelToDp(w, _myselfactivity), (int)convertPixelToDp(h, _myselfactivity));
            view.loadUrl(javaStr);
            /*----- 快     選     單-----*/
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void flushCookies() {
            CookieManager.getInstance().flush();
        }
        /*----- 快     選     單-----*/
        private void clearHistory(){
            urlStorer.clear();
        }
        private void addUrl(final String url){
            // Duplicates are allowed; each back-key load pushes its URL again.
            urlStorer.push(url);
        }
        // 獲取上一個網址
        private String goBack() {
            String url = null;
            // An empty stack returns null instead of throwing.
            if(urlStorer.size() > 0)
                url = urlStorer.pop();
            return url;
        }
        /*----- 快     選     單-----*/
    }
    private class MyWebChromeClient extends WebChromeClient {
        private FloatWebActivity _parent=null;
        private MyWebChromeClient(FloatWebActivity activity){
            _parent=activity;
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result)
        {
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // Returning false leaves the confirm dialog to the WebView's default handling.
            return false;
        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Any console message containing "load content error" shows a toast about an unstable
            // network, and the message is still passed to super.
            if (consoleMessage.message().contains("load content error")){                                                                                      //網頁無法顯示時的 alert
                Toast.makeText(_parent, "網路狀態可能不穩定,請稍後重試", Toast.LENGTH_SHORT).show();
            }
            return super.onConsoleMessage(consoleMessage);
        }

    }
}
