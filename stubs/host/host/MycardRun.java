package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvinex.gftc.GFCallbackObject;
import com.telvinex.gftc.Launcher;
import com.telvinex.gftc.LicenceActivity;
import com.telvinex.gftc.LoginActivity;
import com.telvinex.gftc.MycardpaykindActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for a game that calls the GF SDK's MyCard billing and Facebook share after login: the start
 * command's runs. No page script runs under Robolectric: {@link #page} does what the MyCard payment page does.
 */
public final class MycardRun {

	/** The game's callbacks: each prints what the SDK hands back. */
	public static final GFCallbackObject CALLBACK = new GFCallbackObject() {
		public void LoginCallback(String json) {
			System.out.println("[callback] LoginCallback " + json);
		}

		public void FbshareCallback(String json) {
			System.out.println("[callback] FbshareCallback " + json);
		}

		public void MycardCallback(String json) {
			System.out.println("[callback] MycardCallback " + json);
		}
	};

	/** The game's screen, with the GF SDK made on it as a game does, and logged in. */
	static Launcher game(AndroidHost host) {
		Activity game = host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class), null);
		Launcher gf = new Launcher(game, CALLBACK);
		login(host, gf);
		return gf;
	}

	/** The GF login as a player does it: the licence accepted on a first login, then a guest login. */
	static void login(AndroidHost host, Launcher gf) {
		gf.Login();
		Activity top = host.settle(10);
		if (top instanceof LicenceActivity) {
			((CheckBox) top.findViewById(id(top, "check01"))).setChecked(true);
			((CheckBox) top.findViewById(id(top, "check02"))).setChecked(true);
			click(top, "button1");
			top = host.settle(10);
		}
		if (top instanceof LoginActivity) {
			click(top, "button_guest");
			host.settle(10);
		}
	}

	/** Direct pay for an item the wallet's list has (its page stays unpaid: only a test pays), then for one the card's list lacks. */
	public static void direct(AndroidHost host) throws Exception {
		Launcher gf = game(host);
		gf.Billingdirectpay("point", "s1", "{\"item\":\"gem150\"}");
		host.settle(5);
		click(host.top(), "button");
		Activity web = host.settle(10);
		addPointWhenPaid(web, open(web));
		host.settle(5);
		gf.Billingdirectpay("point", "s1", "{\"item\":\"gem3000\"}");
		host.settle(5);
		click(host.top(), "button2");
		host.settle(10);
	}

	/** The pay-kind screen, the card-kind carousel (next kind, then a tap on it), an item; its page is left unpaid. */
	public static void cards(AndroidHost host) throws Exception {
		game(host).BillingwithoutUI("s1");
		host.start(new Intent(RuntimeEnvironment.getApplication(), MycardpaykindActivity.class), null);
		host.settle(5);
		click(host.top(), "button1");
		host.settle(5);
		click(host.top(), "button3");
		Activity online = host.settle(10);
		ViewPager pager = online.findViewById(id(online, "infinite_viewpager"));
		System.out.println("[host] swipe to the next kind");
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		host.settle(2);
		tap(pager);
		host.settle(10);
		tapText(host.top(), "500");
		Activity web = host.settle(10);
		String trade = open(web);
		addPointWhenPaid(web, trade);
		click(web, "close");
		host.settle(5);
	}

	/** Share a link, two photos from the assets, an empty photo list. */
	public static void share(AndroidHost host) {
		Activity game = host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class), null);
		Launcher gf = new Launcher(game, CALLBACK);
		gf.showFacebookShareLink("https://tencold.example/event");
		host.settle(5);
		gf.showFacebookSharePhotos(new String[] {"file:///android_asset/share/photo1.png", "file:///android_asset/share/photo2.png"});
		host.settle(5);
		gf.showFacebookSharePhotos(new String[0]);
		host.settle(5);
	}

	/** The MyCard page loads in embedWebActivity's WebView: the server opens an unpaid payment. Returns its trade id. */
	public static String open(Activity web) throws Exception {
		WebView view = web == null ? null : web.findViewById(id(web, "webView1"));
		if (view == null) {
			System.out.println("[page] no payment page is open");
			return null;
		}
		String html = get(shadowOf(view).getLastLoadedUrl());
		System.out.println("[page]" + html.replaceAll("(?s)<script>.*</script>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " "));
		int at = html.indexOf("<span id=\"trade\">");
		return at < 0 ? null : html.substring(at + 17, html.indexOf("</span>", at));
	}

	/** The page's script: asks the server about the payment and, once paid, calls Android.addPoint with its answer. */
	public static boolean addPointWhenPaid(Activity web, String trade) throws Exception {
		if (trade == null) {
			return false;
		}
		JSONObject result = new JSONObject(get(StandInServer.BASE + MycardEndpoints.RESULT + "?trade=" + trade));
		System.out.println("[page] " + trade + " paid: " + result.getBoolean("paid"));
		if (!result.getBoolean("paid")) {
			return false;
		}
		WebView view = web.findViewById(id(web, "webView1"));
		Object android = shadowOf(view).getJavascriptInterface("Android");
		Method addPoint = android.getClass().getMethod("addPoint", String.class, int.class, String.class, String.class, String.class);
		addPoint.setAccessible(true);
		addPoint.invoke(android, result.getString("Paykind"), result.getInt("Price"), result.getString("GameId"),
				result.getString("TransationId"), result.getString("TempJson"));
		return true;
	}

	/** A GET as the WebView makes it (characters a URL may not hold are escaped). */
	static String get(String url) throws Exception {
		URL raw = new URL(url);
		URL escaped = new URI(raw.getProtocol(), raw.getAuthority(), raw.getPath(), raw.getQuery(), null).toURL();
		return new String(StandInServer.readAll(escaped.openStream()), StandardCharsets.UTF_8);
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** A finger's tap in the middle of the view: the page shown there gets it. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		System.out.println("[host] tap at " + x + "," + y);
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the first text view whose text holds the words. */
	static boolean tapText(View view, String words) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
			System.out.println("[host] tap " + ((TextView) view).getText());
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapText(((ViewGroup) view).getChildAt(i), words)) {
					return true;
				}
			}
		}
		return false;
	}

	static void tapText(Activity activity, String words) {
		tapText(activity.getWindow().getDecorView(), words);
	}

	static void click(Activity activity, String name) {
		System.out.println("[host] tap " + name);
		activity.findViewById(id(activity, name)).performClick();
	}

	private MycardRun() {
	}
}
