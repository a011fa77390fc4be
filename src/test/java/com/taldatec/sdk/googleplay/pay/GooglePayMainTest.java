package com.taldatec.sdk.googleplay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevel.helper.utils.User;

import host.PayRun;
import host.PlayBillingService;
import host.PlayPayServer;
import host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Google Play pay through GooglePayMain, called as PlatformState calls it, against the unpaid Play stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayMainTest {

	private static final String GEM60 = "com.telvinex.tencold.gem60";
	private PlayBillingService play;
	private Activity game;
	private final List<String> reported = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		play = PlayBillingService.install();
		User.channelUserId = "gf-20001";
		game = Robolectric.buildActivity(PayRun.GameScreen.class).setup().get();
		init();
	}

	/** PlatformState.init's call; waits until the owned purchases are listed. */
	private void init() throws InterruptedException {
		long listed = inventories();
		GooglePayMain.getInstance().initGooglePlay(game);
		waitFor(() -> inventories() > listed);
	}

	private static long inventories() {
		return ShadowLog.getLogsForTag("googleplay").stream().filter(log -> log.msg.startsWith("product size:")).count();
	}

	@Test
	public void payOrdersThenOpensTheBuyScreenAndAnUnpaidBuyIsReportedAsFailure() throws Exception {
		int orders = StandInServer.requests(PlayPayServer.PRE_PAY).size();
		int verifies = StandInServer.requests(PlayPayServer.VERIFY).size();
		pay(GEM60);
		waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != null);
		Map<String, String> order = StandInServer.requests(PlayPayServer.PRE_PAY).get(orders).form();
		assertEquals(GEM60, order.get("productId"));
		assertEquals("gf-20001", order.get("userName"));
		assertEquals("attach", order.get("customInfo"));
		assertEquals("20", order.get("cpId"));
		assertEquals(GooglePayMain.REQUEST_CODE, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// the order's payMentId travels as the purchase's developer payload, for the verify server
		assertTrue(play.buyPayload.startsWith("GP"));

		assertTrue(PlayBillingService.answerBuy(game));
		waitFor(() -> !reported.isEmpty());
		assertEquals(Arrays.asList("failed -1"), reported);
		assertEquals("pay cancel", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(verifies, StandInServer.requests(PlayPayServer.VERIFY).size());

		// the user backing out of the buy screen (response 1) is neither reported nor alerted
		ShadowActivity.IntentSenderRequest first = shadowOf(game).getLastIntentSenderRequest();
		pay("com.telvinex.tencold.gem300");
		waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != first);
		shadowOf(game).callOnActivityResult(GooglePayMain.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reported.size());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
				&& "pay cancel".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).count());
	}

	@Test
	public void refusedOrderIsAFailureWithoutBuyScreen() throws Exception {
		pay("com.telvinex.tencold.gem999");
		waitFor(() -> !reported.isEmpty());
		assertEquals(Arrays.asList("failed -1"), reported);
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		assertEquals(game.getString(game.getResources().getIdentifier("GooglePlayPay_sing_error", "string",
				game.getPackageName())), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void ownedPurchaseThatDoesNotVerifyIsNeitherCheckedNorConsumed() throws Exception {
		PlayBillingService.ownPurchase(GEM60, "GP1-1", "c2lnbmVkIGJ5IG5vYm9keQ==");
		int verifies = StandInServer.requests(PlayPayServer.VERIFY).size();
		// restored at init: the shipped key is empty, so the purchase is not handed on
		init();
		assertTrue(ShadowLog.getLogsForTag("googleplay").stream().allMatch(log -> !log.msg.startsWith("product size:")
				|| log.msg.equals("product size:0")));
		// nor when paying: the store then refuses to sell the owned product again
		pay(GEM60);
		waitFor(() -> !reported.isEmpty());
		assertEquals(Arrays.asList("failed -1"), reported);
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		assertEquals(verifies, StandInServer.requests(PlayPayServer.VERIFY).size());
		assertTrue(play.consumeRequests.isEmpty());
	}

	@Test
	public void progressAfterACancelledOneIsANewDialogWithItsOwnMessage() throws Exception {
		// the player cancels the pay's progress while its order is pending; the next pay comes from a new game screen
		HintDialog.getInstance().ShowProgressDialog(game, "ordering");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel();
		Activity next = Robolectric.buildActivity(PayRun.GameScreen.class).setup().get();
		HintDialog.getInstance().ShowProgressDialog(next, "verifying");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		HintDialog.getInstance().DismissProgressDialog();
		assertEquals(next, ((ContextWrapper) shown.getContext()).getBaseContext());
		assertEquals("verifying", ((TextView) ((ViewGroup) shadowOf(shown).getView()).getChildAt(1)).getText().toString());
	}

	/** As PlatformState.payWithJava calls it. */
	private void pay(String pid) {
		GooglePayMain.getInstance().pay(pid, User.channelUserId, User.serverId, User.gameId, User.roleId, "Gems", "",
				"attach", "Gems for TenCold", new LKPayListener() {
					@Override
					public void onSuccess(String paymentId) {
						reported.add("success " + paymentId);
					}

					@Override
					public void onFailed(int errorCode) {
						reported.add("failed " + errorCode);
					}

					@Override
					public void onCancel(String orderString) {
						reported.add("cancel " + orderString);
					}
				});
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
