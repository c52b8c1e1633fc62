/*
 * Second step of changing the bound mobile number: reads the new number, checks it is not empty
 * and passes Utils.isMobileNO, then opens ChangeMobileNewInputCodeActivity with the number as the
 * "phone" extra. Before it leaves, it adds itself to the shared
 * MyDetailForVisitorActivity.activities list, which the next screen's back button walks to finish
 * each entry. It reuses the find-password layout and overwrites that layout's prompt and button
 * text.
 */
package com.selnetor.logistics.my.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ClearEditText;

/**
 * 输入新手机号页面
 *
 */

public class ChangeMobileInputNewMobileActivity extends BaseActivity {

	TextView find_password_tv;
	ClearEditText input_telphone_et;
	Button find_password_next_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, since Android rejects
		// window features once content is set; setDefaultTitle and initTitle then fill that title
		// bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_find_password);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		find_password_tv = (TextView) findViewById(R.id.find_password_tv);
		input_telphone_et = (ClearEditText) findViewById(R.id.input_telphone_et);
		find_password_next_bt = (Button) findViewById(R.id.find_password_next_bt);
		find_password_tv.setText("请输入新的手机号码");
		find_password_next_bt.setText("确定");
		find_password_next_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is caught first, so the user sees the "cannot be empty" message
				// rather than the generic wrong-format message.
				if(Utils.StringIsNull(input_telphone_et.getText().toString())){
					CIToast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
					return;
				}
				if(Utils.isMobileNO(input_telphone_et.getText().toString())){
					// Registered before the next screen starts, so that screen's back button can
					// finish this one along with the rest of the flow.
					MyDetailForVisitorActivity.activities.add(ChangeMobileInputNewMobileActivity.this);
					Intent intent = new Intent(ChangeMobileInputNewMobileActivity.this,ChangeMobileNewInputCodeActivity.class);
					intent.putExtra("phone", input_telphone_et.getText().toString());
					startActivity(intent);
				}else{
					CIToast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes only this screen and leaves the shared activities list unchanged.
				finish();
			}
		});
		txt_title.setText("换绑手机");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
