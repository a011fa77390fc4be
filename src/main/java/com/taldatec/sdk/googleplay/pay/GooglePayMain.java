/*
 * Runs a Google Play in-app purchase with a server check on each side of it. initGooglePlay reads
 * keys and URLs from the property.cfg asset, binds the billing service and queries owned purchases
 * so leftover ones get verified and consumed. pay stores the order details in fields, sets up a
 * fresh IabHelper and queries inventory. Owned purchases are verified first; otherwise a pre-pay
 * request returns a payment id that becomes the purchase's developer payload. Each finished
 * purchase is sent to the verify URL, and only a reply of 1 leads to consuming it and calling the
 * caller's onSuccess. All steps share the activity, helper and order fields of one lazily created
 * instance, so initGooglePlay must run before pay.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.taldatec.sdk.googleplay.IabHelper;
import com.taldatec.sdk.googleplay.IabResult;
import com.taldatec.sdk.googleplay.Inventory;
import com.taldatec.sdk.googleplay.Purchase;
import com.taldatec.sdk.googleplay.utils.Hepler;
import com.taldatec.sdk.googleplay.utils.PrePayInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayMain {

	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult passes every result on to the
	 * helper together with its code.
	 */
	public static final int REQUEST_CODE = 100088;
	public static final String TAG = "googleplay";
	private static GooglePayMain mInstance = null;
	private Activity mActivity;
	private LKPayListener mLkPayListener;
	/**
	 * Keys and URLs are filled by initGooglePlay from property.cfg; they stay empty before that
	 * call and become null when a key or the file is missing.
	 */
	private String googlePlayKey = "";
	private String googlePlayPrePurChaseUrl = "";
	private String googleConsumeUrl = "";
	private String googlePlayEncrypt = "";

	/**
	 * Order details copied from pay's arguments and read later by the inventory and pre-pay
	 * callbacks, so a second pay call before the first finishes overwrites them.
	 */
	private String mPid = "";
	private String mCustomInfor = "";
	private String mUserName = "";
	private String mServerId = "";
	private String mRoleId;
	private String mGameId;
	private String mPname;
	private String mProductDesc;
	/**
	 * Set to 1 by initGooglePlay and 0 by pay; checkPayPurchase shows its result dialog only at 0,
	 * so verifying purchases found at startup stays silent.
	 */
	private int mPayType = 0;

	private IabHelper mHelper;
	/**
	 * Billing service interface set and cleared by the connection callbacks below; dispose unbinds
	 * only while it is non-null.
	 */
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Startup inventory listener: on success every owned purchase goes to checkPurchase; on
	 * failure it only shows an alert and does not call the pay listener.
	 */
	private final IabHelper.QueryInventoryFinishedListener gotInventoryFinishedListener_init = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
			Log.d(TAG, "###Query Inventory Finished");
			if (result.isFailure()) {
				HintDialog.getInstance().ShowAlertDialog(mActivity, "Error", result.getMessage());
			} else {
				Log.d(TAG, "###Query Inventory Successful");
				List<Purchase> purList = inv.getAllPurchases();
				Log.i(TAG, "product size:" + purList.size());
				if (purList != null && purList.size() > 0) {
					for (final Purchase purchase : purList) {
						checkPurchase(purchase);
					}
				}
			}
		}
	};

	/**
	 * Pay-time inventory listener: owned purchases are verified and consumed instead of starting a
	 * new purchase; only when none are owned does it ask the server for a payment id.
	 */
	private final IabHelper.QueryInventoryFinishedListener gotInventoryFinishedListener_pay = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
			Log.d(TAG, "###Query Inventory Finished isFailure:"+result.isFailure());
			if (result.isFailure()) {
				HintDialog.getInstance().ShowAlertDialog(mActivity, "Error", result.getMessage());
				if (mLkPayListener != null) {
					mLkPayListener.onFailed(-1);
				}
			} else {
				Log.d(TAG, "###Query Inventory Successful");
				List<Purchase> purList = inv.getAllPurchases();
				Log.i(TAG, "product list length: " + purList.size());
				if (purList != null && purList.size() > 0) {
					for (final Purchase purchase : purList) {
						checkPurchase(purchase);
					}
				} else {
					Log.i(TAG, "mCustomInfor:" + mCustomInfor);
					HintDialog.getInstance().ShowProgressDialog(mActivity, null);
					PrePayInfo preInfo = new PrePayInfo(mActivity, mUserName, mServerId, mGameId, mRoleId, mPid, mPname,
							mProductDesc, mCustomInfor, "");
					Hepler.prePayRequest(googlePlayPrePurChaseUrl, preInfo.getPrePayInfo(),
							new Hepler.PrePayListener() {
								@Override
								public void onPrePayFinish(String contentString) {
									Log.i(TAG, "payload reply:" + contentString);
									HintDialog.getInstance().DismissProgressDialog();
									// A non-empty payment id means the server accepted the order;
									// it becomes the developer payload that checkPurchase later
									// sends back for verification.
									String payloadResult = checkPayLoadResult(contentString);
									if (!TextUtils.isEmpty(payloadResult)) {
										Log.i(TAG, "begin google pay:" + mPid);
										try {
											mHelper.launchPurchaseFlow(mActivity, mPid, REQUEST_CODE,
													purchaseFinishedListener_, payloadResult);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										Log.i(TAG, "--------checkPayLoadResult is null----------");
										if (mLkPayListener != null) {
											mLkPayListener.onFailed(-1);
										}
									}
								}
							});
				}
			}
		}
	};

	/**
	 * Runs when the Play purchase flow ends; a successful purchase goes to server verification,
	 * and the pay listener hears of success only after the consume step.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, final Purchase info) {
			Log.i(TAG, "OnIabPurchaseFinishedListener pay result:" + result + "pay info:" + info);
			if (result.isFailure()) {
				// no alert is shown for a user cancel
				if (result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
					HintDialog.getInstance().ShowAlertDialog(mActivity, "Error", "pay cancel");
					if (mLkPayListener != null) {
						mLkPayListener.onFailed(-1);
					}
				}
				return;
			} else if (info != null) {
				checkPurchase(info);
			}
		}
	};
	/**
	 * Last step of a payment: consuming the purchase lets the same product be bought again; the
	 * pay listener receives "1" on success and -1 otherwise.
	 */
	private final IabHelper.OnConsumeFinishedListener consumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {

				if (mLkPayListener != null) {
					mLkPayListener.onSuccess("1");
				}
				Log.i(TAG, "OnConsumeFinishedListener pay success");
			} else {
				Log.i(TAG, "OnConsumeFinishedListener pay fail");

				if (mLkPayListener != null) {
					mLkPayListener.onFailed(-1);
				}
			}
		}
	};

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static GooglePayMain getInstance() {
		if (mInstance == null) {
			mInstance = new GooglePayMain();
		}
		return mInstance;
	}

	/**
	 * Looks up a resource by name in the host app's package, so strings such as
	 * GooglePlayPay_ErrorTitle must be defined by that app; getIdentifier returns 0 when the name
	 * is absent.
	 */
	private int getResourceId(String fileName, String fileType) {
		return mActivity.getResources().getIdentifier(fileName, fileType, mActivity.getPackageName());
	}

	public void initGooglePlay(Activity activity) {
		try {
			// Must be set first, since getProperties and every later dialog use this activity.
			mActivity = activity;
			googlePlayKey = getProperties(mActivity, "ENCODEDPUBLICKEY");
			googlePlayPrePurChaseUrl = getProperties(mActivity, "PRE_PAY_URL");
			googleConsumeUrl = getProperties(mActivity, "CONSUME_VERIFY_URL");
			googlePlayEncrypt = getProperties(mActivity, "PRE_PAY_KEY");
			Log.i(TAG, "initGooglePlay={googlePlayKey=" + googlePlayKey + ", googlePlayPrePurChaseUrl="
					+ googlePlayPrePurChaseUrl + ", googleConsumeUrl=" + googleConsumeUrl + ", googlePlayEncrypt="
					+ (TextUtils.isEmpty(googlePlayEncrypt) ? "" : "***") + "}");
			// Setting the package makes the intent explicit, which bindService requires on Android
			// 5.0 and later.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			mPayType = 1;
			mHelper = new IabHelper(mActivity, googlePlayKey);
			mHelper.enableDebugLogging(true);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.i(TAG, "init failed");
					} else if (result.isSuccess()) {
						try {
							// Queries owned purchases so any that were paid but not consumed in an
							// earlier session are verified and consumed now.
							mHelper.queryInventoryAsync(gotInventoryFinishedListener_init);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pay(String pid, String userName, String serverId, String gameId, String roleId, String pName,
			String expandInfo, String customInfor, String productDesc, LKPayListener lkPayListener) {
		Log.d(TAG, "--------begin google pay---");

		mGameId = gameId;
		mRoleId = roleId;
		mPid = pid;
		mCustomInfor = customInfor;
		mPname = pName;
		mUserName = userName;
		mServerId = serverId;
		mPayType = 0;
		mLkPayListener = lkPayListener;
		mProductDesc = productDesc;

		// Each pay call builds and sets up a new helper, replacing the one from initGooglePlay;
		// all later callbacks use whichever helper the field holds.
		mHelper = new IabHelper(mActivity, googlePlayKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					if (mHelper.setupDone() == false) {
						HintDialog.getInstance().ShowAlertDialog(
								mActivity,
								mActivity.getResources().getString(
										getResourceId("GooglePlayPay_ErrorTitle", "string")),
								mActivity
										.getResources()
										.getString(getResourceId("GooglePlayPay_Init_faile",
												"string")));

					} else {
						try {
							mHelper.queryInventoryAsync(gotInventoryFinishedListener_pay);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.d(TAG, "-----goGooglepay failed-----");
					if (mLkPayListener != null) {
						mLkPayListener.onFailed(-1);
					}
				}
			}
		});
	}

	/**
	 * Sends payload, original JSON and signature, plus game and cp ids from
	 * PrePayInfo.getMeteDataByKey, to the verify URL. A rejected reply leaves the purchase owned,
	 * so the next inventory query sends it again.
	 */
	private void checkPurchase(final Purchase purchase) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("payload", purchase.getDeveloperPayload());
		paramMap.put("json", purchase.getOriginalJson());
		paramMap.put("sign", purchase.getSignature());
		paramMap.put("cpGameId", PrePayInfo.getMeteDataByKey(mActivity,"TALDATEC_GAME_ID"));
		paramMap.put("cpId", PrePayInfo.getMeteDataByKey(mActivity,"cpId"));

		Hepler.checkPurchaseRequest(googleConsumeUrl, paramMap, new Hepler.CheckPurchaseListener() {
			@Override
			public void checkPurchaseFinish(String contentString) {
				Log.i(TAG, "lk_sdk_check:payload:" + purchase.getDeveloperPayload() + ",json:"
						+ purchase.getOriginalJson() + ",sign:" + purchase.getSignature() + ",cpGameId:"
						+ mGameId);
				if (checkPayPurchase(contentString)) {
					// Posts the consume to the main looper so it runs on the main thread whatever
					// thread delivers the server reply.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "checkPurchase success to consume");
							try {
								mHelper.consumeAsync(purchase, consumeFinishedListener_);
							} catch (IabHelper.IabAsyncInProgressException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					Log.d(TAG, "+++++++==CheckPurchase = " + contentString);
				}

			}
		});

	}

	/**
	 * Parses the pre-pay reply; text that is not JSON becomes an empty object, so both fields read
	 * as empty strings. Example: {"result":"1","payMentId":"A7"} returns "A7", while
	 * {"result":"0"} shows an error alert and returns null.
	 */
	private String checkPayLoadResult(String resultString) {
		JSONObject js = null;
		try {
			js = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (js == null) {
			js = new JSONObject();
		}
		String payMentId = js.optString("payMentId");
		String code = js.optString("result");
		Log.d(TAG, "code  : " + code + ",payMentId:" + payMentId);
		if (!"1".equalsIgnoreCase(code)) {
			String messageString = mActivity.getResources().getString(
					getResourceId("GooglePlayPay_sing_error", "string"));

			if (messageString != null && messageString.length() != 0) {
				Log.i(TAG, "checkPayLoadResult error info:" + messageString);
				HintDialog.getInstance().ShowAlertDialog(
						mActivity,
						mActivity.getResources().getString(
								getResourceId("GooglePlayPay_ErrorTitle", "string")),
						messageString);
			}
			payMentId = null;
		}

		return payMentId;
	}

	/**
	 * Reads the verify reply as a plain integer; 1 returns true with a success message, any other
	 * number returns false with a retry message.
	 */
	private Boolean checkPayPurchase(String reString) {
		int code = Integer.valueOf(reString).intValue();
		Boolean resultBoolean = false;
		String messageString;
		switch (code) {
		case 1:
			messageString = mActivity.getResources().getString(
					getResourceId("GooglePlayPay_Purchase_Success", "string"));
			resultBoolean = true;
			break;
		default:
			messageString = mActivity.getResources().getString(
					getResourceId("GooglePlayPay_Purchase_fail_lateragain", "string"));

			break;
		}
		if (messageString.length() != 0) {
			Log.i(TAG, "lk_sdk_pay:" + messageString + ";code:" + code);
			if (mPayType == 0) {

				HintDialog.getInstance().ShowAlertDialog(
						mActivity,
						mActivity.getResources().getString(
								getResourceId("GooglePlayPay_ErrorTitle", "string")),
						messageString);
			}

		}

		return resultBoolean;
	}

	/**
	 * Unbinds only while connected, then disposes and clears the helper so later onActivityResult
	 * calls do nothing.
	 */
	public void dispose(Activity activity) {
		if (mService != null) {
			activity.unbindService(mServiceConn);
		}

		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}

	/**
	 * The host activity must forward its results here so the helper receives the outcome of the
	 * purchase flow started with REQUEST_CODE.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Loads the property.cfg asset again for each key; any failure is printed and yields null.
	 */
	private String getProperties(Context context, String key) {
		Properties properties = null;
		String upropertiesString = null;
		try {
			properties = new Properties();
			properties.load(context.getAssets().open("property.cfg"));
			upropertiesString = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upropertiesString;
	}
}
