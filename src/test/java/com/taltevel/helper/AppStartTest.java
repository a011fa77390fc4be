package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The application and the launcher activity, as Android starts them from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void applicationFillsUserAndLauncherOpensTheGame() {
		assertTrue(app instanceof OKApplication);
		assertEquals("10086", User.appId);
		assertEquals("google", User.channelId);
		assertEquals("1001", User.gameId);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals(1, Logger.getLogMode());

		Robolectric.buildActivity(OKGameLauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals("com.pelredor.lib.SLaunchActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void relaunchWithExtrasGoesToTheGameScreen() {
		Intent intent = new Intent(app, OKGameLauncherActivity.class).putExtra("push", "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Robolectric.buildActivity(OKGameLauncherActivity.class, intent).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("com.pelredor.lib.SNativeActivity", next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("push"));
	}

	@Test
	public void metaDataAndConfigFallBack() throws Exception {
		// a meta-data entry the manifest lacks leaves its User field empty
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("TALTEVEL_CHANNEL_VERSION");
		app.onCreate();
		assertEquals("", User.channelVersion);
		assertEquals("google", User.channelId);
		// the framework's own package has no ok_config.cfg: the print mode stays 1
		assertEquals(1, ((BaseApplication) app).getPrintMode(app.createPackageContext("android", 0)));
	}

	@Test
	@Config(shadows = ShadowEnvironment.class, instrumentedPackages = "com.taltevel.helper.utils")
	public void startsWithoutSdCardAndLogsToTheCache() {
		// Robolectric's own storage, removed, in a sandbox of its own, so that Logger starts afresh here
		assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState());
		assertEquals("1001", User.gameId);
		Logger.setLogMode(2);
		Logger.d("no SD card");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(app.getCacheDir(), "TALTEVEL/taltevel.log").length() > 0);
	}
}
