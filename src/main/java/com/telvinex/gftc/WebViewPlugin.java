package com.telvinex.gftc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 網頁視窗: 頁面透過 WebViewPluginInterface 回傳結果
public class WebViewPlugin {

    private WebView mWebView = null;

    public void Init(String name, Activity activity) {
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new WebViewPluginInterface(activity), name);
        mWebView.setVisibility(View.GONE);
        activity.addContentView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void LoadURL(String url) {
        mWebView.loadUrl(url);
    }

    public void SetVisibility(boolean visibility) {
        mWebView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public WebView GetWebView() {
        return mWebView;
    }
}
