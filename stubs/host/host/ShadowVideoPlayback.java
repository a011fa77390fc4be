package host;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * STAND-IN for the device's media player under a VideoView: a started video plays to its end (the app's placeholder
 * video is blank and has no length), so the completion listener is called from the main looper.
 */
@Implements(VideoView.class)
public class ShadowVideoPlayback extends ShadowVideoView {

	@Implementation
	@Override
	protected void start() {
		super.start();
		final MediaPlayer.OnCompletionListener listener = getOnCompletionListener();
		if (listener != null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onCompletion(null));
		}
	}
}
