package com.taltevel.helper.callback;

/**
 * 支付结果信息类
 */
public class PayInfo {
	private String amount = "";
	private String productId = "";
	private String productName = "";
	//订单号
	private String orderId = "";
	//渠道订单号
	private String channelOrderId = "";

	public PayInfo(String amount, String productId, String productName, String orderId, String channelOrderId) {
		super();
		this.amount = amount;
		this.productId = productId;
		this.productName = productName;
		this.orderId = orderId;
		this.channelOrderId = channelOrderId;
	}

	@Override
	public String toString() {
		return "PayInfo [amount=" + amount + ", productId=" + productId + ", productName=" + productName
				+ ", orderId=" + orderId + ", channelOrderId=" + channelOrderId + "]";
	}
}
