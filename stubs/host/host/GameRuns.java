package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pelredor.lib.SNativeActivity;
import com.pelredor.lib.SReciever;
import com.pelredor.lib.SSDK;
import com.pelredor.lib.SService;
import com.pelredor.lib.SUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

/**
 * The game screen's run (start command -Dstart=game): the launcher's first start up to SNativeActivity, then
 * this run plays the native engine's part: it calls what the engine calls (SNativeActivity's UI calls, the SSDK
 * statics, SService's timeStartup and notification) and prints the script lines and calls that reached the engine
 * stand-in (log tag "Engine").
 */
public final class GameRuns {

	private static final Application app = RuntimeEnvironment.getApplication();
	private static int seenEngineLines;

	public static void game(AndroidHost host) throws Exception {
		LauncherRuns.device(LauncherRuns.WIFI);
		try {
			scene(host);
		} finally {
			System.setSecurityManager(null);
		}
	}

	private static void scene(AndroidHost host) throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PlayBillingService.install();
		LauncherRuns.start(host, true);
		SNativeActivity game = (SNativeActivity) host.top();
		System.out.println("[game] top " + game.getClass().getName());
		focusDialogs(host);
		engine();

		step("the engine is ready: SUtility.showWait(false), setupScreen()");
		SUtility.showWait(false);
		game.setupScreen();
		host.settle(3);
		System.out.println("[game] screen " + game.screenW + "x" + game.screenH);

		step("SSDK.init, SSDK.login (GF guest login)");
		SSDK.init(game, "");
		host.settle(5);
		ChannelRuns.pressDialog(android.app.AlertDialog.BUTTON_POSITIVE);
		SSDK.login(game, "");
		ChannelRuns.logInAsGuest(host);
		host.settle(5);
		System.out.println("[game] SSDK.gUserId=" + SSDK.gUserId + " gToken=" + SSDK.gToken);
		engine();

		step("SSDK.pay 60 gems (Play answers unpaid)");
		SSDK.pay("order-1", "6", "role=70001", "60 gems", "60 gems for 6", "com.telvinex.tencold.gem60", "10",
				StandInServer.BASE + "/notify", "");
		host.settle(10);
		if (PlayBillingService.answerBuy(game)) {
			host.settle(10);
		}
		ChannelRuns.pressDialog(android.app.AlertDialog.BUTTON_POSITIVE);
		host.settle(3);

		step("SSDK.userCenter, SSDK.logout");
		SSDK.userCenter("");
		SSDK.logout("");
		host.settle(3);
		engine();

		step("keyboard: showVKeyboard with text, the player types and presses OK");
		keyboard(host, game, "Hero", "Knight");
		step("keyboard: showVKeyboard with an empty text, the player presses OK");
		keyboard(host, game, "", "");

		step("showWeb, then closed");
		game.showWeb(StandInServer.BASE + "/launcher/notice.html", true);
		host.settle(3);
		game.showWeb("", false);
		step("showBlank, then closed; showWait");
		game.showBlank(true);
		host.settle(2);
		game.showBlank(false);
		game.showWait(true);
		host.settle(2);
		game.showWait(false);
		host.settle(2);

