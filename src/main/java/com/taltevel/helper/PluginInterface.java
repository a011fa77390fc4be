/*
 * Routes the game's account, payment, event and activity-result calls to the single PlatformState
 * instance, acting as the channel's implementation of BaseInterface. It is a lazily created
 * singleton. Most methods forward their arguments unchanged. Logout and init drop their params
 * argument. createRole runs the base version and then only logs the role fields held in the static
 * User class, while enterGame only logs them.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

/**
 * 渠道支付统一管理
 *
 */
public class PluginInterface extends BaseInterface {

	/**
	 * The holder class is loaded only on the first getInstance call. The JVM's
	 * class-initialization rules therefore create INSTANCE lazily and exactly once, even across
	 * threads.
	 */
	private static final class PluginInterfaceHolder {
		private static final PluginInterface INSTANCE = new PluginInterface();
	}

	private PluginInterface() {
	}

	public static final PluginInterface getInstance() {
		return PluginInterfaceHolder.INSTANCE;
	}

	@Override
	public void TALTEVELExit(Activity context, Listener.ExitListener listener) {

		PlatformState.getInstance().exit(context, listener);
	}

	@Override
	public void TALTEVELLogin(Activity context, LoginParams loginParams, Listener.LoginListener listener) {
		PlatformState.getInstance().login(context, loginParams, listener);
	}

	/**
	 *Bind
	*/
	public void TALTEVELBinding(Activity context, String bindParams) {
		// The binding string reaches PlatformState.Binding unchanged, and no listener reports the
		// result.
		PlatformState.getInstance().Binding(context, bindParams);
	}

	public boolean getAccountGuestOrNot() {
		return PlatformState.getInstance().getAccountGuestOrNot();
	}

	public void sendEvent(String name, String[] keyPairs, String[] valuePairs) {
		PlatformState.getInstance().sendEvent(name, keyPairs,valuePairs);
	}

	@Override
	public void TALTEVELLogout(Activity context, String params, Listener.LogoutListener listener) {
		// The params string is not passed on; only the activity and listener reach
		// PlatformState.logout.
		PlatformState.getInstance().logout(context, listener);
	}

	@Override
	protected void onInit(Activity context, InitParams params, Listener.InitListener listener) {
		// The InitParams argument is not forwarded; PlatformState.init gets only the activity and
		// listener.
		PlatformState.getInstance().init(context, listener);
	}

	@Override
	public void createRole() {
		// The base implementation runs first, so the logged User values are the ones in place
		// after it returns.
		super.createRole();
		//please check the parameters
		Logger.d("create:userId : " + User.userId);
		Logger.d("create:serverId : " + User.serverId);
		Logger.d("create:roleId : " + User.roleId);
		Logger.d("create:roleName : " + User.roleName);
		Logger.d("create:roleLevel : " + User.roleLevel);
		Logger.d("create:roleVip : " + User.roleVip);
		Logger.d("create:roleUnion : " + User.roleUnion);
		Logger.d("create:roleBalance : " + User.roleBalance);

	}

	@Override
	protected void enterGame() {
		Logger.d("userId : " + User.userId);
		Logger.d("serverId : " + User.serverId);
		Logger.d("roleId : " + User.roleId);
		Logger.d("roleName : " + User.roleName);
		Logger.d("roleLevel : " + User.roleLevel);
		Logger.d("roleVip : " + User.roleVip);
		Logger.d("roleUnion : " + User.roleUnion);
		Logger.d("roleBalance : " + User.roleBalance);
	}
	
	@Override
	public void TALTEVELPay(Activity context, final PayParams params, final Listener.PayListener listener) {
		// Logs the params through their string form before passing them unchanged, with the
		// listener, to payWithJava.
		Logger.i("payParams=" + params);
		PlatformState.getInstance().payWithJava(context, params, listener);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles the result before PlatformState receives the same request code,
		// result code and data.
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult...");
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);

	}
}
