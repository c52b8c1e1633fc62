/*
 * Keeps one shared helper that remembers an activity, which it uses both to build alert dialogs
 * and to start a PaymentTask for a PayEntity, so init must run before showMsg or pay. Because the
 * instance is static, it holds the last activity passed to init until another call replaces it.
 */
package com.selnetor.logistics.util;

import android.app.Activity;
import android.app.AlertDialog;

public class PayHelper {
	
	Activity activity;
	private static PayHelper helper;
	private PayHelper(){
	}
	
	public static final String GET_CHARGE_URL = System.getProperty("logistics.chargeurl", "http://203.0.113.20/demo/charge");
	//渠体支付常
	public static final String CHANNEL_WECHAT = "wx";
	public static final String CHANNEL_BFB = "bfb";
	public static final String CHANNEL_ALIPAY = "alipay";
	public static final String CHANNEL_UPACP = "upacp";
	public static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	//第三方支付插件，返回的控制结果相关常量
	public static final int REQUEST_CODE_PAYMENT = 2184;
	
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		// Null or empty parts are skipped, so showMsg("Error", null, "retry") shows "Error" with
		// "retry" on the next line.
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	
	/**
	 * Being synchronized stops two threads from each creating their own instance on first use.
	 */
	public static synchronized PayHelper getInstance(){
		if(helper==null){
			helper=new PayHelper();
		}
		return helper;
	}
	
	public PayHelper init(Activity activity){
		this.activity=activity;
		// Returns the shared instance, which is this object when init is called on getInstance(),
		// so calls can be chained.
		return helper;
	}
	
	public void pay(PayEntity payRequestEnty){
		new PaymentTask(activity).execute(payRequestEnty);
	}
	
}
