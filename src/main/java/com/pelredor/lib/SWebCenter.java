package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvinex.tencold.google.R;

//游戏内网页
public class SWebCenter extends Dialog
{
	WebView web;

	public SWebCenter(Activity av)
	{
		super(av, R.style.Translucent_NoTitle);
		setOwnerActivity(av);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		web = new WebView(getContext());
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
	}

	public void navigate(String url)
	{
		web.loadUrl(url);
	}
}
