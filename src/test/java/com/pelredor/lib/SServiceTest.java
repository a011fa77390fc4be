package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.LauncherRuns;

/** SService (push module, heartbeat, notifications) and SReciever. */
@RunWith(RobolectricTestRunner.class)
public class SServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Thread.UncaughtExceptionHandler handler;
	private File data;

	@Before
	public void setUp() throws Exception {
		// SService installs its own handler for the whole process
		handler = Thread.getDefaultUncaughtExceptionHandler();
		data = GameSetup.installed();
		SService.g_ScheduleCounter = 0;
	}

	@After
	public void tearDown() {
		GameSetup.processEnds();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private static List<String> push() {
		List<String> lines = new ArrayList<>();
		for (String line : GameSetup.engine()) {
			if (line.startsWith("push ")) {
				lines.add(line);
			}
		}
		return lines;
	}

	@Test
	public void pushModuleHeartbeatAndNotifications() {
		Robolectric.buildService(SService.class).create();
		assertEquals(Collections.singletonList("push reload data=" + data.getPath()), push());
		SService.timeStartup(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		List<String> beats = push().subList(1, push().size());
		assertEquals(Arrays.asList("push schedule", "push breathe", "push breathe", "push breathe", "push breathe",
				"push breathe", "push schedule", "push breathe", "push breathe"), beats);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SService.notification("TenCold", "Your energy is full", 0);
		Notification n = shadowOf(nm).getNotification(SService.g_NotificationId);
		assertEquals("TenCold", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(n.extras.get(Notification.EXTRA_PICTURE));
		assertEquals(SLaunchActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// the JSON form: its text, with the picture from the data folder
		SService.notification("TenCold", "{\"Txt\":\"The dragon is back\",\"ImgURL\":\"resbase/back/1.jpg\"}", 0);
		n = shadowOf(nm).getNotification(SService.g_NotificationId);
		assertEquals("The dragon is back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		// a picture that is not there: the text alone
		SService.notification("TenCold", "{\"Txt\":\"No picture\",\"ImgURL\":\"resbase/back/9.jpg\"}", 0);
		n = shadowOf(nm).getNotification(SService.g_NotificationId);
		assertEquals("No picture", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(n.extras.get(Notification.EXTRA_PICTURE));

		SService.clearAllNotify();
		assertEquals(0, shadowOf(nm).size());
		// none while the game screen is on top
		ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
		game.topActivity = new ComponentName(app, SNativeActivity.class);
		game.numRunning = 1;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(game));
		SService.notification("TenCold", "Your energy is full", 0);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void beforeTheInstallTheServiceLoadsNothing() {
		app.getSharedPreferences("global", 0).edit().clear().commit();
		Robolectric.buildService(SService.class).create();
		assertTrue(push().isEmpty());
	}

	@Test
	public void recieverRestartsTheServiceAndPassesNetworkChangesToTheGame() {
		Robolectric.buildService(SService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the game is not running: the service restarts, the engine hears nothing
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(GameSetup.engine().stream().anyMatch(line -> line.contains("NetChange")));

		GameSetup.start(0);
		LauncherRuns.network(LauncherRuns.MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SUtility.SNET_MOBILE, SUtility.gNetState);
		assertTrue(GameSetup.engine().contains("script OnCoreEvent.NetChange(" + SUtility.SNET_MOBILE + ")"));
	}
}
