package host;

import android.app.Activity;
import android.content.Intent;

import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.googleplay.pay.LKPayListener;
import com.taltevel.helper.utils.User;

import org.robolectric.RuntimeEnvironment;

/**
 * The Google Play pay run (-Dstart=pay): GooglePayMain's init and pays as PlatformState joins them (init, then
 * payWithJava's arguments), against the Play billing stand-in and the pay servers; prints what reaches the listener.
 */
public final class PayRun {

	/** STAND-IN for the game's activity: it hands activity results on to the pay SDK, as PlatformState does. */
	public static class GameScreen extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			GooglePayMain.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	static void run(AndroidHost host) {
		PlayBillingService.install();
		// the player as the channel SDK holds it after login and entering the game
		User.channelUserId = "gf-20001";
		User.serverId = "1";
		User.roleId = "30001";
		Activity game = host.start(new Intent(RuntimeEnvironment.getApplication(), GameScreen.class), null);
		System.out.println("[pay] init: restore unconsumed purchases");
		GooglePayMain.getInstance().initGooglePlay(game);
		host.settle(10);
		pay(host, game, "com.telvinex.tencold.gem60", "60 Gems");
		pay(host, game, "com.telvinex.tencold.gem300", "300 Gems");
		// not on the pre-pay server's product list: it refuses the order
		pay(host, game, "com.telvinex.tencold.gem999", "999 Gems");
	}

	private static void pay(AndroidHost host, Activity game, final String pid, String name) {
		System.out.println("[pay] pay " + pid);
		GooglePayMain.getInstance().pay(pid, User.channelUserId, User.serverId, User.gameId, User.roleId, name, "",
				"attach-" + pid, name + " for TenCold", new LKPayListener() {
					@Override
					public void onSuccess(String paymentId) {
						System.out.println("[pay] listener onSuccess " + paymentId + " (" + pid + ")");
					}

					@Override
					public void onFailed(int errorCode) {
						System.out.println("[pay] listener onFailed " + errorCode + " (" + pid + ")");
					}

					@Override
					public void onCancel(String orderString) {
						System.out.println("[pay] listener onCancel " + orderString + " (" + pid + ")");
					}
				});
		host.settle(10);
		if (PlayBillingService.answerBuy(game)) {
			host.settle(10);
		}
	}

	private PayRun() {
	}
}
