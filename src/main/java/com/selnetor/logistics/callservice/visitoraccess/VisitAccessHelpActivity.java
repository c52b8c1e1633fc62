/*
 * Shows a static help page under the shared title bar, whose back button closes it and whose right
 * button is hidden.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;

public class VisitAccessHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_visit_access_help);
		super.setDefaultTitle();
		initTitle();
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this screen returns to the list screen that opened it.
				finish();
			}
		});
		txt_title.setText("帮助");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
