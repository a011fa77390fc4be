package com.taldatec.sdk.googleplay.utils;

import android.content.Context;

import com.taltevel.helper.utils.Helper;

import java.util.HashMap;

/**
 * The pre-order request of a Google Play purchase: who buys what, for the pre-pay server.
 */
public class PrePayInfo {
	private final HashMap<String, String> payInfo = new HashMap<String, String>();

	public PrePayInfo(Context context, String userName, String serverId, String gameId, String roleId,
			String productId, String productName, String productDesc, String customInfo, String expandInfo) {
		payInfo.put("userName", userName);
		payInfo.put("serverId", serverId);
		payInfo.put("gameId", gameId);
		payInfo.put("roleId", roleId);
		payInfo.put("productId", productId);
		payInfo.put("productName", productName);
		payInfo.put("productDesc", productDesc);
		payInfo.put("customInfo", customInfo);
		payInfo.put("expandInfo", expandInfo);
		payInfo.put("cpGameId", getMeteDataByKey(context, "TALDATEC_GAME_ID"));
		payInfo.put("cpId", getMeteDataByKey(context, "cpId"));
		payInfo.put("packageName", context.getPackageName());
	}

	public HashMap<String, String> getPrePayInfo() {
		return payInfo;
	}

	public static String getMeteDataByKey(Context context, String key) {
		return Helper.getMeteDataByKey(context, key);
	}
}
