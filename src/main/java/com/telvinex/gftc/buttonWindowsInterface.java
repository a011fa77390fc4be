/*
 * Bridges JavaScript in a FloatWebActivity's WebView to that activity. goBack reloads the URL
 * returned by the activity's own goBack method. logOut, closeWindows and hideButton each finish
 * the activity, clear FloatWindowActivity.bShowWebViewed and publish a DataMessage tagged
 * "FloatWindowActivity" through the shared ObservableObject. Only the number carried by that
 * message differs between them. openNewWebView starts embedWebActivity for the given URL.
 */
package com.telvinex.gftc;

import EvneLia.DataMessage;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class buttonWindowsInterface {

	private WebView _mWebView = null;
	private FloatWebActivity _popupbtn = null;
	@SuppressWarnings("unused")
	private Launcher launcher = null;

	public buttonWindowsInterface(FloatWebActivity popupbtn, WebView engine ) {
		_mWebView = engine;
		_popupbtn = popupbtn;
	}

	@JavascriptInterface
	public void goBack(){
		
		// JavascriptInterface methods run off the UI thread, so the WebView and activity calls are
		// moved onto the UI thread.
		_mWebView.post(new Runnable() {
			public void run() {

		        _popupbtn.runOnUiThread(new Runnable() {
		            public void run() {
		            	String url = _popupbtn.goBack();
		            	// A null URL means there is nowhere to go back to, and the page is left as
		            	// it is.
		            	if (url != null){
		            		_mWebView.loadUrl(url);
		            		_popupbtn.addUrl(url);
		            	}
		            	
		            }
		        });
			}
		});
		
	}
	
	@JavascriptInterface
	public void logOut(){
	
		_popupbtn.finish();
		
		// The flag is cleared before publishing, so listeners that handle the message already see
		// the web view as closed.
		FloatWindowActivity.bShowWebViewed = false;
		
		DataMessage mess = new DataMessage();
		mess.setTag("FloatWindowActivity");
		// Listeners tell these actions apart only by this value: 1 is close, 2 is hide and 3 is
		// log out.
		mess.setData(3);
		ObservableObject.getInstance().updateValue(mess);
	}
	
	@JavascriptInterface
	public void closeWindows(){
	
		_popupbtn.finish();
		
		FloatWindowActivity.bShowWebViewed = false;
		
		DataMessage mess = new DataMessage();
		mess.setTag("FloatWindowActivity");
		mess.setData(1);
		ObservableObject.getInstance().updateValue(mess);
	}
	
	@JavascriptInterface
	public void hideButton(){
		
		_popupbtn.finish();
		
		FloatWindowActivity.bShowWebViewed = false;
		
		DataMessage mess = new DataMessage();
		mess.setTag("FloatWindowActivity");
		mess.setData(2);
		ObservableObject.getInstance().updateValue(mess);
	}
	
	@JavascriptInterface
	public void openNewWebView(final String url){
		
		
		_popupbtn.runOnUiThread(new Runnable() {
            public void run() {
            	
            	Intent intent = new Intent(_popupbtn, embedWebActivity.class );
				intent.putExtra("url", url );
				// Tells embedWebActivity, through the "parent" extra, which activity opened it.
				intent.putExtra("parent", "FloatWebActivity" );
				_popupbtn.startActivity(intent);
				
            }
        });
	}
	
}
