package com.taltevel.helper.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.util.Base64;

import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

import host.StandInServer;

/** Crash reporting, as the installed handler meets an uncaught exception and as the engine reports a native crash. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private static final String SERVLET = "/crashInterfaceServlet";
	private static final String UPLOAD = "/uploadLog";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// one process per app on a device: the handler it replaces is the system's, not the previous test app's
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashHandler.getInstance().init(app, User.gameId, "302040");
	}

	@Test
	public void uncaughtExceptionIsSavedUploadedAndPosted() throws Exception {
		int posted = StandInServer.requests(SERVLET).size();
		int uploaded = StandInServer.requests(UPLOAD).size();
		final String message = "boom " + System.nanoTime();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		thread.join();

		Map<String, String> form = await(SERVLET, posted, "class java.lang.IllegalStateException: " + message).form();
		assertEquals("1001", form.get("gameId"));
		assertEquals("Android", form.get("operSystem"));
		assertTrue(decode(form.get("crashContent")).contains("CrashHandlerTest"));

		// the report file, uploaded as multipart, then deleted on the device
		String upload = await(UPLOAD, uploaded, "CrashReason=" + message).text();
		assertTrue(upload.contains("filename=\"1001_com.telvinex.tencold.google_"));
		assertTrue(upload.contains("SDKVersion=302040"));
		File dir = new File(Environment.getExternalStorageDirectory(), "taldatec/buginfor");
		for (int i = 0; i < 200 && dir.list() != null && dir.list().length > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, dir.list().length);
	}

	@Test
	public void nativeCrashGoesThroughTheProxy() throws Exception {
		int posted = StandInServer.requests(SERVLET).size();
		int uploaded = StandInServer.requests(UPLOAD).size();
		CrashHandler.onNativeCrashed();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashHandlerProxy.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(CrashHandlerProxy.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();

		await(SERVLET, posted, "Native Crash");
		await(UPLOAD, uploaded, "CrashReason=Native Crash");
	}

	private static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT));
	}

	/** Waits for a request after the first seen ones whose body (a report file) or crash type holds the text. */
	private static StandInServer.Request await(String path, int seen, String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			List<StandInServer.Request> requests = StandInServer.requests(path);
			for (int j = seen; j < requests.size(); j++) {
				StandInServer.Request request = requests.get(j);
				String crashType = request.form().get("crashType");
				if (request.text().contains(text) || crashType != null && decode(crashType).equals(text)) {
					return request;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing with " + text + " reached " + path);
	}
}
