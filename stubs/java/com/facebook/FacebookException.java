package com.facebook;

/** STAND-IN for the Facebook SDK's FacebookException. */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
