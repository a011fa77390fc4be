package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

/**
 * STAND-IN for the platform's android.app.NativeActivity.onCreate (Robolectric's throws: it casts the class loader
 * to BaseDexClassLoader). Does the platform's Java side, then loads the library named by android.app.lib_name from
 * java.library.path; the engine's entry function is not called (the stand-in engine runs no game).
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@RealObject
	private NativeActivity realNative;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		ReflectionHelpers.setField(realNative, "mIMM", realNative.getSystemService(InputMethodManager.class));
		realNative.getWindow().takeSurface(realNative);
		realNative.getWindow().takeInputQueue(realNative);
		realNative.getWindow().setFormat(PixelFormat.RGB_565);
		realNative.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View content = ReflectionHelpers.callConstructor(contentViewClass(),
				ReflectionHelpers.ClassParameter.from(android.content.Context.class, realNative));
		ReflectionHelpers.setField(content, "mActivity", realNative);
		ReflectionHelpers.setField(realNative, "mNativeContentView", content);
		realNative.setContentView(content);
		content.requestFocus();
		content.getViewTreeObserver().addOnGlobalLayoutListener(realNative);

		String libname = "main";
		try {
			ActivityInfo ai = realNative.getPackageManager().getActivityInfo(
					realNative.getIntent().getComponent(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.getString(NativeActivity.META_DATA_LIB_NAME) != null) {
				libname = ai.metaData.getString(NativeActivity.META_DATA_LIB_NAME);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Error getting activity info", e);
		}
		String path = findLibrary(libname);
		if (path == null) {
			throw new IllegalArgumentException("Unable to find native library " + libname
					+ " using java.library.path: " + System.getProperty("java.library.path"));
		}
		System.load(path);
		reflector(ActivityReflector.class, realNative).onCreate(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	private Class<? extends View> contentViewClass() {
		try {
			return (Class<? extends View>) Class.forName(NativeActivity.class.getName() + "$NativeContentView", true,
					NativeActivity.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the platform's class loader findLibrary does, over java.library.path. */
	private static String findLibrary(String libname) {
		for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
			File lib = new File(dir, System.mapLibraryName(libname));
			if (!dir.isEmpty() && lib.isFile()) {
				return lib.getAbsolutePath();
			}
		}
		return null;
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
