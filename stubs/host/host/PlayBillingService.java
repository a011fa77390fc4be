package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Play Store's in-app billing service, bound under Robolectric for action
 * com.android.vending.billing.InAppBillingService.BIND. It answers unpaid: billing supported, nothing owned, and a
 * buy screen that ends with an error and no purchase. Only a test's own call to {@link #ownPurchase} makes it list
 * an owned purchase.
 */
public final class PlayBillingService extends IInAppBillingService.Stub {

	public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final int OK = 0, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private static PlayBillingService installed;

	/** sku -> {purchase data, signature, purchase token} */
	private final Map<String, String[]> owned = new LinkedHashMap<>();
	/** the purchase tokens the app asked to consume */
	public final List<String> consumeRequests = Collections.synchronizedList(new ArrayList<>());
	/** the developer payload of the last buy the app opened */
	public volatile String buyPayload;
	private String buying;

	/** Installs a fresh service: the app's bindService for the action reaches it. */
	public static PlayBillingService install() {
		Application app = RuntimeEnvironment.getApplication();
		installed = new PlayBillingService();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), installed);
		return installed;
	}

	/** Tests only: the user owns an unconsumed purchase with this data signature. */
	public static void ownPurchase(String sku, String payload, String signature) throws JSONException {
		JSONObject data = new JSONObject().put("orderId", "GPA.0000-" + sku).put("packageName",
				RuntimeEnvironment.getApplication().getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", "token." + sku);
		synchronized (installed) {
			installed.owned.put(sku, new String[] {data.toString(), signature, "token." + sku});
		}
	}

	/**
	 * The Play Store's buy screen that the activity opened ends, as an unpaid store ends it: an error, no purchase.
	 * Returns false when no buy screen is open.
	 */
	public static boolean answerBuy(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		if (installed.buying == null || request == null) {
			return false;
		}
		System.out.println("[play] buy screen for " + installed.buying + " ends: error " + ERROR + ", no purchase");
		installed.buying = null;
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", ERROR));
		return true;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		buying = sku;
		buyPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen,
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] item : owned.values()) {
			data.add(item[0]);
			signatures.add(item[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumeRequests.add(purchaseToken);
		return owned.values().removeIf(item -> item[2].equals(purchaseToken)) ? OK : ITEM_NOT_OWNED;
	}
}
