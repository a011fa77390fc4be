package com.telvinex.gftc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Facebook share of a link or photos, from Launcher to FbshareCallback. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> shared = new ArrayList<>();
	private Launcher gf;

	@Before
	public void game() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		gf = new Launcher(game, new GFCallbackObject() {
			public void LoginCallback(String json) {
			}

			public void FbshareCallback(String json) {
				shared.add(json);
			}

			public void MycardCallback(String json) {
			}
		});
	}

	/** Starts the screen the Launcher asked for, as Android would. */
	private Activity share() {
		return Robolectric.buildActivity(FacebookShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void sharesALinkAndPhotosFromTheAssets() {
		gf.showFacebookShareLink("https://tencold.example/event");
		assertTrue(share().isFinishing());
		gf.showFacebookSharePhotos(new String[] {"file:///android_asset/share/photo1.png", "file:///android_asset/share/photo2.png"});
		assertTrue(share().isFinishing());
		assertEquals(2, shared.size());
		for (String json : shared) {
			assertTrue(json, json.matches("\\{\"status\":\"onSuccess\",\"PostId\":\"\\d+\"\\}"));
		}
	}

	@Test
	public void anEmptyPhotoListIsAnError() {
		gf.showFacebookSharePhotos(new String[0]);
		assertTrue(share().isFinishing());
		assertEquals("{\"status\":\"onError\",\"message\":\"com.facebook.FacebookException: no photo to share\"}", shared.get(0));
	}

	@Test
	public void aMissingPhotoIsAnError() throws Exception {
		gf.showFacebookSharePhotos(new String[] {"file:///android_asset/share/photo1.png", "file:///android_asset/share/missing.png"});
		assertTrue(share().isFinishing());
		JSONObject error = new JSONObject(shared.get(0));
		assertEquals("onError", error.getString("status"));
		assertTrue(error.getString("message"), error.getString("message").contains("missing.png"));
	}
}
