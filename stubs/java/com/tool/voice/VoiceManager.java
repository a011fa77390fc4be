package com.tool.voice;

import android.content.Context;
import android.util.Log;

/** STAND-IN for the game's voice chat library (com.tool.voice): init and deinit with the game screen, logged. */
public class VoiceManager {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
		Log.d("VoiceManager", "voice init");
	}

	public static void deinit() {
		Log.d("VoiceManager", "voice deinit" + (context == null ? " (not inited)" : ""));
		context = null;
	}
}
