/*
 * Connects the game's activity lifecycle and script-driven commands to the singleton held in
 * mPluginInterface. Lifecycle methods pass SUtility.gCurActivity to the plugin; onResume and
 * onPause do so only after init has set gSDKInited. Login, switch-account and logout callbacks
 * store or clear the shared gUserId and gToken, and report results by passing script strings such
 * as "OnSdkEvent.Leave()" to SUtility.excFromUIThread. feedback parses a JSON command and
 * dispatches on its "Cmd" field. Most entry points catch both Exception and Error and print the
 * stack trace instead of letting them propagate.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;

import org.json.JSONObject;

public class SSDK {
	public static String 		Language = "GBK";
	public static String 		TAG = "DBM";
	/**
	 * Built during class initialisation with the no-argument Handler constructor, so it is tied to
	 * the looper of whichever thread first loads SSDK.
	 */
	public static Handler 		gSDKHandler = new Handler();
	/**
	 * Set at the start of init, before the plugin call, so it stays true even if that call throws;
	 * onResume and onPause check it.
	 */
	public static boolean 		gSDKInited = false;
	/**
	 * gUserId and gToken are filled by mLoginCallback on login success and reset to null on
	 * switch-account or logout success.
	 */
	public static String 		gUserId = null;
	public static String 		gToken = null;
	
	private static PluginInterface mPluginInterface = PluginInterface.getInstance();
	/**
	 * mTmpSParam and mTmpAParam hold the parameters and activity of the most recent login request.
	 */
	public static LoginParams 	mTmpSParam = null;
	public static Activity 		mTmpAParam = null;
	
	/**
	 * Returns true only when the plugin's onCreate returns without throwing; any caught Exception
	 * or Error yields false.
	 */
	public static boolean onCreate() {
		try {
            mPluginInterface.onCreate(SUtility.gCurActivity);
            return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void init(Activity activtiy, String szUseLess) {
		try {
			gSDKInited = true;
			// The plugin receives SUtility.gCurActivity, not the activtiy argument.
			mPluginInterface.TALTEVELInit(SUtility.gCurActivity, new InitParams(), new Listener.InitListener() {
				
				@Override
				public void onSwitchAccountSuccess(AuthInfo authInfo) {
					Log.i(TAG, "onSwitchAccountSuccess:" + authInfo.toString());
					gUserId = null;
					gToken = null;
					SUtility.excFromUIThread("OnSdkEvent.Leave()");
				}
				
				@Override
				public void onSwitchAccountFailed(String reason) {
					Log.i(TAG, "onSwitchAccountFailed:" + reason);
				}
				
				@Override
				public void onLogoutSuccess() {
					Log.i(TAG, "onLogoutSuccess");
					gUserId = null;
					gToken = null;
					SUtility.excFromUIThread("OnSdkEvent.Leave()");
				}
				
				@Override
				public void onInitSuccess(InitInfo result) {
					// 初始化成功
					Log.i(TAG, "onInitSuccess:" + result.toString());
				}
				
				@Override
				public void onInitFailed(String reason) {
					// 初始化失败 reason 失败的原因
					Log.i(TAG, "onInitFailed:" + reason);
				}
			});
						
			Log.d(TAG, "SDK Initing...");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void onResume() {
		try {
            if(gSDKInited) {
                mPluginInterface.onResume(SUtility.gCurActivity);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

    public static void onRestart() {
        try {
            // Unlike onResume and onPause, onRestart, onStart and onStop forward to the plugin
            // without checking gSDKInited.
            mPluginInterface.onRestart(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {
        try {
            if(gSDKInited) {
                mPluginInterface.onPause(SUtility.gCurActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onStop() {
        try {
            mPluginInterface.onStop(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onStart() {
        try {
			mPluginInterface.onStart(SUtility.gCurActivity);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            mPluginInterface.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(final Intent intent) {
        try {
            mPluginInterface.onNewIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    public static void onDestroy() {
		try {
			mPluginInterface.onDestroy(SUtility.gCurActivity);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
    }
    
    public static void onSaveInstanceState(Bundle szUseLess) {
    }

    public static void	onConfigChged(Configuration szUseLess) {
    }	

	/**
	 * One shared listener instance, passed to every login request made by login.
	 */
	public static Listener.LoginListener mLoginCallback = new Listener.LoginListener() {
		
		@Override
		public void onloginFailed(String szErrorMsg) {
			Log.i("LK_Platform", "onloginFailed:" + szErrorMsg);
			// The error text is placed between [[ and ]]; for "timeout" the script becomes
			// OnSdkEvent.NewLoginFailedResult([[timeout]]).
			String szScript = String.format("OnSdkEvent.NewLoginFailedResult([[%s]])", szErrorMsg);
			SUtility.excFromUIThread(szScript);
		}
		
		@Override
		public void onLoginCancel() {
			Log.i(TAG, "onLoginCancel:");
			String szScript = String.format("OnSdkEvent.LoginCancel()");
			SUtility.excFromUIThread(szScript);
		}
		
		@Override
		public void onLoginSuccess(AuthInfo login) {
			Log.d(TAG, "Login sucess");

			SUtility.nativeLog("SDKLog: LoginFinish");
			
			try {
				// The credentials are stored before notifying, so they are set by the time the
				// script runs; user "42" with token "abc" gives OnSdkEvent.Notify('42=abc').
				gUserId = login.getChannelUserId();
				gToken = login.getToken();
				
				String szScript = String.format("OnSdkEvent.Notify('%s=%s')", gUserId, gToken);
				SUtility.excFromUIThread(szScript);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public static void setAuth(String token, String userName) {
	}
	
	public static void login(Activity activtiy, String loginStyle) {
		try {
			Log.d(TAG, "login....");
			SUtility.nativeLog("SDKLog: Request login");
			mTmpAParam = activtiy;
			// COMMON is the default; only the exact strings "QQ" and "WX" replace it, and any
			// other value logs in as COMMON. A null loginStyle throws NullPointerException here,
			// which is caught, so no login is sent.
			mTmpSParam = new LoginParams(LoginParams.LoginType.COMMON);
			if(loginStyle.equals("QQ")) {
				mTmpSParam = new LoginParams(LoginParams.LoginType.QQ);
			} else if(loginStyle.equals("WX")) {
				mTmpSParam = new LoginParams(LoginParams.LoginType.WX);
			}
			mPluginInterface.TALTEVELLogin(activtiy, mTmpSParam, mLoginCallback);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void feedback(String szExtra) {
		try {
			// Invalid JSON throws here and falls through to the catch below; a missing "Cmd" gives
			// optString's empty string, which matches no branch.
			JSONObject jsonMessage = new JSONObject(szExtra);
			String sCmd = jsonMessage.optString("Cmd");
			Log.d(TAG, sCmd);
			if (sCmd.equals("TriggerWeb")) {
                Log.d(TAG, "TriggerWeb");
				String sParam = jsonMessage.optString("URL");					
				Intent intent = new Intent();
				// Opens the URL with the standard VIEW action through the current activity.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(sParam);
				intent.setData(content_url);
				SUtility.gCurActivity.startActivity(intent);
			} else if (sCmd.equals("ScreenOn")) {
				// "On" must parse as an integer: 1 turns the feature on, any other integer turns
				// it off, and a missing key gives "" so parseInt throws into the catch below.
				if(Integer.parseInt(jsonMessage.optString("On")) == 1) {
					Log.d(TAG, "ScreenOn");
					SUtility.screenWakeOn(true);
				} else {
					Log.d(TAG, "ScreenOff");
					SUtility.screenWakeOn(false);
				}
			} else if (sCmd.equals("AccSensorOn")) {
				if(Integer.parseInt(jsonMessage.optString("On")) == 1) {
					Log.d(TAG, "AccSensorOn");
					// Assumes the current activity is an SNativeActivity; otherwise the
					// ClassCastException is caught below.
					SNativeActivity activity = (SNativeActivity)(SUtility.gCurActivity);
					activity.reqAccSensor(true);
				} else {
					Log.d(TAG, "AccSensorOff");
					SNativeActivity activity = (SNativeActivity)(SUtility.gCurActivity);
					activity.reqAccSensor(false);
				}
			} else if (sCmd.equals("ClearBackground")) {
				SUtility.clearBackground();
			} else if (sCmd.equals("BackGroundUpload")) {
				String sFilePath = jsonMessage.optString("FilePath");					
				String sURLPath = jsonMessage.optString("URLPath");					
				SUtility.backgroundUploadTo(sFilePath, sURLPath, false);
			} else if (sCmd.equals("ReportByType")) {
				String szType = jsonMessage.optString("Type");					
				SUtility.UploadReportByType(szType, true);				
			} 
			else if (sCmd.equals("EnterGame")){
                Log.d(TAG, "EnterGame");

				// Fields go through the safe helpers, so absent keys become "" for strings and 0
				// for numbers instead of failing.
				EnterGameParams p = new EnterGameParams(
						safeOpString(jsonMessage, "userId"),
						safeOpString(jsonMessage, "channelUserId"),
						safeOpString(jsonMessage, "serverId"),
						safeOpString(jsonMessage, "serverName"),
						safeOpString(jsonMessage, "roleId"),
						safeOpString(jsonMessage, "roleName"),
						safeOptInteger(jsonMessage, "roleLevel"),
						safeOptLong(jsonMessage, "createRoleTime"),
						safeOptInteger(jsonMessage, "vipLevel"),
						safeOpString(jsonMessage, "roleUnion"),
						safeOpString(jsonMessage, "roleBalance"),
						safeOpString(jsonMessage, "roleCareer"),
						safeOpString(jsonMessage, "roleGender"),
						safeOpString(jsonMessage, "roleFaction"));
                mPluginInterface.TALTEVELEnterGame(p);

            }
			else if (sCmd.equals("CreateRole")){
                Log.d(TAG, "CreateRole");
				CreateRoleParams p = new CreateRoleParams(
						safeOpString(jsonMessage, "userId"),
						safeOpString(jsonMessage, "channelUserId"),
						safeOpString(jsonMessage, "serverId"),
						safeOpString(jsonMessage, "serverName"),
						safeOpString(jsonMessage, "roleId"),
						safeOpString(jsonMessage, "roleName"),
						safeOptLong(jsonMessage, "createRoleTime"),
						safeOpString(jsonMessage, "roleCareer"));
				mPluginInterface.TALTEVELCreateRole(p);
			}
			else if (sCmd.equals("UpdateLevel")){
                Log.d(TAG, "UpdateLevel");
				RoleUpdateParams p = new RoleUpdateParams(
						safeOpString(jsonMessage, "roleId"),
						safeOpString(jsonMessage, "roleName"),
						safeOptInteger(jsonMessage, "roleLevel"),
						safeOptInteger(jsonMessage, "vipLevel"),
						safeOpString(jsonMessage, "roleUnion"),
						safeOpString(jsonMessage, "roleBalance"));
				mPluginInterface.TALTEVELUpdateLevel(p);
			} else if (sCmd.equals("TALTEVELBinding")) {
				String bindParams = jsonMessage.optString("bindParams");
				Log.d(TAG, "bindParams" + bindParams);
				mPluginInterface.TALTEVELBinding(SUtility.gCurActivity, bindParams);
			} else if(sCmd.equals("GetAccountGuestOrNot")) {
				// The boolean is reported to the script side as 1 for true and 0 for false.
				boolean bRet = mPluginInterface.getAccountGuestOrNot();
				if(bRet) {
					Log.d(TAG, "GetAccountGuestOrNot  true");
					SUtility.excFromUIThread("OnSdkEvent.GetAccountGuestOrNot(1)");
				} else {
					Log.d(TAG, "GetAccountGuestOrNot false");
					SUtility.excFromUIThread("OnSdkEvent.GetAccountGuestOrNot(0)");
				}
			} else if(sCmd.equals("SendEvent")) {
				String eventName = jsonMessage.optString("eventName");
				String keyPairs = jsonMessage.optString("keyPairs");
				String valuePairs = jsonMessage.optString("valuePairs");
				Log.d(TAG, "SendEvent" + eventName + " keyPairs " + keyPairs + " valuePairs " + valuePairs);
				// keyPairs and valuePairs are each passed whole as a one-element array holding the
				// raw string.
				mPluginInterface.sendEvent(eventName, new String[]{keyPairs}, new String[] {valuePairs});
			} else if (sCmd.equals("EnableLocation")) {

			}
			
		} catch (Exception e) {
			// Any Exception in feedback, whatever the command, causes
			// OnPlayerEvent.LocationFailed() to be sent to the script side before the trace is
			// printed.
			SUtility.excFromUIThread("OnPlayerEvent.LocationFailed()");
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Never returns null: a missing key yields optString's empty string, a null is replaced, and a
	 * thrown exception leaves the initial "".
	 */
	public static String safeOpString(JSONObject json, String szKey) {
        String szValue = "";
        try {
            szValue = json.optString(szKey);
            if (szValue == null) {
                szValue = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szValue;
    }

    /**
     * optInt gives 0 for a missing or non-numeric value, so 0 cannot be told apart from an absent
     * key.
     */
    public static int safeOptInteger(JSONObject json, String szKey) {
        int nValue = 0;
        try {
            nValue = json.optInt(szKey);
        } catch (Exception e){

        }
        return nValue;
    }

    /**
     * Same as safeOptInteger but for long values such as createRoleTime; missing or non-numeric
     * yields 0.
     */
    public static long safeOptLong(JSONObject json, String szKey) {
        long nValue = 0;
        try {
            nValue = json.optLong(szKey);
        } catch (Exception e) {

        }
        return nValue;
    }

	public static void userCenter(String szUseLess) {
		try {
			mPluginInterface.TALTEVELUserCenter(SUtility.gCurActivity, szUseLess);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

    public static void enterBBS(String szUseLess){

    }


    public static void logout(String szUseLess) {
		// 注销账户
		try {
			// This listener only logs; gUserId and gToken are cleared only by the listener
			// registered in init.
			mPluginInterface.TALTEVELLogout(SUtility.gCurActivity, szUseLess, new Listener.LogoutListener() {
				@Override
				public void onLogoutSuccess() {
					Log.d(TAG, "onLogoutSuccess:");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void pay(String orderId, String amount, String customInfo, String productName, String productDesc,
						   String productId, String rate, String notifyURL, String ext) {



		try {

			// Both amount and rate must be integer strings; a NumberFormatException from either is
			// caught below and no payment is started.
			int nAmount = Integer.parseInt(amount);
			int nDiamond = Integer.parseInt(rate);
			// Example: amount "6" and rate "10" give 60, formatted as "60" for the last PayParams
			// argument; the product is computed in int arithmetic.
			int nLeftDiamond = nAmount * nDiamond;

			Log.d(TAG, "nAmount " + nAmount);

			PayParams p = new PayParams(amount, customInfo, productName, productId, productDesc, String.format("%d", nLeftDiamond));
			mPluginInterface.TALTEVELPay(SUtility.gCurActivity, p, new Listener.PayListener() {
					
					@Override
					public void onPaySuccess(PayInfo result) {
						// 充值成功
						Log.i(TAG, "onPaySuccess:" + result.toString());
					}
					
					@Override
					public void onPayFailed(String reason) {
						// 充值失败					
						Log.i(TAG, "onPayFailed:" + reason);
					}
					
					@Override
					public void onPayCancel() {
						//充值取消
						Log.i(TAG, "onPayCancel:");
					}
				});		
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 1 once the exit request is issued without throwing and 0 otherwise; the user's
	 * choice arrives later through the listener, and only onExitSuccess notifies the script side.
	 */
	public static int deinit() {
		try {
			mPluginInterface.TALTEVELExit(SUtility.gCurActivity, new Listener.ExitListener() {
				
				@Override
				public void onExitSuccess() {
					// 退出成功
					Log.i(TAG, "onExitSuccess:");
					SUtility.excFromUIThread("OnSdkEvent.UserExit()");
				}
				
				@Override
				public void onExitCancel() {
					// 退出取消
					Log.i("LK_Platform", "onExitCancel:");
				}
				
			});		
			
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return 0;
	}

}
