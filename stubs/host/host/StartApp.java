package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * STAND-IN for the device's launcher: the README's start command runs this under Robolectric (the Android host).
 * The application is created from the manifest, then {@link AndroidHost} starts the MAIN/LAUNCHER activity and
 * prints every screen. -Dstart=NAME picks the run (default: launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StandInServer.start();
		AndroidHost host = new AndroidHost();
		String run = System.getProperty("start", "launcher");
		System.out.println("[host] run " + run);
		switch (run) {
			// Google Play pay
			case "pay":
				PayRun.run(host);
				break;

			// GF platform
			case "gf-login": case "gf-menu": case "gf-events": case "gf-forgetpwd": case "gf-weblogin": case "gf-sms":
				GfRun.run(run, host);
				break;

			case "mycard-direct":
				MycardRun.direct(host);
				break;
			case "mycard-cards":
				MycardRun.cards(host);
				break;
			case "fbshare":
				MycardRun.share(host);
				break;

			// channel SDK
			case "demo":
				ChannelRuns.demo(host);
				break;
			case "roles":
				ChannelRuns.roles(host);
				break;
			case "crash":
				ChannelRuns.crash(host);
				break;

			// game shell
			case "launcher":
			case "launcher-update":
			case "launcher-mobile":
			case "launcher-nonet":
				LauncherRuns.run(host, run);
				break;
			case "game":
				GameRuns.game(host);
				break;

			default:
				host.launch();
		}
		System.out.println("[host] nothing new happens: done");
	}
}
