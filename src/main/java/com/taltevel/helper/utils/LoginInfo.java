package com.taltevel.helper.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从游戏传递进来的用于登陆验证的数据 登陆时需要向服务端提交登陆验证数据
 */
public class LoginInfo {

	private HashMap<String, String> loginInfo = new HashMap<String, String>();

	public LoginInfo(Context context, String appId, String userId, JSONObject data) {
		loginInfo.put("channelId", User.channelId);
		loginInfo.put("gameId", User.gameId);
		loginInfo.put("appId", appId);
		loginInfo.put("version", User.channelVersion);
		loginInfo.put("userId", userId);
		loginInfo.put("data", data.toString());
		// Added last, so the sign covers the six fields above but not itself.
		loginInfo.put("sign", getSign(loginInfo));
	}

	public HashMap<String, String> getLoginInfo() {
		return loginInfo;
	}

	@SuppressWarnings("unchecked")
	public static String getSign(Map<String, String> Loginparams){
	 	 HashMap<String, Object> params = new HashMap<String, Object>();
		 params.putAll(Loginparams);
		 params.put("key","SIGN_KEY_PLACEHOLDER");
		//取出所有的键值
		Collection<String> keyset= params.keySet();
		List<String>list=new ArrayList<String>(keyset);

		//对key键值按字典升序排序
		Collections.sort(list);

		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String key=list.get(i);
			Object value=params.get(list.get(i));
			Logger.d("key键---值="+key+":"+("key".equals(key) ? "***" : value));
			sb.append(key);
			sb.append("=");
			try {
				sb.append(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(i!=list.size()-1){
				sb.append("&");
			}
		}
		String reqParams = sb.toString();
		//对排序后的参数串做md5签名
	 	return Helper.MD5.getMD5(reqParams);
	 }

}
