/*
 * Shows the about screen: a custom title bar whose left button closes the activity, and one text
 * view filled with the app's version name after a fixed label.
 */
package com.selnetor.logistics.my;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Utils;

public class AboutUsActivity extends BaseActivity {

	TextView about_us_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout being set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about_us);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		about_us_tv = (TextView) findViewById(R.id.about_us_tv);
		// The version string comes from Utils.getAppVersionName on the application context and is
		// shown after the label and a "V".
		about_us_tv.setText("版本  V"
				+ Utils.getAppVersionName(getApplicationContext()));
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText("关于我们");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

}
