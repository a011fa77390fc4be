package com.taltevel.helper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 将支付相关的数据组装签名并Base64编码 用于支付时向服务端提交支付数据
 */
@Deprecated
public class PrePayInfo {

	private String userName;
	private String orderidClient;
	private String chargeMoney;
	private String gatewayId;
	private String gameId;
	private String customInfo;
	private String channelCode;
	private String signKey;
	private Context mContext;
	private final String USERNAME = "userName";
	private final String ORDERIDCLIENT = "orderidClient";
	private final String CHARGEMONEY = "chargeMoney";
	private final String GATEWAYID = "gatewayId";
	private final String GAMEID = "gameId";
	private final String CUSTOMINFO = "customInfo";
	private final String PLATNAME = "platName";
	private final String SIGN = "sign";
	
	public PrePayInfo(Context context, String customInfo, String amount,
			String orderId) {
		mContext = context;
		userName = User.channelUserId;
		orderidClient = orderId;
		chargeMoney = amount;
		gatewayId = User.serverId;
		gameId = User.gameId;
		this.customInfo = customInfo;
		channelCode = Helper.getMeteDataByKey(context, "channelCode");
		// Thrown as an Error, so callers catching only Exception will not stop it.
		if (TextUtils.isEmpty(channelCode)) {
			throw new IllegalAccessError(
					"not find mate-data channelCode on AndroieManifest.xml !");
		}
	}
	
	/**
	 * Must run before toString, since it sets signKey. A missing config or key yields null rather
	 * than "", because getProperty does not throw.
	 */
	public String getPrePayUrl(String url_key) {
		Properties prop = new Properties();
		InputStream input;
		String prePayUrl = "";
		try {
			input = mContext.getAssets().open("ok_config.cfg");
			prop.load(input);
			input.close();
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file on assets dir !");
			e.printStackTrace();
		}
		try {
			signKey = prop.getProperty("sign.key");
			prePayUrl = prop.getProperty(url_key);
		} catch (Exception e) {
			Logger.e("Exception: not find sign.key or " + url_key
					+ " on ok_config.cfg file !");
		}
		return prePayUrl;
	}

	/**
	 * Fields are joined with no separator, e.g. "u1"+"o9"+"600"+"g2"+key. Null fields become
	 * "null".
	 */
	private String getSign() {
		if (TextUtils.isEmpty(signKey)) {
			throw new IllegalArgumentException(
					"sign.key is empty, please check ok_config.cfg !");
		}
		String temp = this.userName + this.orderidClient + this.chargeMoney
				+ this.gatewayId + this.signKey;
		return Helper.MD5.getMD5(temp);
	}

	/**
	 * Returns "" when getSign throws. Base64.DEFAULT wraps lines at 76 characters and ends with a
	 * newline.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		String data = "";
		try {
			json.put(USERNAME, userName);
			json.put(ORDERIDCLIENT, orderidClient);
			json.put(GATEWAYID, gatewayId);
			json.put(GAMEID, gameId);
			json.put(CUSTOMINFO, customInfo);
			json.put(CHARGEMONEY, chargeMoney);
			json.put(PLATNAME, channelCode);
			json.put(SIGN, getSign());
			Logger.d("prePayInfo=" + json.toString());
			data = Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
