/*
 * Callback that receives a server request's response content as one string.
 */
package com.taldatec.sdk.googleplay.pay;

public interface HttpRequestServerResponse {
	public void requestServerResponse(String responseContentString);
}
