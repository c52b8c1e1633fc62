/*
 * Lets the user edit the contact name and phone number for a repair request, starting from the
 * mobile and user name stored in CiSharedPreferences. Save returns the edited values as "name" and
 * "tel" extras with RESULT_OK, while the back button just finishes the activity.
 */
package com.selnetor.logistics.callservice.maintance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;

// 报修更改联系人界面
public class MaintanceChangeContactorActivity extends BaseActivity {
	// 联系人姓名
	EditText maintence_change_contactor_name_et;
	// 手机号
	EditText maintence_change_contactor_tel_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintance_change_contactor);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	// 初始化控件
	private void initView() {
		maintence_change_contactor_tel_et = (EditText) findViewById(R.id.maintence_change_contactor_tel_et);
		maintence_change_contactor_name_et = (EditText) findViewById(R.id.maintence_change_contactor_name_et);
		// The fields are prefilled, so saving without edits returns the stored values; edits are
		// not written back to the preferences here.
		maintence_change_contactor_tel_et.setText(CiSharedPreferences.getmobile(getApplicationContext()));
		maintence_change_contactor_name_et.setText(CiSharedPreferences.getuser_name(getApplicationContext()));
		
	}

	// 初始化标题
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_title.setText("联系人");

		// The right title button loses its background, and its text label acts as the Save
		// control, so clicks are handled on the text view, not on the button.
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("保存");

		btn_title_right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存按钮的点击
				String name = maintence_change_contactor_name_et.getText().toString();
				String tel = maintence_change_contactor_tel_et.getText().toString();
				// Only emptiness is checked, name first, so a blank name shows its toast even when
				// the phone is also blank, and any non-empty text is accepted as a phone number.
				if (Utils.StringIsNull(name)) {
					CIToast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT);
				} else if (Utils.StringIsNull(tel)) {
					CIToast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
				} else {
					// A fresh Intent carries just the two strings back with RESULT_OK, and then
					// the screen closes.
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("tel", tel);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
