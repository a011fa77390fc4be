package com.facebook;

import android.content.Intent;

/**
 * STAND-IN for the Facebook SDK's CallbackManager (the registry does not serve a usable facebook-common here).
 * The stand-in share dialog answers at once, so no Facebook activity result ever comes back to it.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
