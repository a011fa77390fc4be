package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvinex.gftc.GFCallbackObject;
import com.telvinex.gftc.Launcher;
import com.telvinex.gftc.LoginActivity;
import com.telvinex.gftc.ObservableObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs of the GF platform SDK for the start command: a game activity makes the Launcher as
 * PlatformState does; the run taps the screens' buttons and calls the page interfaces as the pages' scripts would.
 */
public final class GfRun {

	AndroidHost host;
	final ActivityController<Activity> game;
	final Launcher launcher;

	GfRun(AndroidHost host) {
		this.host = host;
		game = Robolectric.buildActivity(Activity.class).setup();
		// PlatformState's callback: reads G_GameId and G_AcceptToken
		launcher = new Launcher(game.get(), new GFCallbackObject() {
			public void LoginCallback(String jsonSTR) {
				try {
					JSONObject js = new JSONObject(jsonSTR);
					System.out.println("[game] LoginCallback G_GameId=" + js.optString("G_GameId") + " G_AcceptToken="
							+ js.optString("G_AcceptToken") + " " + jsonSTR);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public void FbshareCallback(String jsonSTR) {
				System.out.println("[game] FbshareCallback " + jsonSTR);
			}

			public void MycardCallback(String jsonSTR) {
				System.out.println("[game] MycardCallback " + jsonSTR);
			}
		});
	}

	public static void run(String name, AndroidHost host) throws Exception {
		GfRun run = new GfRun(host);
		switch (name) {
			case "gf-login": run.login(); break;
			case "gf-menu": run.menu(); break;
			case "gf-events": run.events(); break;
			case "gf-forgetpwd": run.forgetPwd(); break;
			case "gf-weblogin": run.webLogin(); break;
			case "gf-sms": run.sms(); break;
			default: throw new IllegalArgumentException(name);
		}
	}

	/**
	 * A new host for each screen flow: AndroidHost hands a result to the first activity it ever followed whose
	 * shadow has a started-for-result intent (the list is global), a finished one in a long run.
	 */
	void login(Runnable call) {
		ShadowToast.reset();
		host = new AndroidHost();
		call.run();
		host.settle(10);
	}

	void say(String what) {
		System.out.println("[run] " + what);
	}

	/** Licence refused then accepted, wrong then right password, logout, guest and binding, kept session. */
	void login() {
		say("PlatformState.init: Initialgoogleversion (permission notice)");
		launcher.Initialgoogleversion();
		host.settle(5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		say("Login: the licence comes first; back refuses it");
		login(launcher::Login);
		host.top().onBackPressed();
		host.settle(10);
		say("Login again: both boxes ticked, agreed");
		acceptLicence();
		accountLogin("wrongpw");
		accountLogin("secret01");
		backToGame();
		say("LogoutAccount");
		login(launcher::LogoutAccount);
		say("Login as guest");
		login(launcher::Login);
		click(host.top(), "button_guest");
		host.settle(10);
		backToGame();
		say("getAccountGuestOrNot = " + launcher.getAccountGuestOrNot());
		say("Binding player02 / secret02");
		login(launcher::Binding);
		type(host.top(), "editText_Account", "player02");
		type(host.top(), "editText_Password", "secret02");
		click(host.top(), "button_binding");
		host.settle(10);
		say("getAccountGuestOrNot = " + launcher.getAccountGuestOrNot());
		say("Login again: the kept session logs in without the form");
		login(launcher::Login);
		say("LogoutAccount, then Login as guest on the same device: the bound account");
		login(launcher::LogoutAccount);
		login(launcher::Login);
		click(host.top(), "button_guest");
		host.settle(10);
		say("getAccountGuestOrNot = " + launcher.getAccountGuestOrNot());
	}

	void acceptLicence() {
		login(launcher::Login);
		Activity licence = host.top();
		((CheckBox) view(licence, "check01")).setChecked(true);
		((CheckBox) view(licence, "check02")).setChecked(true);
		click(licence, "button1");
		host.settle(10);
	}

	void accountLogin(String password) {
		say("account player01, password " + password);
		type(host.top(), "editText_Account", "player01");
		type(host.top(), "editText_Password", password);
		click(host.top(), "button_login");
		host.settle(10);
	}

	/** Android resumes the game screen when the login screen closes. */
	void backToGame() {
		game.pause().resume();
		host.settle(5);
		View button = game.get().findViewById(id(game.get(), "btnfloat"));
		say("floating button on the game screen: " + (button != null && button.getVisibility() == View.VISIBLE));
	}

	/** The floating button's tap opens the quick menu; the page calls its interface. */
	void menu() throws Exception {
		acceptLicence();
		accountLogin("secret01");
		backToGame();
		say("tap the floating button (no signal reported yet)");
		tapButton();
		WebView page = webView(host.top());
		say("quick menu page: " + shadowOf(page).getLastLoadedUrl());
		say("the server's page: " + get(shadowOf(page).getLastLoadedUrl()).replaceAll("\\s+", " ").substring(0, 60));
		say("page calls Android.closeWindows()");
		page(page, "Android", "closeWindows");
		host.settle(5);
		say("button visible again: " + (game.get().findViewById(id(game.get(), "btnfloat")).getVisibility() == View.VISIBLE));
		shadowOf(game.get().getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).setRssi(-60).build())).build());
		say("the phone reports a strong signal: LoginActivity.signalStrenth = " + LoginActivity.signalStrenth);
		tapButton();
		say("page calls Android.openNewWebView(banner)");
		page(webView(host.top()), "Android", "openNewWebView", StandInServer.BASE + "/gf/banner");
		host.settle(5);
		say("that page calls Android.closeWindows()");
		page(webView(host.top()), "Android", "closeWindows");
		host.settle(5);
		say("quick menu page calls Android.hideButton()");
		page(webView(host.top()), "Android", "hideButton");
		host.settle(5);
		say("button visible: " + (game.get().findViewById(id(game.get(), "btnfloat")).getVisibility() == View.VISIBLE));
		say("Login again (kept session), tap the button, the quick menu page calls Android.logOut()");
		login(launcher::Login);
		backToGame();
		tapButton();
		page(webView(host.top()), "Android", "logOut");
		host.settle(5);
		backToGame();
		say("Login again: the form");
		login(launcher::Login);
	}

