/*
 * Demo screen that wires five buttons to the shared PluginInterface instance: login, pay, exit,
 * enter-game and logout each start one call whose listener only logs the outcome. onCreate obtains
 * the instance, hands it this activity and starts init, so the field must be set before any click
 * or later lifecycle method runs. Pause, resume, destroy and activity results are forwarded to the
 * same instance so it follows this activity's lifecycle.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvinex.tencold.google.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入demo
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * All five buttons share this activity as their click handler, so onClick tells them apart
	 * only by view id.
	 */
	private Button mLoginButton;
	private Button mPayButton;
	private Button mExitButton;
	private Button mEnterGame;
	private Button mLogout;
	
	/**
	 * Assigned in onCreate; every other method here dereferences it, so onCreate has to run first.
	 */
	private PluginInterface mPluginInterface;
	public boolean mRepeatCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);
		mLoginButton = (Button) findViewById(R.id.login);
		mPayButton = (Button) findViewById(R.id.buy);
		mExitButton = (Button) findViewById(R.id.exit);
		mEnterGame = (Button) findViewById(R.id.engter_game_button);
		mLogout = (Button) findViewById(R.id.logout_button);
		mEnterGame.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		
		Logger.i("onCreate") ;
		
		// The instance receives onCreate before init is requested; the init result arrives later
		// through the listener below, not as a return value.
		mPluginInterface = PluginInterface.getInstance();
		mPluginInterface.onCreate(this);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("gameId", "2269");

             String p = "1";
             String e = "1";
             Logger.d(String.valueOf(p == e));

			// Init starts with default InitParams; besides success and failure, the same listener
			// receives account-switch and logout events, which here are only logged.
			mPluginInterface.TALTEVELInit(MainActivity.this, new InitParams(),
					new Listener.InitListener() {

						@Override
						public void onSwitchAccountSuccess(AuthInfo authInfo) {
							Logger.i("onSwitchAccountSuccess: authInfo="
									+ authInfo);
						}

						@Override
						public void onSwitchAccountFailed(String reason) {
							Logger.i("onSwitchAccountFailed: reason=" + reason);
						}

						@Override
						public void onLogoutSuccess() {
							Logger.i("onLogoutSuccess");
						}

						@Override
						public void onInitSuccess(InitInfo init) {
							Logger.i("onInitSuccess: init=" + init);

						}

						@Override
						public void onInitFailed(String reason) {
							Logger.i("onInitFailed: reason=" + reason);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// super runs before forwarding, so the helper sees each lifecycle event after the
		// framework has handled it.
		super.onDestroy();
		mPluginInterface.onDestroy(this);
		Logger.i("onDestroy=====================");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPluginInterface.onPause(this);
		Logger.i("onDestroy") ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume(this);
		Logger.i("onResume") ;
	}

	/**
	 * An id outside the five buttons falls through every branch and nothing happens.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("loginType", "QQ");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Login always uses the COMMON type; success, failure or cancel comes back through
			// this listener rather than as a return value.
			mPluginInterface.TALTEVELLogin(MainActivity.this, new LoginParams(
					LoginParams.LoginType.COMMON), new Listener.LoginListener() {

				@Override
				public void onloginFailed(String reason) {
					Logger.i("onloginFailed: reason=" + reason);
				}

				@Override
				public void onLoginSuccess(AuthInfo login) {
					Logger.i("onLoginSuccess: login=" + login);

				}

				@Override
				public void onLoginCancel() {
					Logger.i("onLoginCancel");
				}
			});

		} else if (v.getId() == R.id.buy) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("productDesc", "10蓝钻");
				jsonObject.put("goodsNum", "10");
				// Every purchase request uses the same fixed literal values, passed positionally
				// to the PayParams constructor.
				PayParams payParams = new PayParams("1",
						"customInfo", "蓝钻",
						"com.telvinex.tencold.google_gold_30",
						"10蓝钻", "10");
				mPluginInterface.TALTEVELPay(MainActivity.this, payParams,
						new Listener.PayListener() {

							@Override
							public void onPaySuccess(PayInfo payInfo) {
								Logger.i("onPaySuccess: payInfo=" + payInfo);
							}

							@Override
							public void onPayFailed(String reason) {
								Logger.i("onPayFailed: reason=" + reason);
							}

							@Override
							public void onPayCancel() {
								Logger.i("onPayCancel");
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.exit) {
			mPluginInterface
					.TALTEVELExit(MainActivity.this, new Listener.ExitListener() {
						@Override
						public void onExitSuccess() {
							Logger.i("onExitSuccess");
							// Ends the whole process once the exit flow reports success; on cancel
							// the app keeps running.
							System.exit(0);

						}

						@Override
						public void onExitCancel() {
							Logger.i("onExitCancel");
						}

					});
		} else if (v.getId() == R.id.engter_game_button) {

			// Role and server details for the enter-game report are fixed literals passed
			// positionally; this call takes no listener.
			EnterGameParams enterGameParams = new EnterGameParams("111111", "player@mail.example", "223990", "大合服", "12445", "aaa", 1, 132154L, 1);
			mPluginInterface.TALTEVELEnterGame(enterGameParams);

		} else if (v.getId() == R.id.logout_button) {
			// An empty string goes as the second argument, and this listener only has a success
			// outcome.
			mPluginInterface.TALTEVELLogout(MainActivity.this, "",
					new Listener.LogoutListener() {

						@Override
						public void onLogoutSuccess() {
							Logger.i("onLogoutSuccess");

						}
					});

		}
	}

	/**
	 * 需将此方法放入Activity 对应的生命周期，帮助支持相关事件回调，没特殊处理可完全照抄
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super handles the activity's own bookkeeping first, then the same request code, result
		// code and intent go unchanged to the helper.
		super.onActivityResult(requestCode, resultCode, data);
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}
}
