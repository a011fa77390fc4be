package com.pelredor.lib;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The data folder as the launcher's install leaves it (resbase from the assets), and what reached the engine. */
final class GameSetup {

	/** A fresh process after the install: the global settings point at a data folder with resbase in it. */
	static File installed() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File data = new File(app.getFilesDir(), "game");
		try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("base/resbase.spk"))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				File out = new File(data, e.getName());
				out.getParentFile().mkdirs();
				Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		try (InputStream cfg = app.getAssets().open("launcher.cfg")) {
			Files.copy(cfg, new File(data, "launcher.cfg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		app.getSharedPreferences("global", 0).edit().putString("DataPath", data.getPath())
				.putString("LibPath", new File(data, "libs").getPath())
				.putString("LogPath", new File(data, "gameclient.log").getPath()).commit();
		STinyGame.strinited = false;
		STinyGame.szResString.clear();
		processEnds();
		return data;
	}

	/** The game's statics as a new process has them (tests after this one start clean). */
	static void processEnds() {
		SUtility.bNativeEntered = false;
		SUtility.gCurActivity = null;
		SSDK.gSDKInited = false;
	}

	/** SNativeActivity as SLaunchActivity starts it. */
	static ActivityController<SNativeActivity> start(int logoShow) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SNativeActivity.class).setAction(Intent.ACTION_MAIN).putExtra("LogoShow", logoShow);
		if (logoShow == 1) {
			intent.putExtra("LogoState", 1).putExtra("LogoTime", 500L);
		}
		return Robolectric.buildActivity(SNativeActivity.class, intent).setup();
	}

	/** The calls and script lines the engine stand-in logged. */
	static List<String> engine() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			lines.add(item.msg);
		}
		return lines;
	}

	private GameSetup() {
	}
}
