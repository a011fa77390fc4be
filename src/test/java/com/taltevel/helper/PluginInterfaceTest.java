package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltevel.channel.MainActivity;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.StandInServer;

/** Role data, hooks and activation through PluginInterface, as SSDK and the demo screen call it. */
@RunWith(RobolectricTestRunner.class)
public class PluginInterfaceTest {

	private static final String ACTIVATION = "/tempSdkApi/activation.php";
	private final PluginInterface plugin = PluginInterface.getInstance();
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	@Test
	public void roleDataFillsUserAndHooksAreCalled() throws Exception {
		CreateRoleHook createRole = p -> calls.add("createRole " + p.getRoleName());
		EnterGameHook enterGame = p -> calls.add("enterGame " + p.getRoleLevel());
		ActivityLifecycleHook.ActivityResumeHook resume = a -> calls.add("resume");
		plugin.addCreateRole(createRole);
		plugin.addEnterGame(enterGame);
		plugin.addActivityResume(resume);
		try {
			ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
			// as SSDK.feedback passes the engine's CreateRole, EnterGame and UpdateLevel
			plugin.TALTEVELCreateRole(new CreateRoleParams("GF1001", "GF1001", "7", "七服", "70001", "阿青", 1796900000L, "剑士"));
			assertEquals("GF1001", User.userId);
			assertEquals("七服", User.serverName);
			assertEquals("剑士", User.roleProfession);
			assertEquals(1796900000L, User.createRoleTime);
			plugin.TALTEVELEnterGame(new EnterGameParams("GF1001", "GF1001", "7", "七服", "70001", "阿青", 3, 0L, 1, "青云", "120", "法师", "女", "青"));
			assertEquals(3, User.roleLevel);
			assertEquals("青云", User.roleUnion);
			assertEquals("法师", User.roleCareer);
			plugin.TALTEVELUpdateLevel(new RoleUpdateParams("70001", "阿青", 4, 2, "青云", "80"));
			assertEquals(4, User.roleLevel);
			assertEquals(2, User.roleVip);
			assertEquals("80", User.roleBalance);

			demo.pause().resume();
			assertEquals("[resume, createRole 阿青, enterGame 3, resume]", calls.toString());
		} finally {
			plugin.removeCreateRole(createRole);
			plugin.removeEnterGame(enterGame);
			plugin.removeActivityResume(resume);
		}
	}

	@Test
	public void hooksAreNotAddedTwice() {
		EnterGameHook enterGame = p -> calls.add("enterGame");
		ActivityLifecycleHook.ActivityPauseHook pause = a -> calls.add("pause");
		plugin.addEnterGame(enterGame);
		plugin.addEnterGame(enterGame);
		plugin.addActivityPause(pause);
		plugin.addActivityPause(pause);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin.TALTEVELEnterGame(new EnterGameParams("", "", "", "", "", "", 0, 0L, 0));
		plugin.onPause(activity);
		assertEquals("[enterGame, pause]", calls.toString());

		plugin.removeEnterGame(enterGame);
		plugin.removeActivityPause(pause);
		plugin.TALTEVELEnterGame(new EnterGameParams("", "", "", "", "", "", 0, 0L, 0));
		plugin.onPause(activity);
		assertEquals(2, calls.size());
	}

	@Test
	public void enterGameKeepsEarlierValuesForEmptyFields() {
		plugin.TALTEVELEnterGame(new EnterGameParams("GF1002", "GF1002", "8", "八服", "80001", "阿白", 5, 1796900000L, 2, "白云", "50", "弓手", "男", "白"));
		// the engine sends empty strings and zeros for what it does not know
		plugin.TALTEVELEnterGame(new EnterGameParams("", "", "", "", "", "", 0, 0L, 0, "", "", "", "", ""));
		plugin.TALTEVELUpdateLevel(new RoleUpdateParams("", "", 0, 0, "", ""));
		plugin.TALTEVELCreateRole(new CreateRoleParams("", "", "", "", "", "", 0L, ""));
		assertEquals("GF1002", User.userId);
		assertEquals("GF1002", User.channelUserId);
		assertEquals("八服", User.serverName);
		assertEquals("阿白", User.roleName);
		assertEquals(5, User.roleLevel);
		assertEquals(2, User.roleVip);
		assertEquals("50", User.roleBalance);
		assertEquals("弓手", User.roleCareer);
		assertEquals("白", User.roleFaction);
		assertEquals(1796900000L, User.createRoleTime);
	}

	@Test
	public void activationIsSentOncePerInstallUntilTheServerTakesIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int sent = StandInServer.requests(ACTIVATION).size();
		final List<String> inits = new ArrayList<>();
		Listener.InitListener listener = new Listener.InitListener() {
			public void onInitSuccess(InitInfo init) {
				inits.add(init.toString());
			}

			public void onInitFailed(String reason) {
			}

			public void onSwitchAccountSuccess(AuthInfo authInfo) {
			}

			public void onSwitchAccountFailed(String reason) {
			}

			public void onLogoutSuccess() {
			}
		};
		// without a game id the activation server refuses the install (404): not done, so the next init sends again
		User.gameId = "";
		plugin.TALTEVELInit(activity, new InitParams(), listener);
		waitFor(() -> ShadowLog.getLogsForTag("LK_Platform").stream().anyMatch(log -> log.msg.equals("upload check result failed!404")));
		User.gameId = "1001";
		plugin.TALTEVELInit(activity, new InitParams(), listener);
		waitFor(() -> activity.getFileStreamPath("lk-check-config").exists());
		assertEquals(sent + 2, StandInServer.requests(ACTIVATION).size());
		JSONObject json = new JSONObject(StandInServer.requests(ACTIVATION).get(sent + 1).text());
		assertEquals("1001", json.getString("gameid"));
		assertEquals(json.getString("installid"), com.taltevel.helper.utils.DeviceUtils.id(activity));

		// done once: the next init of this install sends nothing
		plugin.TALTEVELInit(activity, new InitParams(), listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent + 2, StandInServer.requests(ACTIVATION).size());
		assertEquals(3, inits.size());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean met = false;
		for (int i = 0; i < 150 && !met; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
			Thread.sleep(met ? 0 : 100);
		}
		assertTrue(met);
	}
}
