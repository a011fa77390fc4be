/*
 * Shows a web page in a WebView inside its own screen, loading the URL from the launching intent's
 * "url" extra after setting up JavaScript, storage, cookies, caching and a script bridge. The
 * on-screen back button, the close button and the hardware back key each stop loading and finish;
 * both back paths first walk the WebView history. Two inner clients share the enclosing activity:
 * the chrome client finishes it when the page asks to close its window, and the view client
 * toggles a progress bar on each load and finishes on certain Facebook close URLs. The intent's
 * "parent" extra decides whether pausing or window closing takes the extra steps tied to
 * "FloatWebActivity".
 */
package com.telvinex.gftc;

import EvneLia.DataMessage;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class embedWebActivity extends Activity {
    /**
     * Used as the log tag by both inner clients, which reach it through the enclosing instance.
     */
    private String TAG="embedWebActivity";
    /**
     * Set to this in onCreate and read in onPause.
     */
    private Activity _embedwebactivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _embedwebactivity = this;
        // Layout and view ids are resolved by name at runtime, so a renamed resource yields 0 and
        // the following view calls get nothing to work with.
        int activity_embed_web = getResources().getIdentifier("layout_embed_web", "layout", getPackageName());
        setContentView(activity_embed_web);
        // The launching intent must carry extras, or getExtras() returns null and this throws.
        String url = this.getIntent().getExtras().getString("url");
        int webView1 = this.getResources().getIdentifier("webView1", "id", getPackageName());
        // Declared final so both anonymous click listeners can capture the same WebView.
        final WebView mWebView = (WebView) findViewById(webView1);

        //Back 按鈕的 onClick Listener 設定
        int back = this.getResources().getIdentifier("back", "id", getPackageName());
        ImageButton btn1 = (ImageButton) findViewById(back);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Go back inside the page history first and leave the screen only when no history
                // is left.
                if (mWebView.canGoBack()) mWebView.goBack() ;
                else {
                    // Stop any in-flight load before finishing so the page does not keep loading
                    // for a closing screen.
                    mWebView.stopLoading();
                    finish();
                }
            }
        });

        int close = this.getResources().getIdentifier("close", "id", getPackageName());
        ImageButton btn2 = (ImageButton) findViewById(close);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebView.stopLoading() ;
                finish();
            }
        });

        mWebView.setBackgroundColor(Color.TRANSPARENT);    //透明背景
        // Lets some plain-http content load on https pages; the setter exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Animates the scroll offset from its current value back to the top over 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getScrollY(), 0 );
        anim.setDuration(500).start();

        mWebView.getSettings().setJavaScriptEnabled(true);
        embedwebInterface webview1Interface = new embedwebInterface(this);
        // With JavaScript enabled above, page scripts can reach this object as window.Android.
        mWebView.addJavascriptInterface(webview1Interface, "Android");
        mWebView.getSettings().setDomStorageEnabled(true);// Local Storage 問題
        mWebView.getSettings().setAppCacheEnabled(true);
        // Wide viewport plus overview mode makes the page fit the screen width when it first
        // shows.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every request goes to the network rather than the cache, even with the app cache turned
        // on above.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null); else mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The per-WebView third-party cookie setting exists only from API 21, so older versions
        // just accept cookies in general.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true); else CookieManager.getInstance().setAcceptCookie(true);

        myWebChromeClient webChromeClient = new myWebChromeClient(this);
        mWebView.setWebChromeClient(webChromeClient);
        myWebViewClient webViewClient = new myWebViewClient(this);
        mWebView.setWebViewClient(webViewClient);
        // Both clients are installed before this call, so the first page already drives the
        // progress bar.
        mWebView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When opened from "FloatWebActivity", any pause ends this screen with result -99; a
        // missing "parent" extra makes equals() throw here.
        if (_embedwebactivity.getIntent().getExtras().getString("parent").equals("FloatWebActivity")) {
            setResult(-99);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is not kept in a field, so it is looked up again by id each time.
        int webView1 = this.getResources().getIdentifier("webView1", "id", getPackageName());
        WebView mWebView = (WebView)findViewById(webView1);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        int webView1 = this.getResources().getIdentifier("webView1", "id", getPackageName());
        WebView mWebView = (WebView)findViewById(webView1);
        // Unlike the on-screen back button, leaving here also posts a DataMessage tagged
        // "FloatWindowActivity" with data 99 before finishing.
        if (mWebView.canGoBack()) mWebView.goBack() ;
        else {
            mWebView.stopLoading() ;
            DataMessage mess = new DataMessage();
            mess.setTag("FloatWindowActivity");
            mess.setData(99);
            ObservableObject.getInstance().updateValue(mess);
            finish();
        }
    }
    private class myWebChromeClient extends WebChromeClient {
        private embedWebActivity _parent = null;

        private myWebChromeClient(embedWebActivity activity) {
            _parent = activity;
        }
        @Override
        public boolean onJsAlert( WebView view, String url, String message, JsResult result) {
            return false ;
        }
        @Override
        public boolean onJsConfirm( WebView view, String url, String message, JsResult result) {
            return false ;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            Log.d(TAG, "Window close");

            // Only for the "FloatWebActivity" parent is the static bShowWebViewed flag cleared and
            // a message tagged "FloatWebActivity" with data 1 posted.
            if (_parent.getIntent().getExtras().getString("parent").equals("FloatWebActivity")) {
                _parent.finish();
                FloatWindowActivity.bShowWebViewed = false;
                DataMessage mess = new DataMessage();
                mess.setTag("FloatWebActivity");
                mess.setData(1);
                ObservableObject.getInstance().updateValue(mess);
            }
            else {
                _parent.finish();
            }
        }
    }

    private class myWebViewClient extends WebViewClient {
        private embedWebActivity _parent = null;

        private myWebViewClient(embedWebActivity activity) {
            _parent = activity;
        }

        /**
         * Used on versions before N; the request overload below covers N and later, and both
         * funnel into handleUri so matching works everywhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            return handleUri(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(view, uri);
        }

        // 遇到 Facebook 關閉頁面時結束此畫面
        private boolean handleUri(WebView view, Uri uri) {
            Log.i(TAG, "Open Uri =" + uri);
            boolean ret = false;
            if (uri.toString().contains("https://m.facebook.com/plugins/close_popup.php")||
                    uri.toString().contains("https://www.facebook.com/plugins/close_popup.php")||
                    uri.toString().contains("https://m.facebook.com/dialog/return/close")||
                    uri.toString().contains("https://www.facebook.com/dialog/return/close")) {
                _parent.finish();
                ret = true;
            }
            else {
                ret = false;
            }
            return ret;
        }


        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
            Log.d("onReceivedSslError", "onReceivedSslError");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                int progressbar1 = _parent.getResources().getIdentifier("progressBar1", "id", getPackageName());
                // findViewById and getPackageName here belong to the enclosing activity, since
                // this inner class is not static.
                ProgressBar mProgressBar = (ProgressBar) findViewById(progressbar1);
                mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int progressbar1 = _parent.getResources().getIdentifier("progressBar1", "id", getPackageName());
                ProgressBar mProgressBar = (ProgressBar) findViewById(progressbar1);
                // GONE rather than INVISIBLE frees the bar's layout space once the page is done.
                mProgressBar.setVisibility(View.GONE);
        }
    }
}
