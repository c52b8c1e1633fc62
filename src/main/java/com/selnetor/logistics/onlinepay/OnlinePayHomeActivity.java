/*
 * Entry screen for online payment. Each of two tiles opens FeeNotHandListActivity, passing type
 * "1" for the stop-car tile and "0" for the property tile. That activity uses the value to choose
 * its texts, its server query and its detail screen. The title bar has a back button and a
 * right-hand records button that opens FeeHandHomeActivity.
 */
package com.selnetor.logistics.onlinepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;

public class OnlinePayHomeActivity extends BaseActivity {
	LinearLayout stopcar_fee_ll,property_fee_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_onlinepay_home);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		property_fee_ll = (LinearLayout)findViewById(R.id.property_fee_ll);
		stopcar_fee_ll = (LinearLayout)findViewById(R.id.stopcar_fee_ll);
		 
		
		stopcar_fee_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OnlinePayHomeActivity.this, FeeNotHandListActivity.class);
				// "1" is the value that FeeNotHandListActivity tests for stop-car texts.
				intent.putExtra("type", "1");
				startActivity(intent);
			}

		});
		
		property_fee_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OnlinePayHomeActivity.this, FeeNotHandListActivity.class);
				// "0" is the value that FeeNotHandListActivity tests to open the property detail
				// screen.
				intent.putExtra("type", "0");
				startActivity(intent);
			}

		});
	
	}
	
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		txt_title.setText("在线缴费");
		btn_title_right.setVisibility(View.VISIBLE);
		// Removing the background leaves only the text label visible on the right button.
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("记录");
		// The click listener is on the button, not on the text view drawn beside it.
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OnlinePayHomeActivity.this, FeeHandHomeActivity.class);
				startActivity(intent);
			}
		});
	
	}

	
}
