/*
 * Exposes methods that JavaScript in a page calls to report back to the hosting Activity. These
 * can show a long toast, close the Activity with result 1, or hand over a login outcome. setLogin
 * finishes the Activity in every case. For codes 1 and 2, it first sets result 1 with a Bundle
 * under the "data" extra. For any other code, it only logs the code and shows the message as a
 * toast.
 */
package com.telvinex.gftc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

class WebViewPluginInterface {

	private Activity _Parent;
	@SuppressWarnings("unused")
	private String _Price = "";

	public WebViewPluginInterface(Activity activity) {
		_Parent = activity;
	}

	@JavascriptInterface
	public void showAlert(String message) {
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
		
		Toast toast = Toast.makeText(_Parent.getApplicationContext(), text, duration);
		toast.show();
	}

	@JavascriptInterface
	public void closeUI() {
		_Parent.setResult(1);
		_Parent.finish();
	}
	
	@JavascriptInterface
	public void setLogin(int resultcode, String Message, long G_SID, String G_ACC, String userGameId, String G_unique, String G_AcceptToken ) {
		
		// Only these two codes produce a result Intent; the caller reads the account, session and
		// token from the Bundle's keys.
		if( resultcode == 1 || resultcode == 2 ){

			Bundle data = new Bundle();
			data.putString("G_ACC", G_ACC);
			data.putLong("G_SID", G_SID);
			data.putString("UserGameId", userGameId);
			data.putString("G_AcceptToken", G_AcceptToken );
			data.putInt("Code", resultcode );
			data.putString("Message", Message);
			
			Intent inputintent = new Intent();
			inputintent.putExtra("data", data);
			_Parent.setResult(1, inputintent );
		}
		else {
			String result = String.format("resultcode=>%d", resultcode);
			Log.d("Get setLogin Callback", result);
			
			CharSequence text = Message;
        	int duration = Toast.LENGTH_LONG;
        	Toast toast = Toast.makeText(_Parent.getApplicationContext(), text, duration);
        	toast.show();
		}
		
		// This runs after either branch, so a failed login also closes the screen.
		_Parent.finish();
	}
}
