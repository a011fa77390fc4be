package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** STAND-IN for the Facebook SDK's SharePhotoContent: pictures to share. */
public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder setPhotos(List<SharePhoto> photos) {
			this.photos.clear();
			if (photos != null) {
				this.photos.addAll(photos);
			}
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
		}
	}
}
