package com.telvinex.gftc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvinex.gftc.ui.InfiniteViewPager;

import host.AndroidHost;
import host.MycardEndpoints;
import host.MycardRun;
import host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** MyCard billing from Launcher to MycardCallback, against the stand-in GF/MyCard servers. */
@RunWith(RobolectricTestRunner.class)
public class MycardBillingTest {

	private final List<String> mycard = new ArrayList<>();
	private AndroidHost host;
	private Launcher gf;

	@Before
	public void loggedIn() throws Exception {
		StandInServer.start();
		// what the GF settings and a login leave
		LoginActivity.G_Game = "tencold";
		LoginActivity.mycardAppid = "tencold01";
		LoginActivity.UserGameId = "GF2001";
		LoginActivity.billingKindUrl = StandInServer.BASE + MycardEndpoints.KINDS;
		LoginActivity.billinglistUrl = StandInServer.BASE + MycardEndpoints.ITEMS;
		LoginActivity.billingPointUrl = StandInServer.BASE + MycardEndpoints.PAY;
		host = new AndroidHost();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		gf = new Launcher(game, new GFCallbackObject() {
			public void LoginCallback(String json) {
			}

			public void FbshareCallback(String json) {
			}

			public void MycardCallback(String json) {
				mycard.add(json);
			}
		});
	}

	@Test
	public void directPayOpensThePaymentPageAndAddPointCallsBack() throws Exception {
		gf.Billingdirectpay("point", "s7", "{\"item\":\"gem500\"}");
		click(await(BillingActivity.class), "button");
		Activity web = await(embedWebActivity.class);
		String trade = MycardRun.open(web);
		Map<String, String> page = last(MycardEndpoints.PAY);
		assertEquals("{\"Pay\":\"point\",\"Serv\":\"s7\",\"Point\":\"500\",\"Info\":[{\"item\":\"gem500\"}]}", page.get("facextra"));
		assertEquals("MYCARD_MEMBER", page.get("payment"));
		assertEquals("GF2001", page.get("userid"));

		MycardEndpoints.pay(trade);
		assertTrue(MycardRun.addPointWhenPaid(web, trade));
		assertEquals("{\"Paykind\":\"point\",\"GameId\":\"GF2001\",\"item\":\"gem500\",\"price\":500,\"TransationId\":\"" + trade + "\"}",
				mycard.get(0));
		assertTrue(web.isFinishing());
	}

	@Test
	public void cardKindCarouselThenItem() throws Exception {
		gf.BillingwithoutUI("s2");
		host.start(new Intent(RuntimeEnvironment.getApplication(), MycardpaykindActivity.class), null);
		click(host.top(), "button2");
		click(await(BillingActivity.class), "button3");
		Activity online = await(MycardonlineActivity.class);
		LinearLayout dots = online.findViewById(id("SliderDots"));
		until(() -> dots.getChildCount() == 2);
		assertTrue(StandInServer.requests("/mycard/pic/credit.png").size() > 0);
		assertTrue(active(dots, 0));
		// a swipe back from the first kind shows the last one
		InfiniteViewPager pager = online.findViewById(id("infinite_viewpager"));
		pager.setCurrentItem(pager.getCurrentItem() - 1, false);
		assertTrue(active(dots, 1) && !active(dots, 0));

		pager.findViewWithTag("信用卡").performClick();
		Activity wallet = await(MycardwalletActivity.class);
		assertEquals("1", wallet.getIntent().getStringExtra("G_type"));
		assertEquals("6", wallet.getIntent().getStringExtra("G_channel"));
		until(() -> wallet.findViewById(0) != null);
		wallet.findViewById(0).performClick();
		String url = await(embedWebActivity.class).getIntent().getStringExtra("url");
		assertTrue(url, url.contains("facextra={\"Pay\":\"month\",\"Serv\":\"s2\",\"Point\":\"300\",\"Info\":[{\"item\":\"month30\"}]}&payment=CREDITCARD&point=300"));
	}

	@Test
	public void noBillingBeforeLogin() {
		for (String none : new String[] {"", "null"}) {
			LoginActivity.UserGameId = none;
			gf.Billingdirectpay("point", "s1", "{\"item\":\"gem150\"}");
			Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Activity billing = Robolectric.buildActivity(BillingActivity.class, asked).setup().get();
			assertTrue(billing.isFinishing());
			assertEquals("尚未登入無法使用儲值功能", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void unknownItemRefusedListAndFailedRequests() throws Exception {
		// the card channel does not sell the item the game asks for
		gf.Billingdirectpay("point", "s1", "{\"item\":\"gem3000\"}");
		Activity billing = await(BillingActivity.class);
		click(billing, "button2");
		closesWith(billing, "很抱歉，您所選擇的付費管道，並未提供此品項儲值!");
		assertEquals(0, StandInServer.requests(MycardEndpoints.PAY).stream().filter(r -> r.query.contains("gem3000")).count());

		// the server refuses the list: its message, the screen stays
		LoginActivity.G_Game = "other";
		click(billing, "button");
		Activity refused = await(MycardwalletActivity.class);
		until(() -> "遊戲代碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!refused.isFinishing());
		refused.finish();

		// the list or the kinds cannot be had
		LoginActivity.G_Game = "tencold";
		LoginActivity.billinglistUrl = StandInServer.BASE + "/mycard/none";
		LoginActivity.billingKindUrl = StandInServer.BASE + "/mycard/none";
		host.settle(1);
		click(billing, "button");
		closesWith(billing, "很抱歉,沒有品項");
		click(billing, "button3");
		closesWith(billing, "很抱歉,沒有品項(4)");
	}

	/** The screen opened from {@code back} shows the message and closes: {@code back} is on top again. */
	private void closesWith(Activity back, String message) {
		until(() -> message.equals(ShadowToast.getTextOfLatestToast()) && host.top() == back);
	}

	private Activity await(Class<? extends Activity> screen) {
		for (int i = 0; i < 30; i++) {
			Activity top = host.settle(1);
			if (screen.isInstance(top)) {
				return top;
			}
		}
		fail("no " + screen.getSimpleName());
		return null;
	}

	private void until(BooleanSupplier done) {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			host.settle(1);
		}
		assertTrue(done.getAsBoolean());
	}

	private static Map<String, String> last(String path) {
		List<StandInServer.Request> requests = StandInServer.requests(path);
		return requests.get(requests.size() - 1).form();
	}

	private static boolean active(LinearLayout dots, int i) {
		return ((GradientDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getColor().getDefaultColor() == 0xFF1E88E5;
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	private static void click(Activity activity, String name) {
		activity.findViewById(id(name)).performClick();
	}
}
