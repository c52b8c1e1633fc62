/*
 * Settings screen that toggles and stores the message-notification preference, shows and clears
 * the cache folder size, and shows the app version. It also opens password change, feedback, about
 * and the update check. onCreate requests a custom title before setting the content view, then
 * initTitle sets up the inherited title bar and initView binds widgets, listeners and initial
 * values. Clearing the cache and logging out each go through a TextDialog whose confirm button
 * does the work.
 */
package com.selnetor.logistics.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.main.LoginActivity;
import com.selnetor.logistics.my.owner.ChangePasswordActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.util.VersionCheack;
import com.selnetor.logistics.view.TextDialog;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	ImageView setting_msg_notify_iv;
	RelativeLayout setting_clean_cache_rl,// 清除缓存
			setting_advice_feedback_rl,// 意见反馈
			setting_my_about_us_rl,// 关于我们
			setting_check_update_rl,// 检查更新
			my_detail_visitor_tochangepsw_rl;
	Button setting_login_out_bt;
	TextView setting_check_update_tv, setting_clean_cache_tv;// 版本号
	/**
	 * Mirrors the stored notification preference. onClick flips it, swaps the toggle image and
	 * writes it back straight away, so the icon and the stored value stay in step.
	 */
	boolean is_notify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		setting_msg_notify_iv = (ImageView) findViewById(R.id.setting_msg_notify_iv);
		setting_clean_cache_tv = (TextView) findViewById(R.id.setting_clean_cache_tv);
		setting_check_update_tv = (TextView) findViewById(R.id.setting_check_update_tv);
		setting_clean_cache_rl = (RelativeLayout) findViewById(R.id.setting_clean_cache_rl);
		setting_advice_feedback_rl = (RelativeLayout) findViewById(R.id.setting_advice_feedback_rl);
		setting_my_about_us_rl = (RelativeLayout) findViewById(R.id.setting_my_about_us_rl);
		setting_check_update_rl = (RelativeLayout) findViewById(R.id.setting_check_update_rl);
		my_detail_visitor_tochangepsw_rl = (RelativeLayout) findViewById(R.id.my_detail_visitor_tochangepsw_rl);
		setting_login_out_bt = (Button) findViewById(R.id.setting_login_out_bt);

		setting_msg_notify_iv.setOnClickListener(this);
		setting_clean_cache_rl.setOnClickListener(this);
		setting_advice_feedback_rl.setOnClickListener(this);
		setting_my_about_us_rl.setOnClickListener(this);
		setting_check_update_rl.setOnClickListener(this);
		setting_login_out_bt.setOnClickListener(this);
		my_detail_visitor_tochangepsw_rl.setOnClickListener(this);
		// The label shows the formatted size of the folder at Constants.fileName. Any exception is
		// only logged, and the label keeps its layout text.
		try {
			setting_clean_cache_tv.setText(Utils.getFileSize(Utils
					.getFolderSize(new File(Constants.fileName))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		is_notify = CiSharedPreferences.getIsNotify(getApplicationContext());
		if (is_notify) {
			setting_msg_notify_iv.setImageResource(R.drawable.toggle_button_on);
		} else {
			setting_msg_notify_iv
					.setImageResource(R.drawable.toggle_button_off);
		}
		// The version label is "V" followed by the version name, e.g. a version name of 2.1.0
		// shows as V2.1.0.
		setting_check_update_tv.setText("V"
				+ Utils.getAppVersionName(getApplicationContext()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every case starts its target with an explicit intent or opens a dialog. Ids not listed
		// fall to default and do nothing.
		case R.id.my_detail_visitor_tochangepsw_rl:
			Intent intent2 = new Intent(SettingActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent2);
			break;
		case R.id.setting_msg_notify_iv:
			if (is_notify) {
				is_notify = false;
				setting_msg_notify_iv
						.setImageResource(R.drawable.toggle_button_off);
			} else {
				is_notify = true;
				setting_msg_notify_iv
						.setImageResource(R.drawable.toggle_button_on);
			}
			CiSharedPreferences.setIsNotify(getApplicationContext(), is_notify);
			break;
		case R.id.setting_clean_cache_rl:
			clearCache();
			break;
		case R.id.setting_advice_feedback_rl:
			Intent intent1 = new Intent(SettingActivity.this,
					AddFeedbackActivity.class);
			startActivity(intent1);
			break;
		case R.id.setting_check_update_rl: // 检查更新
			VersionCheack.getInstance()
					.cheackVersion(SettingActivity.this, 1);
			break;
		case R.id.setting_my_about_us_rl:
			Intent intent = new Intent(SettingActivity.this,
					AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_login_out_bt:
			loginOut();
			break;
		default:
			break;
		}
	}

	private void loginOut() {
		// Confirming stores an empty login password and then starts LoginActivity. Cancel only
		// dismisses the dialog, and because the dialog is cancelable, back also closes it.
		final TextDialog infoDialog = new TextDialog(this,
				R.style.CustomDialog, "", "确定退出？", false, true);
		infoDialog.setTitle("");
		infoDialog.setCancelable(true);
		infoDialog.setSureButtonListener(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent6 = new Intent(SettingActivity.this,
								LoginActivity.class);
						CiSharedPreferences.setLoginPassword(
								getApplicationContext(), "");
						startActivity(intent6);
					}
				});
		infoDialog.setCancleButtonListener(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						infoDialog.dismiss();
					}
				});
		infoDialog.show();

	}

	private void clearCache() {
		// Files are deleted only from the confirm button; cancel dismisses the dialog without
		// touching the cache folder.
		final TextDialog infoDialog = new TextDialog(this,
				R.style.CustomDialog, "", "是否清空缓存", false, true);
		infoDialog.setTitle("注意");
		infoDialog.setSureButtonListener(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After deleting, the size is read again from the path measured on opening to
						// refresh the label. A failure there is only logged.
						File file = new File(Constants.fileName);
						Utils.deleteFile(file);
						infoDialog.dismiss();
						try {
							setting_clean_cache_tv
									.setText(Utils.getFileSize(Utils
											.getFolderSize(new File(
													Constants.fileName))));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		infoDialog.setCancleButtonListener(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						infoDialog.dismiss();
					}
				});
		infoDialog.show();
	}

	/**
	 * Shows the back button, which finishes this activity, hides the left text and both right-hand
	 * title controls, and sets the title to 设置.
	 */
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
		txt_title.setText("设置");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
