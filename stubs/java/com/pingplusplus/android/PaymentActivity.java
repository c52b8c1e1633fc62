// Stand-in for the payment SDK's screen (com.pingplusplus.android.PaymentActivity), written for
// this project: no payment channel can be reached here, so it takes the charge given in
// EXTRA_CHARGE and answers at once, unpaid, with the result extras the SDK returns (pay_result,
// error_msg, extra_msg). Only a test may make it answer paid, through setAnswerPaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** Whether the payments started from now on answer paid; false unless a test sets it. */
	private static boolean answerPaid;

	/** For tests only: true makes the following payments answer paid, false (the default) unpaid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String id;
		try {
			JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
			id = charge.getString("id");
		} catch (JSONException | NullPointerException e) {
			id = null;
		}
		if (id == null) {
			result.putExtra("pay_result", "invalid");
			result.putExtra("error_msg", "invalid_charge");
			result.putExtra("extra_msg", "");
		} else if (answerPaid) {
			result.putExtra("pay_result", "success");
			result.putExtra("error_msg", "");
			result.putExtra("extra_msg", "");
		} else {
			result.putExtra("pay_result", "fail");
			result.putExtra("error_msg", "unpaid");
			result.putExtra("extra_msg", "charge " + id + ": no payment channel here");
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
