/*
 * Payment outcome callbacks: success passes a payment id, failure an error code, and cancel an
 * order string.
 */
package com.taldatec.sdk.googleplay.pay;

public interface LKPayListener {
	public void onSuccess(String paymentId);
	public void onFailed(int errorCode);
	public void onCancel(String orderString);
}
