/*
 * Runs a payment in two steps. doInBackground posts the channel and amount as a form to the charge
 * URL off the main thread. onPostExecute, on the main thread, then either shows an error message
 * or launches the payment SDK's PaymentActivity with the returned charge text. Any exception or
 * non-200 reply becomes a null charge.
 */
package com.selnetor.logistics.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.pingplusplus.android.PaymentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 支付：把渠道和金额提交到 PayHelper.GET_CHARGE_URL 取得 charge，
 * 再交给支付 SDK 的页面，结果回到 activity 的 onActivityResult（REQUEST_CODE_PAYMENT）
 */
public class PaymentTask extends AsyncTask<PayEntity, Void, String> {

	Activity activity;

	public PaymentTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(PayEntity... params) {
		// Only the first PayEntity is used, so execute must be given at least one.
		PayEntity payEntity = params[0];
		try {
			// 金额以分为单位
			String body = "channel=" + URLEncoder.encode(payEntity.getChannel(), "UTF-8")
					+ "&amount=" + Math.round(payEntity.getAmount());
			// Math.round on the float amount yields an int; for example, 1999.6 becomes 2000,
			// giving a body like channel=x&amount=2000.
			return postForm(PayHelper.GET_CHARGE_URL, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String charge) {
		// Null and empty both count as failure, covering exceptions, non-200 replies and an empty
		// response body.
		if (Utils.StringIsNull(charge)) {
			PayHelper.getInstance().showMsg("请求出错", "无法获取支付凭据", null);
			return;
		}
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
		activity.startActivityForResult(intent, PayHelper.REQUEST_CODE_PAYMENT);
	}

	/**
	 * 表单 POST，返回应答内容；应答不是 200 时返回 null
	 */
	private static String postForm(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// On a non-OK status the body is not read; the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which ends the loop. A blocking stream never
			// returns 0 for a non-empty buffer.
			for (int n; (n = in.read(buffer)) > 0;) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
