package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.utils.User;
import com.telvinex.tencold.google.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

import host.AndroidHost;
import host.ChannelRuns;
import host.PlayBillingService;
import host.StandInServer;

/** The demo screen's buttons, through PluginInterface, PlatformState, Google Play's and GF's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void demoScreenButtons() throws Exception {
		StandInServer.start();
		PlayBillingService.install();
		AndroidHost host = new AndroidHost();
		Activity demo = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), null);
		host.settle(10);
		assertLogged("onInitSuccess: init=InitInfo [isMusic=true, hasLogoutUI=false, hasExitUI=false");

		ChannelRuns.press(demo, "engter_game_button");
		assertEquals("111111", User.userId);
		assertEquals("player@mail.example", User.channelUserId);
		assertEquals("大合服", User.serverName);
		assertEquals("aaa", User.roleName);
		assertEquals(132154L, User.createRoleTime);

		// Play's stand-in answers unpaid: the buy screen ends with an error
		ChannelRuns.press(demo, "buy");
		assertTrue(ChannelRuns.answerBuy(host, demo));
		host.settle(10);
		assertLogged("onPayFailed: reason=-1");

		ChannelRuns.press(demo, "login");
		ChannelRuns.logInAsGuest(host);
		assertLogged("onLoginSuccess: login=AuthInfo [userId=, channelUserId=GF");
		assertEquals(demo, host.top());

		ChannelRuns.press(demo, "logout_button");
		assertLogged("onLogoutSuccess");
		host.settle(5);
		ChannelRuns.press(demo, "login");
		assertNotNull(host.settle(10).findViewById(R.id.button_login));

		// the exit button ends the process after onExitSuccess: here the listener is the game's own
		final AtomicBoolean exited = new AtomicBoolean();
		PluginInterface.getInstance().TALTEVELExit(demo, new Listener.ExitListener() {
			@Override
			public void onExitSuccess() {
				exited.set(true);
			}

			@Override
			public void onExitCancel() {
			}
		});
		assertTrue(exited.get());
	}

	private static void assertLogged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LK_Platform")) {
			if (item.msg.startsWith(start)) {
				return;
			}
		}
		throw new AssertionError("not logged: " + start);
	}
}
