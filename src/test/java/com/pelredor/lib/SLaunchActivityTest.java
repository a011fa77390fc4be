package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import host.LauncherRuns;
import host.LauncherServer;
import host.StandInServer;

/** SLaunchActivity as the launcher icon starts it, on the phone of host.LauncherRuns. */
@RunWith(RobolectricTestRunner.class)
public class SLaunchActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> started = new ArrayList<>();
	private ActivityController<SLaunchActivity> controller;
	private boolean noGles;
	private AlertDialog lastDialog;

	@Before
	public void phone() throws Exception {
		StandInServer.start();
		LauncherRuns.device(LauncherRuns.WIFI);
		SLaunchActivity.updating = false;
	}

	@After
	public void release() {
		LauncherRuns.release();
	}

	@Test
	public void splashPlaysTheVideoThenTheLogosThenTheLoadingShow() {
		start();
		assertTrue(until(() -> dialogShown(SVedioScreen.class)));
		assertTrue(until(() -> dialogShown(SLogoScreen.class)));
		boolean tips = until(() -> STinyGame.szResString.size() == 3 && SUtility.gCommentView.getText().toString().startsWith("Tip:"));
		assertTrue(STinyGame.szResString + " / " + SUtility.gCommentView.getText(), tips);
		assertTrue(until(this::launched));
		// the logos have run their course before the game is asked for
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.getClass().getName(), d.isShowing() && (d instanceof SVedioScreen || d instanceof SLogoScreen));
		}
	}

	@Test
	public void deviceWithoutOpenGlEs2IsRefused() {
		noGles = true;
		ConfigurationInfo es11 = new ConfigurationInfo();
		es11.reqGlEsVersion = 0x10001;
		shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(es11);
		start();
		assertTrue(until(() -> "The graphics chip does not support OpenGL ES 2.0.".contentEquals(SUtility.gNoticeView.getText())));
		idle(2);
		assertTrue("the player sees the refusal", SUtility.gNoticeView.isShown());
		assertTrue(prefs().getBoolean("FirstRun", true));
		assertEquals("", prefs().getString("DataPath", ""));
		assertFalse(launched());
	}

	@Test
	public void firstRunInstallsTheDataFolderFromAssetsPacksAndObb() throws Exception {
		start();
		assertTrue(until(this::launched));
		File data = new File(SUtility.getDataPath());
		assertEquals(app.getExternalFilesDir(null), data);
		for (String f : new String[] {"launcher.cfg", "version.ini", "gamesettings.ini", "paklist.txt", "paks/base.pak",
				"resbase/launchersettings.ini", "resbase/back/1.jpg", "paks/obb.pak"}) {
			assertTrue(f, new File(data, f).isFile());
		}
		assertEquals(64 * 1024, new File(data, "paks/obb.pak").length());
		assertFalse(prefs().getBoolean("FirstRun", true));
		assertEquals(StandInServer.BASE + "/launcher/dump", prefs().getString("DumpURL", ""));
		assertTrue(Files.readString(new File(data, "gameclient.log").toPath()).contains("GEnter event 1"));
	}

	@Test
	public void otherAbiGetsItsLibrariesFromBaseUrlAndAFullInstall() {
		String abi = Build.CPU_ABI;
		Locale locale = Locale.getDefault();
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		// a phone in Persian, whose digits are not ASCII: the library URL still has the version's
		Locale.setDefault(new Locale("fa"));
		try {
			start();
			assertTrue(until(this::launched));
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
			Locale.setDefault(locale);
		}
		for (String lib : new String[] {"libcompress.so", "libcurl.so", "libautoupdater.so", "libgnustl_shared.so"}) {
			assertTrue(lib, new File(SUtility.getLibPath(), lib).length() > 0);
		}
		assertEquals(1, StandInServer.requests("/launcher/lib/1_0_0_1/x86/libcurl.so.zp").size());
		assertTrue(engineLog().contains("startUpdate install=1"));
		assertTrue(prefs().getBoolean("FullInstalled", false));
	}

	@Test
	public void brokenInstallIsRepairedKeepingUsers() throws Exception {
		start();
		assertTrue(until(this::launched));
		finish();
		File data = new File(SUtility.getDataPath());
		assertTrue(new File(data, "paks/base.pak").delete());
		File users = new File(data, "users/me.dat");
		users.getParentFile().mkdirs();
		Files.write(users.toPath(), new byte[] {1});

		start();
		AlertDialog broken = waitDialog();
		assertEquals("Game files are missing; they will be installed again.", shadowOf(broken).getMessage().toString());
		tap(broken, AlertDialog.BUTTON_POSITIVE);
		assertTrue(until(this::launched));
		assertTrue(new File(data, "paks/base.pak").isFile());
		assertTrue(users.isFile());
	}

	@Test
	public void corruptObbFailsItsCrcAndIsDeleted() throws Exception {
		File obb = LauncherRuns.obb();
		byte[] bytes = Files.readAllBytes(obb.toPath());
		// one byte of the stored pack changed: the entry's CRC no longer matches
		bytes[50] ^= 1;
		Files.write(obb.toPath(), bytes);
		start();
		assertTrue(until(() -> !obb.exists()));
		assertFalse(new File(SUtility.getDataPath(), "paks/obb.pak").exists());
		// Play is asked for it again; when its download completes the install goes on
		assertTrue(until(() -> shadowOf(app).peekNextStartedService() != null));
		assertEquals(ObbDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		LauncherRuns.obb();
		controller.get().onDownloadStateChanged(com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_COMPLETED);
		assertTrue(until(this::launched));
		assertTrue(new File(SUtility.getDataPath(), "paks/obb.pak").isFile());
	}

	@Test
	public void noNetworkAsksToRetryOrQuit() throws Exception {
		LauncherRuns.network(LauncherRuns.NONE);
		start();
		AlertDialog noNet = waitDialog();
		assertEquals("No network connection. Please check your network and try again.", shadowOf(noNet).getMessage().toString());
		tap(noNet, AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = waitDialog();
		assertTrue(again != noNet);
		assertEquals(0, quitBy(again, AlertDialog.BUTTON_NEGATIVE));
		assertTrue(Files.readString(new File(SUtility.getLogPath()).toPath()).contains("GEnter error user net cancel"));
		assertFalse(launched());
	}

	@Test
	public void updateOnWifiDownloadsTheOfferedFiles() throws Exception {
		install();
		LauncherRuns.offer("version=1.0.0.2", "file=paks/update1.pak 3145728", "file=paks/update2.pak 1048576");
		ShadowLog.clear();
		start();
		assertTrue(until(this::launched));
		File data = new File(SUtility.getDataPath());
		assertEquals(3145728, new File(data, "paks/update1.pak").length());
		assertEquals(1048576, new File(data, "paks/update2.pak").length());
		assertFalse(new File(data, "update_offer.ini").exists());
		assertTrue(engineLog().contains("update event type=1 sub=6 params=2,4194304,1"));
		// Wi-Fi: no prompt, the engine is told to go on
		assertTrue(engineLog().contains("answer param 2 = 1"));
		assertTrue(engineLog().contains("update event type=1 sub=4"));
	}

	@Test
	public void updateOnMobileDataAsksFirstUnlessSmall() throws Exception {
		install();
		LauncherRuns.network(LauncherRuns.MOBILE);
		// under the Warningline of launcher.cfg (1024 KB): no prompt
		LauncherRuns.offer("version=1.0.0.2", "file=paks/small.pak 4096");
		start();
		assertTrue(until(this::launched));
		assertEquals(4096, new File(SUtility.getDataPath(), "paks/small.pak").length());
		finish();

		LauncherRuns.offer("version=1.0.0.3", "file=paks/big.pak 3145728");
		start();
		AlertDialog prompt = waitDialog();
		assertEquals("The update is 3.0 MB and you are not on Wi-Fi. Download it now?", shadowOf(prompt).getMessage().toString());
		assertEquals(0, quitBy(prompt, AlertDialog.BUTTON_NEGATIVE));
		assertTrue(engineLog().contains("answer param 2 = 0"));
		assertFalse(new File(SUtility.getDataPath(), "paks/big.pak").exists());
		answerLeftDialogs();
	}

	@Test
	public void selfUpdateStartsTheLauncherAgain() throws Exception {
		install();
		LauncherRuns.offer("version=1.0.1.0", "self=1", "file=reinstall.apk 2048");
		start();
		assertTrue(until(() -> collect() || started.stream().anyMatch(i -> SLaunchActivity.class.getName().equals(i.getComponent().getClassName()))));
		assertFalse(launched());
		assertTrue(until(() -> controller.get().isFinishing()));
	}

	@Test
	public void launchPreInitsTheEngineThenStartsServiceAndGameScreen() {
		start();
		assertTrue(until(this::launched));
		Intent game = started.get(started.size() - 1);
		assertEquals(0, game.getIntExtra("LogoShow", -1));
		assertEquals(SService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		String log = engineLog();
		assertTrue(log.indexOf("preInitEngine data=" + SUtility.getDataPath()) < log.indexOf("downloadSvrList"));
		assertTrue(SUtility.GEnterIsDone());
	}

	@Test
	public void failedUpdateShowsTheErrorAndUploadsTheReport() throws Exception {
		install();
		LauncherServer.reports.clear();
		// the offered file cannot be written: version.ini is a file, not a folder; its download takes 2 s, as over a
		// network, so the launcher's notice is up when the failure looks for it
		LauncherRuns.offer("version=1.0.0.2", "file=version.ini/x.pak 1048576");
		start();
		AlertDialog error = waitDialog();
		assertEquals("The update failed. Please try again later.", shadowOf(error).getMessage().toString());
		assertEquals(1, LauncherServer.reports.size());
		StandInServer.Request report = LauncherServer.reports.get(0);
		assertEquals("gameclient.log", report.form().get("name"));
		assertTrue(report.text().contains("GEnter error update process failed"));
		tap(error, AlertDialog.BUTTON_POSITIVE);
		idle(1);
		assertFalse(launched());
	}

	@Test
	public void loadingShowSkipsAMissingBackgroundAndTakesTaps() throws Exception {
		File data = GameSetup.installed();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SUtility.gCurActivity = act;
		RelativeLayout show = new RelativeLayout(act);
		act.setContentView(show);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
		File tips = new File(data, "updatetips.ini");
		// the tips name background 2, which resbase/back lacks: background 1 is still shown with its point
		Files.writeString(tips.toPath(), "[back]\nseq=0|1\n");
		STinyGame game = new STinyGame();
		game.Prepare(act, act.getWindow(), show, new TextView(act));
		assertEquals(1, game.backPoints.length);
		assertTrue(game.backImages[0] != null);
		act.getWindow().getDecorView().dispatchTouchEvent(down);
		// once the served tips have landed, tips naming only a missing background: a tap changes nothing
		long served = Files.size(Paths.get("stubs/host/launcher/updatetips.ini"));
		assertTrue(until(() -> tips.length() == served));
		Files.writeString(tips.toPath(), "[back]\nseq=1\n");
		game.refreshBack();
		assertTrue(STinyGame.curBackShown.isEmpty());
		act.getWindow().getDecorView().dispatchTouchEvent(down);
		STinyGame.strinited = false;
		STinyGame.szResString.clear();
		GameSetup.processEnds();
	}

	@Test
	public void theLauncherWaitsForAnAnswerWithoutSpinning() throws Exception {
		LauncherRuns.network(LauncherRuns.NONE);
		start();
		AlertDialog noNet = waitDialog();
		ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
		long waiting = controller.get().launcherThread.getId();
		long before = cpu.getThreadCpuTime(waiting);
		Thread.sleep(1000);
		// a second of waiting for the player's answer costs the launcher's thread next to no CPU time
		long used = cpu.getThreadCpuTime(waiting) - before;
		assertTrue(used + " ns", used < 100_000_000L);
		assertEquals(0, quitBy(noNet, AlertDialog.BUTTON_NEGATIVE));
	}

	// ---------------------------------------------------------------- the player and the clock

	private void install() {
		start();
		assertTrue(until(this::launched));
		finish();
	}

	private void start() {
		started.clear();
		controller = Robolectric.buildActivity(SLaunchActivity.class, new Intent(app, SLaunchActivity.class)).setup();
		if (!noGles) {
			LauncherRuns.gles(controller.get());
		}
		controller.windowFocusChanged(true);
	}

	private void finish() {
		idle(4);
		controller.pause().stop().destroy();
	}

	private boolean launched() {
		collect();
		return started.stream().anyMatch(i -> SNativeActivity.class.getName().equals(i.getComponent().getClassName()));
	}

	private boolean collect() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(next);
		}
		return false;
	}

	private boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			idle(0);
		}
		return false;
	}

	private void idle(int seconds) {
		for (int i = 0; i <= seconds * 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private AlertDialog waitDialog() {
		AlertDialog[] found = new AlertDialog[1];
		assertTrue(until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			found[0] = d;
			return d != null && d != lastDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		}));
		lastDialog = found[0];
		return found[0];
	}

	private void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button and waits (bounded) for the app to end its process; returns the exit status. */
	private int quitBy(AlertDialog dialog, int which) {
		try {
			tap(dialog, which);
			long end = System.currentTimeMillis() + 30_000;
			while (System.currentTimeMillis() < end) {
				idle(0);
			}
		} catch (LauncherRuns.ProcessExit e) {
			return e.status;
		}
		throw new AssertionError("the process did not end");
	}

	/** After the process "ended", the launcher's thread still waits on the error dialog it shows: answer it. */
	private void answerLeftDialogs() {
		AlertDialog left = waitDialog();
		tap(left, AlertDialog.BUTTON_POSITIVE);
		idle(1);
	}

	private boolean dialogShown(Class<?> type) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing());
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("global", 0);
	}

	private static String engineLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}
}
