package com.taltevel.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

	private static final String PREFS = "taltevel_device";

	/**
	 * SDK生成的设备id，安装期间不变
	 */
	public static synchronized String id(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString("installid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("installid", id).commit();
		}
		return id;
	}
}
