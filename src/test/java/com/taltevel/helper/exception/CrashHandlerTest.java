package com.taltevel.helper.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import host.ChannelEndpoints;
import host.StandInServer;

/** J16: crash reporting, as the installed handler meets an uncaught exception and as the engine reports a native crash. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private static final String SERVLET = "/crashInterfaceServlet";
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
		File[] before = ChannelEndpoints.CRASH_DIR.listFiles();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom in thread");
		});
		thread.start();
		thread.join();

		Map<String, String> form = await(SERVLET, posted).form();
		assertEquals("1001", form.get("gameId"));
		assertEquals("Android", form.get("operSystem"));
		assertEquals("class java.lang.IllegalStateException: boom in thread", decode(form.get("crashType")));
		assertTrue(decode(form.get("crashContent")).contains("CrashHandlerTest"));

		File report = awaitNewFile(before == null ? 0 : before.length);
		String text = new String(Files.readAllBytes(report.toPath()), "utf-8");
		assertTrue(report.getName(), report.getName().startsWith("1001_com.telvinex.tencold.google_"));
		assertTrue(text.contains("CrashReason=boom in thread"));
		assertTrue(text.contains("SDKVersion=302040"));
	}

	@Test
	public void nativeCrashGoesThroughTheProxy() throws Exception {
		int posted = StandInServer.requests(SERVLET).size();
		CrashHandler.onNativeCrashed();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashHandlerProxy.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(CrashHandlerProxy.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Native Crash", decode(await(SERVLET, posted).form().get("crashType")));
	}

	private static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT));
	}

	private static StandInServer.Request await(String path, int seen) throws InterruptedException {
		for (int i = 0; i < 100 && StandInServer.requests(path).size() <= seen; i++) {
			Thread.sleep(100);
		}
		List<StandInServer.Request> requests = StandInServer.requests(path);
		assertTrue("nothing reached " + path, requests.size() > seen);
		return requests.get(requests.size() - 1);
	}

	private static File awaitNewFile(int seen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			File[] files = ChannelEndpoints.CRASH_DIR.listFiles();
			if (files != null && files.length > seen) {
				File newest = files[0];
				for (File file : files) {
					if (file.lastModified() >= newest.lastModified()) {
						newest = file;
					}
				}
				return newest;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no report file uploaded");
	}
}
