package com.facebook.share;

/** STAND-IN for the Facebook SDK's Sharer: the result of a share. */
public interface Sharer {

	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
