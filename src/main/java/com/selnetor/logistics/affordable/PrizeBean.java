/*
 * Holds only the win record id that a prize claim sends back.
 */
package com.selnetor.logistics.affordable;

/**
 * 摇中的奖品：BENEFIT_SHAKE 中奖时的 data 由 Gson 填充，领取时把 cid 发给 BENEFIT_GET。
 */
public class PrizeBean {

	String cid;// 中奖记录id

	public String getCid() {
		return cid;
	}
}
