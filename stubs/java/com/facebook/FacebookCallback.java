package com.facebook;

/** STAND-IN for the Facebook SDK's FacebookCallback: how a share answers. */
public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