		step("each feedback command");
		String[] commands = {
				"{\"Cmd\":\"ScreenOn\",\"On\":\"1\"}",
				"{\"Cmd\":\"AccSensorOn\",\"On\":\"1\"}",
				"{\"Cmd\":\"ClearBackground\"}",
				"{\"Cmd\":\"BackGroundUpload\",\"FilePath\":\"" + SUtility.getLogPath() + "\",\"URLPath\":\"" + StandInServer.BASE + "/launcher/dump\"}",
				"{\"Cmd\":\"ReportByType\",\"Type\":\"pay\"}",
				"{\"Cmd\":\"CreateRole\",\"userId\":\"" + SSDK.gUserId + "\",\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"70001\",\"roleName\":\"Knight\",\"createRoleTime\":1796900000,\"roleCareer\":\"sword\"}",
				"{\"Cmd\":\"EnterGame\",\"userId\":\"" + SSDK.gUserId + "\",\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"70001\",\"roleName\":\"Knight\",\"roleLevel\":3,\"vipLevel\":1,\"roleBalance\":\"120\"}",
				"{\"Cmd\":\"UpdateLevel\",\"roleId\":\"70001\",\"roleName\":\"Knight\",\"roleLevel\":4,\"vipLevel\":1,\"roleBalance\":\"80\"}",
				"{\"Cmd\":\"GetAccountGuestOrNot\"}",
				"{\"Cmd\":\"SendEvent\",\"eventName\":\"level_up\",\"keyPairs\":\"level\",\"valuePairs\":\"4\"}",
				"{\"Cmd\":\"TALTEVELBinding\",\"bindParams\":\"\"}",
				"{\"Cmd\":\"EnableLocation\"}",
				"{\"Cmd\":\"TriggerWeb\",\"URL\":\"" + StandInServer.BASE + "/launcher/notice.html\"}",
		};
		for (String command : commands) {
			System.out.println("[engine->SSDK.feedback] " + command);
			SSDK.feedback(command);
			host.settle(2);
			if (command.contains("AccSensorOn")) {
				Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				System.out.println("[device] the phone tilts: 0.5, 9.5, 1.25");
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(new float[] {0.5f, 9.5f, 1.25f}).build());
			}
			engine();
		}
		for (StandInServer.Request upload : StandInServer.requests("/launcher/dump")) {
			System.out.println("[server] /launcher/dump got " + upload.query + " (" + upload.body.length + " bytes)");
		}
		// TALTEVELBinding and TriggerWeb open screens: back to the game
		for (Activity top = host.top(); top != null && top != game; top = host.top()) {
			System.out.println("[host] back from " + top.getClass().getName());
			top.finish();
			host.settle(3);
		}
		SSDK.feedback("{\"Cmd\":\"AccSensorOn\",\"On\":\"0\"}");
		SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"0\"}");
		host.settle(2);

		service(host);

		step("the game goes to the background and back");
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
		host.settle(2);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
		host.settle(2);
		engine();

		step("SSDK.deinit (exit)");
		SSDK.deinit();
		host.settle(3);
		engine();
		System.out.println("[host] the engine ends the game screen");
		try {
			game.finish();
			host.settle(3);
		} catch (LauncherRuns.ProcessExit e) {
			System.out.println("[host] the app ends its process: " + e.getMessage());
		}
		engine();
	}

	/** SService as the system starts it, its heartbeat, notifications, and SReciever's broadcasts. */
	private static void service(AndroidHost host) throws Exception {
		step("SService: started as the launcher asked");
		Intent asked = shadowOf(app).getNextStartedService();
		System.out.println("[host] started service " + (asked == null ? null : asked.getComponent()));
		Robolectric.buildService(SService.class, asked).create().startCommand(0, 1);
		engine();
		step("SService.timeStartup(1): the heartbeat every second, for 6 seconds");
		SService.timeStartup(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		engine();

		step("SService.notification with text, and with JSON and an image of the data folder");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SService.notification("TenCold", "Your energy is full", 0);
		printNotifications(nm);
		SService.notification("TenCold", "{\"Txt\":\"The dragon is back\",\"ImgURL\":\"resbase/back/1.jpg\"}", 0);
		printNotifications(nm);
		SService.clearAllNotify();
		printNotifications(nm);

		step("SReciever: the time tick and a network change (now mobile data)");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		LauncherRuns.network(LauncherRuns.MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent() != null) {
				System.out.println("[host] started service " + started.getComponent().getClassName());
			}
		}
		engine();
		System.out.println("[host] receivers of CONNECTIVITY_ACTION: "
				+ shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size()
				+ ", registered SReciever: " + shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof SReciever));
	}

	private static void keyboard(AndroidHost host, SNativeActivity game, String shown, String typed) {
		game.showVKeyboard(true, shown, shown.length(), 0);
		host.settle(2);
		Dialog keyboard = ShadowDialog.getLatestDialog();
		EditText edit = keyboard.findViewById(app.getResources().getIdentifier("editText", "id", app.getPackageName()));
		System.out.println("[game] keyboard shows \"" + edit.getText() + "\"; the player types \"" + typed + "\"");
		edit.setText(typed);
		Button ok = keyboard.findViewById(com.game.sdk.R.id.button);
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		engine();
		System.out.println("[engine] getCurVKeyboardTxt() = \"" + game.getCurVKeyboardTxt() + "\"");
		game.showVKeyboard(false, game.getCurVKeyboardTxt(), 0, 0);
		host.settle(2);
	}

	private static void printNotifications(NotificationManager nm) {
		List<Notification> all = shadowOf(nm).getAllNotifications();
		System.out.println("[notifications] " + all.size());
		for (Notification n : all) {
			System.out.println("  title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " text="
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " bigPicture="
					+ (n.extras.get(Notification.EXTRA_PICTURE) != null));
		}
	}

	/** Gives window focus to the dialogs shown, as the window manager does (SWait lays out and starts its show). */
	private static void focusDialogs(AndroidHost host) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.getWindow().getDecorView().getViewRootImpl() != null) {
				((ShadowViewRootImpl) Shadow.extract(dialog.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
			}
		}
		host.settle(6);
	}

	private static void step(String what) {
		System.out.println("[game] --- " + what);
	}

	/** Prints what reached the engine stand-in since the last call. */
	private static void engine() {
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Engine");
		for (int i = seenEngineLines; i < lines.size(); i++) {
			System.out.println("[engine got] " + lines.get(i).msg);
		}
		seenEngineLines = lines.size();
	}

	private GameRuns() {
	}
}
