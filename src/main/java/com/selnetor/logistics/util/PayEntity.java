/*
 * Immutable pair of payment channel and amount that PaymentTask rounds to a whole number and
 * posts.
 */
package com.selnetor.logistics.util;

/**
 * 支付请求参数：渠道（PayHelper.CHANNEL_*）和金额（分）
 */
public class PayEntity {

	String channel;
	float amount;

	public PayEntity(String channel, float amount) {
		this.channel = channel;
		this.amount = amount;
	}

	public String getChannel() {
		return channel;
	}

	public float getAmount() {
		return amount;
	}
}
