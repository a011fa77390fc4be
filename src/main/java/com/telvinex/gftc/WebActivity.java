/*
 * Hosts a web view that opens the URL passed in the starting intent's "url" extra, and uses the
 * page history for the back key first.
 */
package com.telvinex.gftc;

import android.app.Activity;
import android.os.Bundle;

public class WebActivity extends Activity {

	private WebViewPlugin web = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout is looked up by name at runtime, so a resource called layout_web must exist
        // in this package.
        int layout_web = getResources().getIdentifier("layout_web", "layout",getPackageName());
		setContentView(layout_web);
		
		web = new WebViewPlugin();
		web.Init("gfutils", this);
		web.LoadURL(getIntent().getExtras().getString("url"));
	  	web.SetVisibility(true);
	}
	
	@Override
	public void onBackPressed(){
		if( web.GetWebView().canGoBack() ){
			web.GetWebView().goBack();
		}else{
			super.onBackPressed();
		}	
	}
}
