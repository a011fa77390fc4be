package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the Facebook app's share dialog (Facebook SDK ShareDialog): show() checks the content (a link, or at
 * least one photo, each with a picture) and answers through the registered callback: a new post id, or an error.
 */
public class ShareDialog {
	private static final AtomicLong posts = new AtomicLong(1000);
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** The stand-in share dialog is always there for links and photos. */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		String problem = null;
		if (content instanceof ShareLinkContent) {
			if (((ShareLinkContent) content).getContentUrl() == null) {
				problem = "no link to share";
			}
		} else if (content instanceof SharePhotoContent) {
			if (((SharePhotoContent) content).getPhotos().isEmpty()) {
				problem = "no photo to share";
			}
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				if (photo.getBitmap() == null) {
					problem = "a photo has no picture";
				}
			}
		} else {
			problem = "nothing to share";
		}
		Log.i("ShareDialog", activity.getClass().getSimpleName() + " shares " + content.getClass().getSimpleName()
				+ (problem == null ? "" : ": " + problem));
		if (callback == null) {
			return;
		}
		if (problem != null) {
			callback.onError(new FacebookException(problem));
		} else {
			callback.onSuccess(new Sharer.Result(String.valueOf(posts.incrementAndGet())));
		}
	}
}
