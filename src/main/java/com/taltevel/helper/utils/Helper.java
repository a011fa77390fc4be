package com.taltevel.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helper {

	/** The splash picture in assets; the app has no splash without it. */
	private static final String SPLASH_ASSET = "ok_splash.png";

	/**
	 * 读取Application的meta-data，没有时返回""
	 */
	public static String getMeteDataByKey(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("getMeteDataByKey: " + e.getMessage());
		}
		return "";
	}

	/**
	 * 载入闪屏，返回闪屏的屏幕方向；没有闪屏时返回-1000
	 */
	public static int loadSplasView(Activity activity, SplashView splashView) {
		Bitmap bitmap;
		try {
			InputStream input = activity.getAssets().open(SPLASH_ASSET);
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			return -1000;
		}
		if (bitmap == null) {
			return -1000;
		}
		splashView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
		return bitmap.getWidth() >= bitmap.getHeight() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}

	public static class MD5 {
		public static String getMD5(String content) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("utf-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException | IOException e) {
				Logger.e("getMD5: " + e.getMessage());
				return "";
			}
		}
	}
}
