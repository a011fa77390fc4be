package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.taltevel.channel.MainActivity;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * The channel SDK's runs: "demo" presses the demo screen's buttons (init with activation, enter game, buy,
 * login through the GF screens, logout, exit, and a second start that sends no activation), "roles" passes role
 * data as SSDK passes the engine's commands and shows the hooks, "crash" crashes a thread and reports a native crash.
 */
public final class ChannelRuns {

	static final String ACTIVATION = "/tempSdkApi/activation.php";

	static void demo(AndroidHost host) {
		PlayBillingService.install();
		Application app = RuntimeEnvironment.getApplication();
		Activity demo = host.start(new Intent(app, MainActivity.class), null);
		host.settle(10);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		host.settle(5);
		System.out.println("[demo] activation requests: " + StandInServer.requests(ACTIVATION).size());

		press(demo, "engter_game_button");
		System.out.println("[demo] User: userId=" + User.userId + " channelUserId=" + User.channelUserId + " serverId="
				+ User.serverId + " serverName=" + User.serverName + " roleId=" + User.roleId + " roleName="
				+ User.roleName + " roleLevel=" + User.roleLevel + " roleVip=" + User.roleVip);

		press(demo, "buy");
		if (answerBuy(host, demo)) {
			host.settle(10);
		}
		pressDialog(AlertDialog.BUTTON_POSITIVE);

		press(demo, "login");
		logInAsGuest(host);

		press(demo, "logout_button");
		host.settle(5);

		System.out.println("[demo] the demo screen is closed and started again");
		demo.finish();
		host.settle(5);
		demo = host.start(new Intent(app, MainActivity.class), null);
		host.settle(10);
		System.out.println("[demo] activation requests: " + StandInServer.requests(ACTIVATION).size());

		try {
			System.setSecurityManager(new NoExit());
		} catch (UnsupportedOperationException e) {
			System.out.println("[host] exit not pressed: this Java cannot stop System.exit");
			return;
		}
		try {
			press(demo, "exit");
		} catch (SecurityException e) {
			System.out.println("[host] " + e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Agrees to the GF licence screen when it shows, then presses the GF login screen's guest login. */
	public static void logInAsGuest(AndroidHost host) {
		Activity top = host.settle(10);
		if (top != null && top.getClass().getSimpleName().equals("LicenceActivity")) {
			for (int i = 0; i < 50 && !button(top, "button1").isEnabled(); i++) {
				host.settle(1);
			}
			((CheckBox) top.findViewById(id(top, "check01"))).setChecked(true);
			((CheckBox) top.findViewById(id(top, "check02"))).setChecked(true);
			press(top, "button1");
			top = host.settle(10);
		}
		if (top != null && top.getClass().getSimpleName().equals("LoginActivity")) {
			press(top, "button_guest");
			for (int i = 0; i < 30 && !top.isDestroyed(); i++) {
				host.settle(1);
			}
		}
	}

	/** Waits for the Play buy screen the activity opens, and ends it as the unpaid store does. */
	public static boolean answerBuy(AndroidHost host, Activity activity) {
		for (int i = 0; i < 30; i++) {
			host.settle(1);
			if (PlayBillingService.answerBuy(activity)) {
				return true;
			}
		}
		return false;
	}

	static void roles(AndroidHost host) {
		PluginInterface plugin = PluginInterface.getInstance();
		CreateRoleHook createRole = p -> System.out.println("[hook] createRole " + p);
		EnterGameHook enterGame = p -> System.out.println("[hook] enterGame " + p);
		PayHook.PayFailedHook payFailed = msg -> System.out.println("[hook] payFailed " + msg);
		ActivityLifecycleHook.ActivityResumeHook resume = a -> System.out.println("[hook] resume " + a.getClass().getName());
		plugin.addCreateRole(createRole);
		plugin.addEnterGame(enterGame);
		plugin.addPayFailed(payFailed);
		plugin.addActivityResume(resume);
		// added twice: called once
		plugin.addActivityResume(resume);

		PlayBillingService.install();
		Activity demo = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), null);
		host.settle(10);
		// as SSDK.feedback builds them from the engine's CreateRole, EnterGame and UpdateLevel commands
		plugin.TALTEVELCreateRole(new CreateRoleParams("GF1001", "GF1001", "7", "七服", "70001", "阿青", 1796900000L, "剑士"));
		print();
		plugin.TALTEVELEnterGame(new EnterGameParams("", "", "7", "", "70001", "阿青", 3, 0L, 1, "青云", "120", "", "", ""));
		print();
		plugin.TALTEVELUpdateLevel(new RoleUpdateParams("70001", "", 4, 0, "", "80"));
		print();
		press(demo, "buy");
		if (answerBuy(host, demo)) {
			host.settle(10);
		}
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		host.settle(2);
		plugin.removeCreateRole(createRole);
		plugin.removeEnterGame(enterGame);
		plugin.removePayFailed(payFailed);
		plugin.removeActivityResume(resume);
	}

	private static void print() {
		System.out.println("[roles] User: userId=" + User.userId + " serverId=" + User.serverId + " serverName="
				+ User.serverName + " roleId=" + User.roleId + " roleName=" + User.roleName + " roleLevel="
				+ User.roleLevel + " roleVip=" + User.roleVip + " roleUnion=" + User.roleUnion + " roleBalance="
				+ User.roleBalance + " roleProfession=" + User.roleProfession + " createRoleTime=" + User.createRoleTime);
	}

	static void crash(AndroidHost host) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("a crash in a game thread");
		}, "game-thread");
		thread.start();
		thread.join();
		host.settle(5);
		System.out.println("[crash] the engine reports a native crash");
		CrashHandler.onNativeCrashed();
		host.settle(5);
		for (String path : new String[] {"/uploadLog", "/crashInterfaceServlet"}) {
			System.out.println("[crash] " + path + " got " + StandInServer.requests(path).size() + " requests");
		}
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	static Button button(Activity activity, String name) {
		return (Button) activity.findViewById(id(activity, name));
	}

	/** Presses a button of the activity as the player does. */
	public static void press(Activity activity, String name) {
		Button button = button(activity, name);
		System.out.println("[press] " + activity.getClass().getSimpleName() + " " + name + " \"" + button.getText() + "\"");
		button.performClick();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest dialog when one is showing. */
	public static void pressDialog(int which) {
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
			if (button != null) {
				System.out.println("[press] dialog \"" + button.getText() + "\"");
				button.performClick();
				org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** The device's process end: System.exit stops here and says so instead of ending the host. */
	public static final class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("the app ends its process: System.exit(" + status + ")");
		}
	}

	private ChannelRuns() {
	}
}