	void tapButton() {
		View button = game.get().findViewById(id(game.get(), "btnfloat"));
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		host.settle(5);
	}

	/** Events and revenue to Kochava's stand-in and the GF URLs, profile picture. */
	void events() throws Exception {
		acceptLicence();
		accountLogin("secret01");
		say("sendEvent level_up {level=10}");
		launcher.sendEvent("level_up", new String[] {"level"}, new String[] {"10"});
		say("sendPurchase gem_pack TWD 30");
		launcher.sendPurchase("gem_pack", "TWD", 30f);
		say("sendPurchase gem_pack TWD 30 with a Google Play receipt");
		launcher.sendPurchase("gem_pack", "TWD", 30f, "{\"orderId\":\"GPA.1\"}", "c2ln");
		host.settle(5);
		for (String path : new String[] {"/gf/event", "/gf/revenue"}) {
			for (StandInServer.Request r : StandInServer.requests(path)) {
				say("server got " + path + " " + r.text());
			}
		}
		say("getUserProfilepic(" + LoginActivity.UserGameId + ") = " + launcher.getUserProfilepic(LoginActivity.UserGameId));
		say("getUserProfilepic(GF0) = '" + launcher.getUserProfilepic("GF0") + "'");
	}

	/** Forget password with an empty, an unknown and a real address. */
	void forgetPwd() {
		acceptLicence();
		for (String mail : new String[] {"", "nobody@mail.example", "player01@mail.example"}) {
			click(host.top(), "button_forgetpwd");
			host.settle(5);
			say("forget password: '" + mail + "'");
			type(host.top(), "editText_Email", mail);
			click(host.top(), "button_onregist");
			host.settle(5);
			if (mail.isEmpty()) {
				click(host.top(), "button_oncancel");
				host.settle(5);
			}
		}
	}

	/** The web login page; the run does what its script does (post to the login URL, call setLogin). */
	void webLogin() throws Exception {
		acceptLicence();
		click(host.top(), "button_weblogin");
		host.settle(5);
		Activity web = host.top();
		String url = shadowOf(webView(web)).getLastLoadedUrl();
		say("web login page: " + url);
		JSONObject r = new JSONObject(post(StandInServer.BASE + "/gf/login",
				url.substring(url.indexOf('?') + 1) + "&G_ACC=player01&G_PWD=secret01"));
		say("page calls gfutils.setLogin(" + r.getInt("Code") + ", ...)");
		page(webView(web), "gfutils", "setLogin", r.getInt("Code"), r.getString("Message"), r.getLong("G_SID"),
				r.getString("G_ACC"), r.getString("G_GameId"), "", r.getString("G_AcceptToken"));
		host.settle(10);
	}

	/** An SMS with a code reaches the observers while the floating button is up. */
	void sms() throws Exception {
		acceptLicence();
		accountLogin("secret01");
		backToGame();
		ObservableObject.getInstance().addObserver((o, data) ->
				say("observer got " + ((EvneLia.DataMessage) data).getTag() + " " + ((EvneLia.DataMessage) data).getData()));
		say("SMS from 0912345678: 你的驗證碼為：246810，有效時間為5分鐘");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {smsPdu("0912345678", "你的驗證碼為：246810，有效時間為5分鐘")});
		sms.putExtra("format", "3gpp");
		game.get().sendBroadcast(sms);
		host.settle(5);
	}

	/** A GSM SMS-DELIVER PDU (UCS-2 text), as the radio hands it to the system. */
	public static byte[] smsPdu(String from, String text) {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0);                       // no SMSC
		pdu.write(0x04);                    // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);                    // national number
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);                       // protocol id
		pdu.write(0x08);                    // UCS-2
		pdu.writeBytes(new byte[] {0x62, 0x21, 0x01, 0x21, 0x43, 0x65, 0x23});
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	static View view(Activity activity, String name) {
		return activity.findViewById(id(activity, name));
	}

	static void type(Activity activity, String field, String text) {
		((EditText) view(activity, field)).setText(text);
	}

	static void click(Activity activity, String button) {
		view(activity, button).performClick();
	}

	public static WebView webView(Activity activity) {
		return find(activity.getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Calls a method of a page interface as the page's script does (on the script's thread). */
	static void page(WebView webView, String name, String method, Object... args) throws Exception {
		Object object = shadowOf(webView).getJavascriptInterface(name);
		for (Method m : object.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Thread script = new Thread(() -> {
					try {
						m.invoke(object, args);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
				script.start();
				script.join();
				return;
			}
		}
		throw new NoSuchMethodException(method);
	}

	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String post(String url, String form) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
