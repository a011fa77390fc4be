package com.telvinex.gftc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import EvneLia.DataMessage;
import host.GfRun;
import host.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The GF SDK through Launcher, as PlatformState makes it on the game activity. */
@RunWith(RobolectricTestRunner.class)
public class GfSdkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<JSONObject> logins = new ArrayList<>();
	private ActivityController<Activity> game;
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		LoginActivity.UserGameId = "";
		LoginActivity.G_AcceptToken = "";
		LoginActivity._AccWay = 0;
		LoginActivity.bOpenupPopWindowed = false;
		FloatWindowActivity.bShowWebViewed = false;
		ObservableObject.getInstance().deleteObservers();
		game = Robolectric.buildActivity(Activity.class).setup();
		launcher = new Launcher(game.get(), new GFCallbackObject() {
			public void LoginCallback(String jsonSTR) {
				try {
					logins.add(new JSONObject(jsonSTR));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void FbshareCallback(String jsonSTR) {
			}

			public void MycardCallback(String jsonSTR) {
			}
		});
	}

	@Test
	public void firstLoginLicenceAccountKeptSessionAndLogout() throws Exception {
		// the licence refused: no login
		launcher.Login();
		LoginActivity login = started();
		Intent asked = shadowOf(app).peekNextStartedActivity();
		LicenceActivity licence = started();
		licence.onBackPressed();
		shadowOf(login).receiveResult(asked, shadowOf(licence).getResultCode(), null);
		assertEquals(33, shadowOf(licence).getResultCode());
		assertTrue(login.isFinishing());
		assertTrue(logins.isEmpty());

		login = loginForm();
		accountLogin(login, "player01", "wrong");
		await(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		accountLogin(login, "player01", "secret01");
		await(() -> logins.size() == 1);
		assertTrue(login.isFinishing());
		JSONObject js = logins.get(0);
		assertEquals(LoginActivity.UserGameId, js.getString("G_GameId"));
		assertTrue(js.getString("G_AcceptToken").length() > 0);
		assertEquals(LoginActivity.G_AcceptToken, js.getString("G_AcceptToken"));
		assertFalse(launcher.getAccountGuestOrNot());
		assertEquals(1, keptSessions());

		// the floating button comes over the game screen when it is back in front
		game.pause().resume();
		assertNotNull(game.get().findViewById(id("btnfloat")));
		assertTrue(LoginActivity.bOpenupPopWindowed);

		// the kept session logs in without the form
		launcher.Login();
		login = started();
		assertNull(login.findViewById(id("button_login")));
		await(() -> logins.size() == 2);
		assertEquals(js.getString("G_GameId"), logins.get(1).getString("G_GameId"));
		assertEquals(1, logins.get(1).getInt("auto"));

		launcher.LogoutAccount();
		assertTrue(started().isFinishing());
		assertEquals("", LoginActivity.UserGameId);
		assertEquals(0, keptSessions());
		assertNull(game.get().findViewById(id("btnfloat")));
		// no kept session any more: the form
		launcher.Login();
		assertNotNull(started().findViewById(id("button_login")));
	}

	@Test
	public void staleKeptSessionFallsBackToTheForm() throws Exception {
		SQLiteDatabase db = new SQLObj(app).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("G_Game", "tencold");
		cv.put("G_GameId", "GF1001");
		cv.put("G_AcceptToken", "stale");
		cv.put("G_AccWay", 1);
		db.insert("game_login", "", cv);
		cv = new ContentValues();
		cv.put("_G_Game", "tencold");
		db.insert("licenseread", "", cv);
		db.close();
		launcher.Login();
		LoginActivity login = started();
		await(() -> login.findViewById(id("button_login")) != null);
		assertEquals("登入已失效,請重新登入", ShadowToast.getTextOfLatestToast());
		assertEquals(0, keptSessions());
		assertFalse(LoginActivity.bAutoLogin);
		assertTrue(logins.isEmpty());
	}

	@Test
	public void guestLoginThenBinding() throws Exception {
		LoginActivity login = loginForm();
		click(login, "button_guest");
		await(() -> logins.size() == 1);
		assertEquals(0, logins.get(0).getInt("G_AccWay"));
		assertTrue(launcher.getAccountGuestOrNot());

		launcher.Binding();
		BindingActivity binding = started();
		type(binding, "editText_Account", "bound01");
		type(binding, "editText_Password", "bound01pw");
		click(binding, "button_binding");
		await(binding::isFinishing);
		assertFalse(launcher.getAccountGuestOrNot());
		SQLiteDatabase db = new SQLObj(app).getReadableDatabase();
		Cursor c = db.rawQuery("select G_ACC,G_AccWay from game_login", null);
		assertTrue(c.moveToFirst());
		assertEquals("bound01", c.getString(0));
		assertEquals(1, c.getInt(1));
		c.close();
		db.close();

		// the bound account logs in with its password; binding again is refused at once
		launcher.Binding();
		assertTrue(started().isFinishing());
		assertEquals("您的帳號已綁定", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StandInServer.requests("/gf/binding").size());
		launcher.LogoutAccount();
		started();
		LoginActivity again = loginForm();
		accountLogin(again, "bound01", "bound01pw");
		await(() -> logins.size() == 2);
		assertEquals(logins.get(0).getString("G_GameId"), logins.get(1).getString("G_GameId"));
		// quick login on the same device: the bound account, no longer a guest
		launcher.LogoutAccount();
		started();
		click(loginForm(), "button_guest");
		await(() -> logins.size() == 3);
		assertEquals("bound01", logins.get(2).getString("G_ACC"));
		assertFalse(launcher.getAccountGuestOrNot());
	}

	@Test
	public void forgetPasswordAndWebLogin() throws Exception {
		LoginActivity login = loginForm();
		click(login, "button_forgetpwd");
		ForgetPwdActivity forget = started();
		click(forget, "button_onregist");
		assertEquals("請輸入信箱", ShadowToast.getTextOfLatestToast());
		type(forget, "editText_Email", "nobody@mail.example");
		click(forget, "button_onregist");
		await(() -> "查無此信箱".equals(ShadowToast.getTextOfLatestToast()));
		click(login, "button_forgetpwd");
		ForgetPwdActivity forget2 = started();
		type(forget2, "editText_Email", "player01@mail.example");
		click(forget2, "button_onregist");
		await(() -> "密碼認領信件會再稍後寄往您的信箱,請記得收信!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(forget2.isFinishing());
		// a failed request, a long reply and an unreachable server each reach the player
		StandInServer.handle("/gf/mailsent", r -> "{\"Code\":1,\"Message\":\"" + "已寄出".repeat(200) + "\"}");
		String[][] replies = {{"/gf/nothing", "response not 200"}, {"/gf/mailsent", "密碼認領信件會再稍後寄往您的信箱,請記得收信!"}};
		for (String[] reply : replies) {
			LoginActivity.forgetpwdUrl = StandInServer.BASE + reply[0];
			click(login, "button_forgetpwd");
			ForgetPwdActivity forget3 = started();
			type(forget3, "editText_Email", "player01@mail.example");
			click(forget3, "button_onregist");
			await(() -> reply[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		LoginActivity.forgetpwdUrl = "http://127.0.0.1:1/gf/forgetpwd";
		click(login, "button_forgetpwd");
		ForgetPwdActivity forget4 = started();
		type(forget4, "editText_Email", "player01@mail.example");
		click(forget4, "button_onregist");
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));

		// web login: the page logs in at the server and calls setLogin
		click(login, "button_weblogin");
		Intent asked = shadowOf(app).peekNextStartedActivity();
		WebActivity web = started();
		WebViewPluginInterface page = (WebViewPluginInterface) shadowOf(webView(web)).getJavascriptInterface("gfutils");
		page.setLogin(0, "帳號或密碼錯誤", 0, "", "", "", "");
		assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		String url = asked.getStringExtra("url");
		JSONObject r = new JSONObject(GfRun.post(StandInServer.BASE + "/gf/login",
				url.substring(url.indexOf('?') + 1) + "&G_ACC=player01&G_PWD=secret01"));
		page.setLogin(1, r.getString("Message"), r.getLong("G_SID"), "player01", r.getString("G_GameId"), "",
				r.getString("G_AcceptToken"));
		shadowOf(login).receiveResult(asked, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(1, logins.size());
		assertEquals(r.getString("G_AcceptToken"), logins.get(0).getString("G_AcceptToken"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void floatingButtonQuickMenu() throws Exception {
		accountLogin(loginForm(), "player01", "secret01");
		await(() -> logins.size() == 1);
		game.pause().resume();
		View button = game.get().findViewById(id("btnfloat"));
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		tap(button);
		assertEquals("您目前沒有網路狀態,無法使用功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(network).setActiveNetworkInfo(connected);
		tap(button);
		Intent menu = shadowOf(app).getNextStartedActivity();
		ActivityController<FloatWebActivity> menuController = Robolectric.buildActivity(FloatWebActivity.class, menu).setup();
		WebView menuPage = webView(menuController.get());
		assertTrue(shadowOf(menuPage).getLastLoadedUrl().startsWith(LoginActivity.menuBarUrl + "?G_AcceptToken="));
		assertTrue(GfRun.get(shadowOf(menuPage).getLastLoadedUrl()).contains("Android.closeWindows()"));
		buttonWindowsInterface buttons = (buttonWindowsInterface) shadowOf(menuPage).getJavascriptInterface("Android");
		buttons.closeWindows();
		idle();
		assertTrue(menuController.get().isFinishing());
		assertEquals(View.VISIBLE, button.getVisibility());
		menuController.pause().stop().destroy();
		assertEquals(1, ObservableObject.getInstance().countObservers());

		tap(button);
		menuController = Robolectric.buildActivity(FloatWebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		buttons = (buttonWindowsInterface) shadowOf(webView(menuController.get())).getJavascriptInterface("Android");
		buttons.openNewWebView(StandInServer.BASE + "/gf/banner");
		Intent embed = shadowOf(app).getNextStartedActivity();
		assertEquals("FloatWebActivity", embed.getStringExtra("parent"));
		ActivityController<embedWebActivity> page = Robolectric.buildActivity(embedWebActivity.class, embed).setup();
		embedwebInterface pageCalls = (embedwebInterface) shadowOf(webView(page.get())).getJavascriptInterface("Android");
		pageCalls.closeWindows();
		idle();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		assertEquals(-99, shadowOf(page.get()).getResultCode());

		buttons.hideButton();
		idle();
		assertTrue(menuController.get().isFinishing());
		assertEquals(View.INVISIBLE, button.getVisibility());

		// the menu's logout ends the session: the button goes and the next login shows the form
		launcher.Login();
		started();
		await(() -> logins.size() == 2);
		game.pause().resume();
		tap(game.get().findViewById(id("btnfloat")));
		menuController = Robolectric.buildActivity(FloatWebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		((buttonWindowsInterface) shadowOf(webView(menuController.get())).getJavascriptInterface("Android")).logOut();
		assertTrue(started().isFinishing());
		assertNull(game.get().findViewById(id("btnfloat")));
		assertEquals(0, keptSessions());
		loginForm();
	}

	@Test
	public void eventsRevenueAndProfilePicture() throws Exception {
		accountLogin(loginForm(), "player01", "secret01");
		await(() -> logins.size() == 1);
		int events = StandInServer.requests("/gf/event").size();
		int revenue = StandInServer.requests("/gf/revenue").size();
		launcher.sendEvent("level_up", new String[] {"level", "vip"}, new String[] {"10", "2"});
		launcher.sendPurchase("gem_pack", "TWD", 30f, "{\"orderId\":\"GPA.1\"}", "c2ln");
		await(() -> StandInServer.requests("/gf/event").size() > events && StandInServer.requests("/gf/revenue").size() > revenue);
		String event = StandInServer.requests("/gf/event").get(events).text();
		assertTrue(event, event.contains("G_AcceptToken=" + LoginActivity.G_AcceptToken) && event.endsWith("key=level&value=10&key=vip&value=2"));
		String paid = StandInServer.requests("/gf/revenue").get(revenue).text();
		assertTrue(paid, paid.contains("G_name=gem_pack") && paid.contains("G_money_kind=TWD") && paid.contains("G_detail=c2ln"));
		List<String> kochava = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kochava")) {
			kochava.add(item.msg);
		}
		assertTrue(kochava.toString(), kochava.contains("event level_up {\"level\":\"10\",\"vip\":\"2\"}"));
		assertTrue(kochava.toString(), kochava.get(kochava.size() - 1).startsWith("event 6 {\"name\":\"gem_pack\",\"currency\":\"TWD\""));

		assertEquals(StandInServer.BASE + "/gf/pic/" + LoginActivity.UserGameId + ".png", launcher.getUserProfilepic(LoginActivity.UserGameId));
		assertEquals("", launcher.getUserProfilepic("GF0"));
		// a friend list: the reply is longer than one read
		StringBuilder ids = new StringBuilder(LoginActivity.UserGameId);
		StringBuilder pics = new StringBuilder(StandInServer.BASE + "/gf/pic/" + LoginActivity.UserGameId + ".png");
		for (int i = 0; i < 40; i++) {
			String id = new JSONObject(GfRun.post(StandInServer.BASE + "/gf/guest", "G_Game=tencold&G_unique=friend" + i)).getString("G_GameId");
			ids.append(',').append(id);
			pics.append(',').append(StandInServer.BASE + "/gf/pic/" + id + ".png");
		}
		assertEquals(pics.toString(), launcher.getUserProfilepic(ids.toString()));
	}

	@Test
	public void smsCodeReachesObserversWhileTheButtonIsUp() {
		List<Object> seen = new ArrayList<>();
		ObservableObject.getInstance().addObserver((o, data) -> seen.add(((DataMessage) data).getData()));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp");
		sms.putExtra("pdus", new Object[] {GfRun.smsPdu("0912345678", "你的驗證碼為：246810，有效時間為5分鐘")});
		app.sendBroadcast(sms);
		idle();
		assertTrue(seen.isEmpty());
		game.get().addContentView(new FloatWindowActivity(game.get()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sms.putExtra("pdus", new Object[] {GfRun.smsPdu("0912345678", "明天見"),
				GfRun.smsPdu("0912345678", "你的驗證碼為：246810，有效時間為5分鐘")});
		app.sendBroadcast(sms);
		idle();
		assertEquals(List.of("246810"), seen);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("0912345678") || item.msg.contains("246810"));
		}
		// the game screen goes, and its button with it
		game.pause().stop().destroy();
		assertEquals(1, ObservableObject.getInstance().countObservers());
	}

	/** Login with the licence accepted: the login screen shows its form. */
	private LoginActivity loginForm() {
		launcher.Login();
		LoginActivity login = started();
		Intent asked = shadowOf(app).peekNextStartedActivity();
		if (asked != null && asked.getComponent().getClassName().equals(LicenceActivity.class.getName())) {
			LicenceActivity licence = started();
			await(() -> ((TextView) view(licence, "textview1")).length() > 0 && ((TextView) view(licence, "textview2")).length() > 0);
			((CheckBox) view(licence, "check01")).setChecked(true);
			click(licence, "button1");
			assertEquals("請閱讀完使用者條款後,勾選同意", ShadowToast.getTextOfLatestToast());
			((CheckBox) view(licence, "check02")).setChecked(true);
			click(licence, "button1");
			assertTrue(licence.isFinishing());
			shadowOf(login).receiveResult(asked, shadowOf(licence).getResultCode(), null);
		}
		assertNotNull(login.findViewById(id("button_login")));
		return login;
	}

	private void accountLogin(Activity login, String account, String password) {
		type(login, "editText_Account", account);
		type(login, "editText_Password", password);
		click(login, "button_login");
	}

	private int keptSessions() {
		SQLiteDatabase db = new SQLObj(app).getReadableDatabase();
		Cursor c = db.rawQuery("select * from game_login", null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T started() {
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		try {
			return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void tap(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	private static WebView webView(Activity activity) {
		return GfRun.webView(activity);
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private View view(Activity activity, String name) {
		return activity.findViewById(id(name));
	}

	private void type(Activity activity, String field, String text) {
		((EditText) view(activity, field)).setText(text);
	}

	private void click(Activity activity, String button) {
		view(activity, button).performClick();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}
}
