package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.utils.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import host.ChannelRuns;
import host.PlayBillingService;
import host.PlayPayServer;
import host.StandInServer;

/** SSDK's statics as the engine calls them, on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class SSDKTest {

	private File data;
	private ActivityController<SNativeActivity> controller;
	private SNativeActivity game;
	private final List<String> sdk = new ArrayList<>();
	private final ActivityLifecycleHook.ActivityPauseHook paused = a -> sdk.add("pause");
	private final PayHook.PayFailedHook payFailed = msg -> sdk.add("payFailed " + msg);

	@Before
	public void setUp() throws Exception {
		data = GameSetup.installed();
		StandInServer.start();
		PlayBillingService.install();
		PluginInterface.getInstance().addActivityPause(paused);
		PluginInterface.getInstance().addPayFailed(payFailed);
		controller = GameSetup.start(0);
		game = controller.get();
		game.showWait(false);
		SSDK.init(game, "");
		shadowOf(Looper.getMainLooper()).idle();
		// the GF SDK's permission notice
		ChannelRuns.pressDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@After
	public void tearDown() {
		GameSetup.processEnds();
		PluginInterface.getInstance().removeActivityPause(paused);
		PluginInterface.getInstance().removePayFailed(payFailed);
	}

	@Test
	public void loginPayAndExitReachTheScript() {
		SSDK.login(game, "");
		ChannelRuns.logInAsGuest(new AndroidHost());
		assertNotNull(SSDK.gUserId);
		List<String> engine = GameSetup.engine();
		assertTrue(engine.contains("log SDKLog: Request login"));
		assertTrue(engine.contains("script OnSdkEvent.Notify('" + SSDK.gUserId + "=" + SSDK.gToken + "')"));
		SSDK.mLoginCallback.onloginFailed("wrong password");
		SSDK.mLoginCallback.onLoginCancel();
		engine = GameSetup.engine();
		assertTrue(engine.contains("script OnSdkEvent.NewLoginFailedResult([[wrong password]])"));
		assertTrue(engine.contains("script OnSdkEvent.LoginCancel()"));

		// after init the pause reaches the SDK too
		controller.pause().resume();
		assertTrue(sdk.contains("pause"));

		// Play answers unpaid
		int orders = StandInServer.requests(PlayPayServer.PRE_PAY).size();
		SSDK.pay("order-1", "6", "role=70001", "60 gems", "60 gems for 6", "com.telvinex.tencold.gem60", "10", "", "");
		new AndroidHost().settle(5);
		assertTrue(PlayBillingService.answerBuy(game));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sdk.contains("payFailed -1"));
		assertEquals(orders + 1, StandInServer.requests(PlayPayServer.PRE_PAY).size());
		// an amount that is no number: nothing is ordered
		SSDK.pay("order-2", "six", "role=70001", "60 gems", "60 gems", "com.telvinex.tencold.gem60", "10", "", "");
		new AndroidHost().settle(2);
		assertEquals(orders + 1, StandInServer.requests(PlayPayServer.PRE_PAY).size());

		assertEquals(1, SSDK.deinit());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameSetup.engine().contains("script OnSdkEvent.UserExit()"));
	}

	@Test
	public void eachFeedbackCommand() throws Exception {
		SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"1\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"0\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SSDK.feedback("{\"Cmd\":\"ClearBackground\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, game.getWindow().getDecorView().getBackground());

		// uploads: a file to the URL given, the log to DumpURL with its type
		File shot = new File(data, "shot.txt");
		Files.write(shot.toPath(), "screen shot".getBytes());
		StandInServer.handle("/game/upload", request -> "ok");
		StandInServer.handle("/game/dump", request -> "ok");
		game.getSharedPreferences("global", 0).edit().putString("DumpURL", StandInServer.BASE + "/game/dump").commit();
		SUtility.appendLog("the game's log");
		SSDK.feedback("{\"Cmd\":\"BackGroundUpload\",\"FilePath\":\"" + shot + "\",\"URLPath\":\"" + StandInServer.BASE + "/game/upload\"}");
		SSDK.feedback("{\"Cmd\":\"ReportByType\",\"Type\":\"pay\"}");
		for (int i = 0; i < 100 && (StandInServer.requests("/game/upload").isEmpty() || StandInServer.requests("/game/dump").isEmpty()); i++) {
			Thread.sleep(100);
		}
		assertEquals("screen shot", StandInServer.requests("/game/upload").get(0).text());
		StandInServer.Request dump = StandInServer.requests("/game/dump").get(0);
		assertTrue(dump.query.contains("type=pay"));
		assertTrue(dump.text().contains("the game's log"));

		// role data
		SSDK.feedback("{\"Cmd\":\"CreateRole\",\"userId\":\"GF1\",\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"70001\",\"roleName\":\"Knight\",\"createRoleTime\":1796900000,\"roleCareer\":\"sword\"}");
		assertEquals("Knight", User.roleName);
		SSDK.feedback("{\"Cmd\":\"EnterGame\",\"userId\":\"GF1\",\"serverId\":\"7\",\"roleId\":\"70001\",\"roleName\":\"Knight\",\"roleLevel\":3,\"vipLevel\":1,\"roleBalance\":\"120\"}");
		assertEquals("3", String.valueOf(User.roleLevel));
		SSDK.feedback("{\"Cmd\":\"UpdateLevel\",\"roleId\":\"70001\",\"roleName\":\"Knight\",\"roleLevel\":4,\"vipLevel\":1,\"roleBalance\":\"80\"}");
		assertEquals("4", String.valueOf(User.roleLevel));

		// GF: guest or account login, an event, the binding screen
		com.telvinex.gftc.LoginActivity._AccWay = 1;
		SSDK.feedback("{\"Cmd\":\"GetAccountGuestOrNot\"}");
		com.telvinex.gftc.LoginActivity._AccWay = 0;
		SSDK.feedback("{\"Cmd\":\"GetAccountGuestOrNot\"}");
		List<String> engine = GameSetup.engine();
		assertEquals("script OnSdkEvent.GetAccountGuestOrNot(0)", engine.get(engine.size() - 2));
		assertEquals("script OnSdkEvent.GetAccountGuestOrNot(1)", engine.get(engine.size() - 1));
		SSDK.feedback("{\"Cmd\":\"SendEvent\",\"eventName\":\"level_up\",\"keyPairs\":\"level\",\"valuePairs\":\"4\"}");
		assertTrue(ShadowLog.getLogsForTag("Kochava").stream().anyMatch(item -> item.msg.contains("level_up")));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		SSDK.feedback("{\"Cmd\":\"TALTEVELBinding\",\"bindParams\":\"\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.telvinex.gftc.BindingActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// the browser with the engine's page
		SSDK.feedback("{\"Cmd\":\"TriggerWeb\",\"URL\":\"http://127.0.0.1:6080/notice.html\"}");
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:6080/notice.html", web.getDataString());

		// a command that is no JSON ends in the catch, which reports LocationFailed
		SSDK.feedback("Cmd=ScreenOn");
		assertTrue(GameSetup.engine().contains("script OnPlayerEvent.LocationFailed()"));
	}
}
