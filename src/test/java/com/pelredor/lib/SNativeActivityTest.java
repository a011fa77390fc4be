package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.telvinex.tencold.google.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The game screen and the engine's UI calls on it. */
@RunWith(RobolectricTestRunner.class)
public class SNativeActivityTest {

	private File data;
	private final List<String> sdk = new ArrayList<>();
	private final ActivityLifecycleHook.ActivityCreateHook created = a -> sdk.add("create");
	private final ActivityLifecycleHook.ActivityPauseHook paused = a -> sdk.add("pause");
	private final ActivityLifecycleHook.ActivityStopHook stopped = a -> sdk.add("stop");

	@Before
	public void setUp() throws Exception {
		data = GameSetup.installed();
		PluginInterface.getInstance().addActivityCreate(created);
		PluginInterface.getInstance().addActivityPause(paused);
		PluginInterface.getInstance().addActivityStop(stopped);
	}

	@After
	public void tearDown() {
		GameSetup.processEnds();
		PluginInterface.getInstance().removeActivityCreate(created);
		PluginInterface.getInstance().removeActivityPause(paused);
		PluginInterface.getInstance().removeActivityStop(stopped);
	}

	@Test
	public void gameScreenStartsTheEngineShowsTheLoadingShowAndPassesTheSensor() {
		ActivityController<SNativeActivity> controller = GameSetup.start(0);
		SNativeActivity game = controller.get();
		assertTrue(SUtility.bNativeEntered);
		assertSame(game, SUtility.gCurActivity);
		List<String> engine = GameSetup.engine();
		assertEquals(Arrays.asList("setGAsset assets", "jniReinit", "script OnCoreEvent.onAppResume()"),
				engine.subList(engine.size() - 3, engine.size()));
		assertNull(game.logo);

		// the loading overlay lays out and starts the tips when its window gets the focus
		assertTrue(game.vWait.isShowing());
		((ShadowViewRootImpl) Shadow.extract(game.vWait.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		String tip = ((TextView) game.vWait.findViewById(R.id.n_commentTxt)).getText().toString();
		assertTrue(tip, tip.startsWith("Tip: "));
		assertTrue(((android.view.ViewGroup) game.vWait.findViewById(R.id.n_show)).getChildCount() > 0);
		SWait overlay = game.vWait;
		SUtility.showWait(false);
		assertNull(game.vWait);
		assertFalse(overlay.isShowing());

		// the accelerometer reaches the script while the engine wants it
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SSDK.feedback("{\"Cmd\":\"AccSensorOn\",\"On\":\"1\"}");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0.5f, 9.5f, 1.25f}).build());
		assertTrue(GameSetup.engine().contains("script OnCoreEvent.AccelerateChanged(0.500000,9.500000,1.250000)"));
		// a phone set to German (decimal comma) gives the script the same three numbers
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0.25f, 9.75f, -1.5f}).build());
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(GameSetup.engine().contains("script OnCoreEvent.AccelerateChanged(0.250000,9.750000,-1.500000)"));
		// paused, the listener is off; back, it is on again
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		SSDK.feedback("{\"Cmd\":\"AccSensorOn\",\"On\":\"0\"}");
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// the lifecycle reaches the SDK: pause only after SSDK.init
		controller.pause().stop();
		assertEquals(Arrays.asList("create", "stop"), sdk);
	}

	@Test
	public void aSecondGameScreenInTheProcessCallsThroughToThePlatformsOnCreate() {
		SNativeActivity first = GameSetup.start(0).get();
		SNativeActivity again = Robolectric.buildActivity(SNativeActivity.class, first.getIntent()).create().get();
		// what the platform checks after onCreate (else SuperNotCalledException)
		assertTrue((Boolean) ReflectionHelpers.getField(again, "mCalled"));
	}

	@Test
	public void continuationLogoStaysUntilItsTimeEvenWhenTheEngineIsReady() {
		SNativeActivity game = GameSetup.start(1).get();
		assertTrue(game.logo.isShowing());
		assertEquals(1, game.logo.curState);
		SLogoScreen logo = game.logo;
		game.showWait(false);
		assertTrue(logo.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(logo.SAT_DEF_LOGFACE_TIME_EX + 100));
		assertFalse(logo.isShowing());
	}

	@Test
	public void aLibraryInTheDataFoldersLibPathIsLoadedFirst() throws Exception {
		// a broken libopenal.so there is loaded instead of the packaged one: the start reports it and stops
		File libs = new File(data, "libs");
		libs.mkdirs();
		Files.write(new File(libs, "libopenal.so").toPath(), "not a library".getBytes());
		SNativeActivity game = GameSetup.start(0).get();
		assertFalse(SUtility.bNativeEntered);
		assertFalse(GameSetup.engine().contains("jniReinit"));
		assertTrue(new String(Files.readAllBytes(new File(data, "gameclient.log").toPath())).contains("load lib failed"));
		assertTrue(game.vWait.isShowing());
	}

	@Test
	public void engineUiCalls() {
		SNativeActivity game = GameSetup.start(0).get();
		game.showWait(false);

		// the keyboard: the engine's text is shown, the typed text goes back on Done
		game.showVKeyboard(true, "Hero", 4, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		SFixEditor edit = game.vKeyboard.inputCtrl;
		assertEquals("Hero", edit.getText().toString());
		edit.setText("Knight");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(GameSetup.engine().contains("input Knight"));
		assertEquals("Knight", game.getCurVKeyboardTxt());
		SVKeyboard keyboard = game.vKeyboard;
		game.showVKeyboard(false, "Knight", 0, 0);
		assertFalse(keyboard.isShowing());
		assertNull(game.vKeyboard);

		// an empty number password: the button sends the empty text
		game.showVKeyboard(true, "", 0, 2 | 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		edit = game.vKeyboard.inputCtrl;
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, edit.getInputType());
		game.vKeyboard.findViewById(com.game.sdk.R.id.button).performClick();
		assertEquals("input ", GameSetup.engine().get(GameSetup.engine().size() - 1));
		assertEquals("", game.getCurVKeyboardTxt());

		// the in-game web page, then closed
		game.showWeb("http://127.0.0.1:6080/notice.html", true);
		assertEquals("http://127.0.0.1:6080/notice.html", shadowOf((WebView) game.vWeb.web).getLastLoadedUrl());
		SWebCenter web = game.vWeb;
		game.showWeb("", false);
		assertFalse(web.isShowing());

		// the blank overlay hides the loading show's parts
		game.showBlank(true);
		assertTrue(game.vWait.isShowing());
		assertEquals(View.INVISIBLE, game.vWait.findViewById(R.id.n_show).getVisibility());
		assertEquals(View.INVISIBLE, game.vWait.findViewById(R.id.n_process).getVisibility());
		game.showBlank(false);
		assertNull(game.vWait);

		game.setupScreen();
		View content = game.getWindow().findViewById(android.R.id.content);
		assertTrue(game.screenW > 0);
		assertEquals(content.getWidth(), game.screenW);
		assertEquals(content.getHeight(), game.screenH);
	}
}
