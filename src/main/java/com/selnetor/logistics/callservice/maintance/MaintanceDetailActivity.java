/*
 * Shows one repair request, chosen by the "repaire_id" intent extra, and lets the user act on it.
 * onCreate sets up the title bar and binds views, then posts for the record; the success callback
 * parses the JSON into maintanceBean and setValueToView renders it, choosing the single action
 * button by status code. That button cancels the request after a confirmation dialog, marks it
 * complete, or opens the evaluation screen. Every successful change sets the static
 * MaintanceListActivity.ischange and reloads the record. The back button then hands maintanceBean
 * back with RESULT_OK so the list screen can refresh.
 */
package com.selnetor.logistics.callservice.maintance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.CustomGridView;
import com.selnetor.logistics.view.TextDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintanceDetailActivity extends BaseActivity{
	TextView maintance_detail_state_tv,maintance_detail_man_name_tv,maintance_detail_man_tel_tv,maintance_detail_submit_time_tv;
	TextView maintance_detail_name_tv,maintance_detail_phone_tv,maintance_detail_addr_tv,maintance_detail_type_tv,maintance_detail_time_tv,maintance_detail_content_tv;
	TextView maintance_detai_evalu_content_tv;
	CustomGridView maintance_detail_image_gv;
	CustomGridView maintance_detai_evalution_gv;
	RatingBar maintance_detai_attitude_rb,maintance_detai_speed_rb,maintance_detai_quality_rb;
	RelativeLayout maintance_detail_time_rl;
	Button maintance_detai_bt;
	/**
	 * Request id taken from the launching intent; sent as "repair_id" in every request and passed
	 * on to the evaluation screen.
	 */
	String repaire_id;
	LinearLayout maintance_detail_man_ll;
	LinearLayout maintance_detai_after_evalution_ll;
	/**
	 * Null until the first detail load succeeds, and replaced on each reload; setValueToView reads
	 * it and the back button returns it.
	 */
	MaintanceBean maintanceBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, or Android throws when
		// the feature is requested.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintanc_detail);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	private void initView() {
		// Must be read before getDetailFromServer runs at the end of this method, because the
		// request body includes it.
		repaire_id=getIntent().getStringExtra("repaire_id");
		maintance_detai_after_evalution_ll = (LinearLayout) findViewById(R.id.maintance_detai_after_evalution_ll);
		maintance_detail_man_ll = (LinearLayout) findViewById(R.id.maintance_detail_man_ll);
		maintance_detail_state_tv = (TextView) findViewById(R.id.maintance_detail_state_tv);
		maintance_detail_man_name_tv = (TextView) findViewById(R.id.maintance_detail_man_name_tv);
		maintance_detail_man_tel_tv = (TextView) findViewById(R.id.maintance_detail_man_tel_tv);
		maintance_detail_submit_time_tv = (TextView) findViewById(R.id.maintance_detail_submit_time_tv);
		maintance_detail_name_tv = (TextView) findViewById(R.id.maintance_detail_name_tv);
		maintance_detail_phone_tv = (TextView) findViewById(R.id.maintance_detail_phone_tv);
		maintance_detail_addr_tv = (TextView) findViewById(R.id.maintance_detail_addr_tv);
		maintance_detail_type_tv = (TextView) findViewById(R.id.maintance_detail_type_tv);
		maintance_detail_time_tv = (TextView) findViewById(R.id.maintance_detail_time_tv);
		maintance_detail_content_tv = (TextView) findViewById(R.id.maintance_detail_content_tv);
		maintance_detai_evalu_content_tv = (TextView) findViewById(R.id.maintance_detai_evalu_content_tv);
		maintance_detail_image_gv = (CustomGridView) findViewById(R.id.maintance_detail_image_gv);
		maintance_detai_evalution_gv = (CustomGridView) findViewById(R.id.maintance_detai_evalution_gv);
		maintance_detail_time_rl = (RelativeLayout) findViewById(R.id.maintance_detail_time_rl);
		maintance_detai_bt = (Button) findViewById(R.id.maintance_detai_bt);
		maintance_detai_attitude_rb = (RatingBar) findViewById(R.id.maintance_detai_attitude_rb);
		maintance_detai_speed_rb = (RatingBar) findViewById(R.id.maintance_detai_speed_rb);
		maintance_detai_quality_rb = (RatingBar) findViewById(R.id.maintance_detai_quality_rb);
		// A transparent selector stops the grid from drawing its default highlight over a pressed
		// image cell.
		maintance_detail_image_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		maintance_detai_evalution_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The load starts only after every view is bound, because the response handler writes into
		// them.
		getDetailFromServer();
	}

	/**
	 * 从服务器加载数据
	 */
	private void getDetailFromServer() {
		// The dialog is stopped in onFailure and at the end of onSuccess whatever branch ran, so
		// it cannot stay open. The reloads after cancel, complete and evaluation show it too.
		ProgressBar_util.startProgressDialog(this, getString(R.string.loading));
		RequestParams params = new RequestParams();
		// Every request in this class sends the same "source" value and the stored login token.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("repair_id", repaire_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.REPIURE_DETAIL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println("REPIURE_DETAIL:" + result);
				// An empty body only shows a toast; control still reaches the dialog stop below.
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Code 0 means success; any other code is turned into a message by
						// Utils.getcontentByCode.
						if (jsonObject.getInt("code") == 0) {
							String data = jsonObject.getString("data");
							// Data shorter than four characters, such as "{}" (two characters), is
							// ignored silently and leaves the previous content on screen.
							boolean isright = !Utils.StringIsNull(data);
							isright = isright && (data.length() > 3);
							if (isright) {
								maintanceBean=new Gson().fromJson(data, MaintanceBean.class);
								// Fills the status label from the status code; any value other
								// than "0" to "3", including the "4" sent by cancleMaintance, gets
								// the cancelled label.
								if(maintanceBean.getStatus().equals("0")){
									maintanceBean.setStatus_str("等待维修");
								}else if(maintanceBean.getStatus().equals("1")){
									maintanceBean.setStatus_str("正在处理");
								}else if(maintanceBean.getStatus().equals("2")){
									maintanceBean.setStatus_str("已完成");
								}else if(maintanceBean.getStatus().equals("3")){
									maintanceBean.setStatus_str("已评价");
								}else{
									maintanceBean.setStatus_str("已取消");
								}
								setValueToView();
							}
						} else {
							CIToast.makeText(MaintanceDetailActivity.this,
										Utils.getcontentByCode(MaintanceDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						// A parse error is only printed; no return happens here, so the dialog is
						// still stopped.
						e.printStackTrace();
					}
				}
				ProgressBar_util.stopProgressDialog();
			}

		});
	}
	
	/**
	 * 设置详情到界面
	 */
	protected void setValueToView() {
		// Called only after maintanceBean has been set by a successful load.
		maintance_detail_submit_time_tv.setText(maintanceBean.getCreate_datetime());
		maintance_detail_man_name_tv.setText(maintanceBean.getRepair_member_name());
		maintance_detail_man_tel_tv.setText(maintanceBean.getRepair_member_mobile());
		maintance_detail_name_tv.setText(maintanceBean.getUsername());
		maintance_detail_phone_tv.setText(maintanceBean.getMobile());
		maintance_detail_addr_tv.setText(maintanceBean.getAddress());
		maintance_detail_time_tv.setText(maintanceBean.getAppointment());
		maintance_detail_content_tv.setText(maintanceBean.getDescription());
		// Category "0" shows the appointment time row. Any other category hides both the row and
		// its divider line.
		if(maintanceBean.getCate_id().equals("0")){
			maintance_detail_type_tv.setText("个人居家维修");
			maintance_detail_time_rl.setVisibility(View.VISIBLE);
		}else{
			maintance_detail_type_tv.setText("公共维修");
			findViewById(R.id.maintance_detail_time_line_view).setVisibility(View.GONE);
			maintance_detail_time_rl.setVisibility(View.GONE);
		}
		// The status code decides the visibility of the evaluation block, the repairer block and
		// the button, and what the button does.
		String step=maintanceBean.getStatus();
		// Status 0: no repairer is shown yet, and the button cancels.
		if(step.equals("0")){
			maintance_detai_after_evalution_ll.setVisibility(View.GONE);
			maintance_detail_state_tv.setText("等待维修");
			maintance_detai_bt.setVisibility(View.VISIBLE);
			maintance_detail_man_ll.setVisibility(View.GONE);
			maintance_detai_bt.setText("取消");
			maintance_detai_bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cancleMaintance();
				}
			});
		}else if(step.equals("1")){
			maintance_detai_after_evalution_ll.setVisibility(View.GONE);
			maintance_detail_state_tv.setText("正在处理");
			maintance_detail_man_ll.setVisibility(View.VISIBLE);
			// In status 1, category "1" can always be cancelled; other categories depend on how
			// close the appointment is.
			if(maintanceBean.getCate_id().equals("1")){
				maintance_detai_bt.setText("取消");
				maintance_detai_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancleMaintance();
					}
				});
			}else{
				// The appointment is in epoch seconds, compared with the clock also in seconds.
				// The gap is truncated to whole minutes. For example, 3600 s ahead gives 60, so
				// the button cancels; 1200 s ahead gives 20, so it marks the request finished. A
				// past appointment gives a negative gap, which also marks it finished.
				long appointment_time=Long.parseLong(maintanceBean.getAppointment_time());
				long system_time=System.currentTimeMillis()/1000;
				long delta_minutes=(appointment_time-system_time)/60;
				if(delta_minutes>30){
					maintance_detai_bt.setText("取消");
					maintance_detai_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							cancleMaintance();
						}
					});
				}else{
					maintance_detai_bt.setText("标记为已完成");
					maintance_detai_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							maintanceFinish();
						}
					});
				}
			}
		}else if(step.equals("2")){
			maintance_detai_after_evalution_ll.setVisibility(View.GONE);
			maintance_detail_state_tv.setText("已完成");
			maintance_detail_man_ll.setVisibility(View.VISIBLE);
			maintance_detai_bt.setVisibility(View.VISIBLE);
			maintance_detai_bt.setText("我要评价");
			maintance_detai_bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MaintanceDetailActivity.this, MaintanceEvaluationActivity.class);
					intent.putExtra("repaire_id", repaire_id);
					startActivityForResult(intent, 1);
				}
			});
		}else if(step.equals("3")){
			maintance_detai_after_evalution_ll.setVisibility(View.VISIBLE);
			maintance_detail_state_tv.setText("已评价");
			maintance_detail_man_ll.setVisibility(View.VISIBLE);
			maintance_detai_bt.setVisibility(View.GONE);
			if(!Utils.StringIsNull(maintanceBean.getEvalue_attitude())){
				maintance_detai_attitude_rb.setRating(Integer.parseInt(maintanceBean.getEvalue_attitude()));
			}
			if(!Utils.StringIsNull(maintanceBean.getEvalue_speed())){
				maintance_detai_speed_rb.setRating(Integer.parseInt(maintanceBean.getEvalue_speed()));
			}
			if(!Utils.StringIsNull(maintanceBean.getEvalue_quality())){
				maintance_detai_quality_rb.setRating(Integer.parseInt(maintanceBean.getEvalue_quality()));
			}
			if(!Utils.StringIsNull(maintanceBean.getEvalue_content())){
				maintance_detai_evalu_content_tv.setText(maintanceBean.getEvalue_content());
			}
			
			// The comment images are copied into a new list so that the adapter holds its own
			// list.
			List<ImageBean> commentImages=new ArrayList<ImageBean>();
			commentImages.addAll(maintanceBean.getComment_images());
			MaintanceDetailGridViewAdapter commentAdapter=new MaintanceDetailGridViewAdapter(this, commentImages);
			maintance_detai_evalution_gv.setAdapter(commentAdapter);
		}else{
			maintance_detai_after_evalution_ll.setVisibility(View.GONE);
			maintance_detail_state_tv.setText("已取消");
			maintance_detail_man_ll.setVisibility(View.GONE);
			maintance_detai_bt.setVisibility(View.GONE);
		}
		// The request's own images are shown for every status.
		List<ImageBean> imageBeans=new ArrayList<ImageBean>();
		imageBeans.addAll(maintanceBean.getImages());
		MaintanceDetailGridViewAdapter adapter=new MaintanceDetailGridViewAdapter(this, imageBeans);
		maintance_detail_image_gv.setAdapter(adapter);
	}
	
	/**
	 * 修改工单状态为已完成
	 */
	protected void maintanceFinish() {
		// Unlike the detail load, no progress dialog is shown while this request runs.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("repair_id", repaire_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.REPIRE_COMPLETE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println("REPIRE_COMPLETE:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							// The label and button are changed at once below. The reload then
							// re-renders every view from the server's status when its response
							// arrives.
							MaintanceListActivity.ischange=true;
							getDetailFromServer();
							maintance_detail_state_tv.setText("已完成");
							maintance_detai_bt.setText("我要评价");
							maintance_detai_bt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(MaintanceDetailActivity.this, MaintanceEvaluationActivity.class);
									intent.putExtra("repaire_id", repaire_id);
									startActivity(intent);
								}
							});
						} else {
							CIToast.makeText(MaintanceDetailActivity.this,
										Utils.getcontentByCode(MaintanceDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	/**
	 * 取消维修申请
	 */
	protected void cancleMaintance() {
		// setCancelable(false) means the back key cannot close the dialog; only its two buttons
		// dismiss it.
		final TextDialog infoDialog = new TextDialog(MaintanceDetailActivity.this, R.style.CustomDialog, "", "是否确定取消维修申请？",
				false, true);
		infoDialog.setTitle("注意");
		infoDialog.setCancelable(false);
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("source", "2");
				params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
				// Status "4" is sent to cancel the request.
				params.addBodyParameter("status", "4");
				params.addBodyParameter("repair_id", repaire_id);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Constants.REPIURE_STATUS, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("REPIURE_STATUS:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									// Marks the list as stale and reloads; the immediate view
									// changes below are replaced once the reload's response is
									// rendered.
									MaintanceListActivity.ischange=true;
									getDetailFromServer();
									CIToast.makeText(MaintanceDetailActivity.this, getString(R.string.cancle_maintance_succ), Toast.LENGTH_SHORT);
									maintance_detail_state_tv.setText("已取消");
									maintance_detail_man_ll.setVisibility(View.GONE);
									maintance_detai_bt.setVisibility(View.GONE);
								} else {
									CIToast.makeText(MaintanceDetailActivity.this,
											Utils.getcontentByCode(MaintanceDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
				// The dialog is dismissed as soon as the request is sent, without waiting for the
				// response.
				infoDialog.dismiss();
			}
		});
		infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}
	
	/**
	 * 返回回调成功才刷新调用此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1, the evaluation started in status 2, triggers a
		// reload.
		if (resultCode == Activity.RESULT_OK&&requestCode==1) {
			MaintanceListActivity.ischange=true;
			getDetailFromServer();
		}
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ischange is static on MaintanceListActivity and is set by any successful change
				// here. The bean returned is the latest loaded one, or null if no load succeeded.
				if(MaintanceListActivity.ischange){
					Intent intent=new Intent();
					Bundle b=new Bundle();
					b.putSerializable("maintanceBean", maintanceBean);
					intent.putExtras(b);
					MaintanceDetailActivity.this.setResult(Activity.RESULT_OK, intent);
					MaintanceDetailActivity.this.finish();
				}else{
					MaintanceDetailActivity.this.finish();
				}
			}
		});
		txt_title.setText("维修详情");
		// INVISIBLE keeps the right button's space in the title bar, while GONE on its text
		// removes that view's space.
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
