package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Android system's activity manager, under Robolectric: starts the MAIN/LAUNCHER activity of the
 * manifest, follows every activity that is started (results go back to the activity that asked for them), lets the
 * main looper and the background threads run, and prints each screen (its activity, visible texts, dialogs and
 * toasts) until nothing new happens.
 */
public final class AndroidHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private final Map<Activity, ShadowActivity.IntentForResult> askedBy = new IdentityHashMap<>();
	private final Map<Activity, Activity> parents = new IdentityHashMap<>();
	private final List<Dialog> seenDialogs = new ArrayList<>();
	private int seenToasts;
	private String lastScreen = "";

	/** Starts the activity that the manifest names MAIN/LAUNCHER and follows what it starts. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		ResolveInfo launcher = found.get(0);
		main.setClassName(app.getPackageName(), launcher.activityInfo.name);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(main, null);
		return settle(20);
	}

	/** Starts one activity with the intent, as the system would. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent, Activity parent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				System.out.println("[host] no activity for " + intent);
				return null;
			}
			component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("[host] no class " + component.getClassName());
			return null;
		}
		System.out.println("[host] start " + cls.getName() + extras(intent));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		controllers.add(controller);
		controller.setup();
		if (parent != null) {
			parents.put(controller.get(), parent);
		}
		return controller.get();
	}

	/**
	 * Runs the main looper and waits for background work, follows started activities and finished ones, and prints
	 * each new screen, until nothing new happens for a second or the time is up. Returns the top activity.
	 */
	public Activity settle(int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 5) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			sleep(200);
			boolean changed = follow();
			changed |= print();
			quiet = changed ? 0 : quiet + 1;
		}
		return top();
	}

	/** The newest activity that is not finishing. */
	public Activity top() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity activity = controllers.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	private boolean follow() {
		boolean changed = false;
		// results of finished activities go back to the one that asked
		for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
			Activity activity = controller.get();
			if (activity.isFinishing() && !activity.isDestroyed()) {
				System.out.println("[host] finish " + activity.getClass().getName());
				Activity parent = parents.get(activity);
				ShadowActivity.IntentForResult asked = askedBy.get(activity);
				controller.pause().stop().destroy();
				if (parent != null && asked != null && !parent.isDestroyed()) {
					ShadowActivity child = shadowOf(activity);
					shadowOf(parent).receiveResult(asked.intent, child.getResultCode(), child.getResultIntent());
				}
				changed = true;
			}
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Activity parent = top();
			ShadowActivity.IntentForResult forResult = null;
			// Robolectric keeps one list for the whole app (the asker is the newest activity); requestCode -1: no result
			ShadowActivity.IntentForResult candidate = parent == null ? null : shadowOf(parent).peekNextStartedActivityForResult();
			if (candidate != null && candidate.intent == next) {
				shadowOf(parent).getNextStartedActivityForResult();
				forResult = candidate.requestCode >= 0 ? candidate : null;
			}
			Activity started = start(next, parent);
			if (started != null && forResult != null) {
				askedBy.put(started, forResult);
			}
			changed = true;
		}
		return changed;
	}

	private boolean print() {
		StringBuilder screen = new StringBuilder();
		Activity top = top();
		if (top != null) {
			screen.append("[screen] ").append(top.getClass().getName()).append('\n');
			texts(top.getWindow().getDecorView(), screen);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				screen.append("[dialog] ").append(dialog.getClass().getName()).append('\n');
				texts(dialog.getWindow().getDecorView(), screen);
			}
		}
		boolean changed = false;
		if (!screen.toString().equals(lastScreen)) {
			System.out.print(screen);
			lastScreen = screen.toString();
			changed = true;
		}
		if (ShadowToast.shownToastCount() > seenToasts) {
			seenToasts = ShadowToast.shownToastCount();
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		return changed;
	}

	private static void texts(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "" : " " + intent.getExtras();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
