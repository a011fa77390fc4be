package com.taltevel.helper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * 仅用于支付时向服务端提交支付数据
 */
public class PrePayInfoWithJava {

	private HashMap<String, String> payInfo = new HashMap<String, String>();
	private Context mContext;
	private String publicKey, sign;

	/**
	 * payMentTime is fixed when this object is built, not when the request is sent. User.channelId
	 * must be non-null for the check below.
	 */
	public PrePayInfoWithJava(Context context, String productId,String productName,String productDesc,
			String chargeMoney,String chargeAmount,String cpSignType, String attachCode, String expandInfo) {
		mContext = context;
		payInfo.put("userName", User.channelUserId);
		payInfo.put("gameId", User.gameId);
		payInfo.put("cpId", User.channelId);
		//支付角色信息
		payInfo.put("role", User.roleId);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String payMentTime = sdf.format(date);
		payInfo.put("payMentTime", payMentTime);
		payInfo.put("productId", productId);
		payInfo.put("attachCode", attachCode);
		payInfo.put("expandInfo", expandInfo);
		payInfo.put("gatewayId", User.serverId);
		payInfo.put("chargeMoney", chargeMoney);
		payInfo.put("chargeAmount", chargeAmount);
		payInfo.put("productName", productName);
		payInfo.put("productDesc", productDesc);
		payInfo.put("cpSignType", cpSignType);
		payInfo.put("var", User.channelVersion);
		if(User.channelId.equals("15")){
			payInfo.put("ucGatewayId", expandInfo);
		}
	}

	/**
	 * Returns the live map. "sign" is present only after getPrePayUrl has succeeded.
	 */
	public HashMap<String, String> getPrePayInfo() {
		return payInfo;
	}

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
			publicKey = prop.getProperty("publicKey");
			// If publicKey is missing, getSign throws before the URL is read, so the method
			// returns "" and no sign is stored.
			payInfo.put("sign", getSign());
			prePayUrl = prop.getProperty(url_key);
		} catch (Exception e) {
			Logger.e("Exception: not find publicKey or " + url_key
					+ " on ok_config.cfg file !");
		}
		return prePayUrl;
	}

	/**
	 * Signs userName, cpId and gameId joined without separators. If encryption fails, the previous
	 * sign is returned, which is null on the first call.
	 */
	private String getSign() {
		if (TextUtils.isEmpty(publicKey)) {
			throw new IllegalArgumentException(
					"publicKey is empty, please check ok_config.cfg !");
		}
		Logger.d("publicKey:"+ publicKey);
		String temp = payInfo.get("userName") + payInfo.get("cpId")+ payInfo.get("gameId");
		try {
			RSAEncrypt rsaEncrypt = new RSAEncrypt();
			rsaEncrypt.loadPublicKey(publicKey);
			// NO_WRAP keeps the sign on one line.
			sign = new String(Base64.encode(rsaEncrypt.encrypt(
					rsaEncrypt.getPublicKey(), temp.getBytes()), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

}
