/*
 * Shows one complaint or suggestion record passed in by intent, reloads it from the server and
 * adapts the screen to its status. Control runs onCreate, then initView, then getDetailFromServer,
 * which replaces suggesstionBean with the server copy and calls setValueToView to fill the views
 * and pick which buttons and lists to show. For a completed record, pull-to-refresh events move
 * the shared offset and call getReplyListFromServer; resolveJson then merges each page into
 * feedbackBeans, the list behind the reply adapter. A cancel posts status "3" and reloads the
 * detail, and a reply written in SuggesstionAddMyContentActivity comes back through
 * onActivityResult. The back button hands the current bean back to the caller whenever
 * SuggesstionListActivity.ischange is set.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.CustomGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * 投诉建议-详情
 * 
 */
public class SuggesstionDetailActivity extends BaseActivity {
	/**
	 * Starts as the extra "suggesstionBean" from the launching intent, and is replaced by the
	 * server copy after each successful detail load.
	 */
	SuggesstionBean suggesstionBean;
	TextView suggesstion_detail_time_tv,suggesstion_detail_state_tv,suggesstion_detail_type_tv
	,suggesstion_detail_content_tv;
	CustomGridView suggesstion_detail_image_gv;
	Button suggesstion_detai_bt,suggesstion_detai_to_addmycontent_bt;
	PullToRefreshListView suggesstion_detail_list;/** 信息列表,回复列表*/
	List<FeedbackBean> feedbackBeans;/**留言list*/
	FeedbackAdapter adapter;/**留言适配器*/
	/**
	 * Reset to 0 by a pull-down and raised by Constants.PERPAGE on each pull-up; for example, if
	 * PERPAGE were 10, two pull-ups after a pull-down request offsets 10 and then 20.
	 */
	int offset=0; /**当前起始位*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_suggesstion_detail);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		// The extra must hold a SuggesstionBean, because getDetailFromServer reads its
		// complaint_id and status right away.
		suggesstionBean=(SuggesstionBean) getIntent().getSerializableExtra("suggesstionBean");
		suggesstion_detail_time_tv=(TextView) findViewById(R.id.suggesstion_detail_time_tv);
		suggesstion_detail_state_tv=(TextView) findViewById(R.id.suggesstion_detail_state_tv);
		suggesstion_detail_type_tv=(TextView) findViewById(R.id.suggesstion_detail_type_tv);
		suggesstion_detail_content_tv=(TextView) findViewById(R.id.suggesstion_detail_content_tv);
		suggesstion_detail_image_gv=(CustomGridView) findViewById(R.id.suggesstion_detail_image_gv);
		suggesstion_detai_bt=(Button) findViewById(R.id.suggesstion_detai_bt);
		suggesstion_detai_to_addmycontent_bt=(Button) findViewById(R.id.suggesstion_detai_to_addmycontent_bt);
		suggesstion_detail_list=(PullToRefreshListView) findViewById(R.id.suggesstion_detail_list);
		getDetailFromServer();//获取咨询详情
	}
	
	/**
	 * 获取咨询详情
	 */
	private void getDetailFromServer() {
		ProgressBar_util.startProgressDialog(this,getString(R.string.loading));
		// Set before every request, so after any detail load the back button returns RESULT_OK
		// with the bean rather than just finishing.
		SuggesstionListActivity.ischange=true;//通知列表刷新
		RequestParams params=new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("complaint_id", suggesstionBean.getComplaint_id());
		params.addBodyParameter("status", suggesstionBean.getStatus());
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constants.TOUSU_DETAIL, params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							CIToast.makeText(SuggesstionDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
							ProgressBar_util.stopProgressDialog();
						}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					String result = response.result;
					System.out.println("TOUSU_DETAIL:"+result);
					// Both the empty-result path and the parse path fall through to the single
					// stopProgressDialog call at the end of onSuccess, so the dialog is closed
					// even when the JSON cannot be parsed.
					if (Utils.StringIsNull(result)) {
						CIToast.makeText(SuggesstionDetailActivity.this,getString(R.string.request_null), Toast.LENGTH_SHORT);
					}else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code")==0) {
								String dataString=jsonObject.getString("data");
								// A data string of three characters or fewer is skipped, so the
								// old bean and views stay as they were.
								if (!Utils.StringIsNull(dataString)&&dataString.length()>3) {
									suggesstionBean=new Gson().fromJson(dataString, SuggesstionBean.class);
									// Any cate_id other than "0" or "1" is labelled as praise.
									if (suggesstionBean.getCate_id().equals("0")) {
										suggesstionBean.setType_str("投诉");
									}else if (suggesstionBean.getCate_id().equals("1")) {
										suggesstionBean.setType_str("建议");
									}else {
										suggesstionBean.setType_str("表扬");
									}
									// Status codes used here and in setValueToView: "0" waiting,
									// "1" in progress, "2" done, and anything else cancelled,
									// which covers the "3" that cancleSuggesstion sends.
									if (suggesstionBean.getStatus().equals("0")) {
										suggesstionBean.setStep_str("等待处理");
									}else if (suggesstionBean.getStatus().equals("1")) {
										suggesstionBean.setStep_str("处理中");
									}else if (suggesstionBean.getStatus().equals("2")) {
										suggesstionBean.setStep_str("已完成");
									}else {
										suggesstionBean.setStep_str("已取消");
									}
									setValueToView();//解析填充数据到view
								}
							}else {
								CIToast.makeText(SuggesstionDetailActivity.this,Utils.getcontentByCode(SuggesstionDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ProgressBar_util.stopProgressDialog();
				}
		});
	}

	/**
	 * 解析填充数据到view
	 */
	protected void setValueToView() {
		suggesstion_detail_state_tv.setText(suggesstionBean.getStep_str());
		// create_time is in seconds and is multiplied by 1000 before formatting; for example,
		// "1500000000" becomes "1500000000000".
		String timeString = Utils.DateFormat((Long.parseLong(suggesstionBean.getCreate_time()) * 1000)+"");
		// Drops the last three characters of whatever Utils.DateFormat returns.
		suggesstion_detail_time_tv.setText(timeString.substring(0,timeString.length()-3));
		suggesstion_detail_content_tv.setText(suggesstionBean.getDescription());
		suggesstion_detail_type_tv.setText(suggesstionBean.getType_str());

		// The listener is attached for every status; only the visibility set below decides whether
		// the button can be pressed.
		suggesstion_detai_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消
				cancleSuggesstion();
			}
		});

		if (suggesstionBean.getStatus().equals("1")) {//处理中,显示取消按钮
			suggesstion_detai_bt.setVisibility(View.VISIBLE);
			suggesstion_detail_state_tv.setTextColor(getResources().getColor(R.color.state_green_color));
			suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
			suggesstion_detail_list.setVisibility(View.GONE);
		} else if (suggesstionBean.getStatus().equals("2")) {//已完成,显示添加答复按钮,显示答复列表
			suggesstion_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
			suggesstion_detai_to_addmycontent_bt.setVisibility(View.VISIBLE);
			suggesstion_detail_list.setVisibility(View.VISIBLE);
			suggesstion_detai_bt.setVisibility(View.GONE);
			suggesstion_detai_to_addmycontent_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SuggesstionDetailActivity.this, SuggesstionAddMyContentActivity.class);
					intent.putExtra("complaint_id", suggesstionBean.getComplaint_id());
					// Request code 1 is the case onActivityResult handles to take in the new
					// reply.
					startActivityForResult(intent, 1);
				}
			});
			//获取答复列表
			feedbackBeans=new ArrayList<FeedbackBean>();
			suggesstion_detail_list.setMode(PullToRefreshBase.Mode.BOTH);//允许上拉下拉刷新
			suggesstion_detail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//设置监听事件
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新做的操作
					offset=0;
					getReplyListFromServer();
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载做的操作
					offset=Constants.PERPAGE+offset;
					getReplyListFromServer();
				}

			});
			// Starts a refresh in code so the listener above fetches the first page without the
			// user pulling.
			suggesstion_detail_list.setRefreshing();
		} else if (suggesstionBean.getStatus().equals("0")) {//未处理,显示取消按钮
			suggesstion_detail_state_tv.setTextColor(getResources().getColor(R.color.red));
			suggesstion_detai_bt.setVisibility(View.VISIBLE);
			suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
			suggesstion_detail_list.setVisibility(View.GONE);
		}else {//已取消,全隐藏
			suggesstion_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
			suggesstion_detai_bt.setVisibility(View.GONE);
			suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
			suggesstion_detail_list.setVisibility(View.GONE);
		}

		List<ImageBean> imageBeans=new ArrayList<ImageBean>();
		// The local adapter declared on the next line is a different variable from the feedback
		// adapter field, so the reply list adapter is not touched here.
		imageBeans.addAll(suggesstionBean.getImages());
		SuggestDetailGridViewAdapter adapter=new SuggestDetailGridViewAdapter(this, imageBeans);
		suggesstion_detail_image_gv.setAdapter(adapter);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// feedbackBeans is set as a completed item is shown; the adapter only once its reply list
		// has loaded rows, so until then the reply is only added to feedbackBeans.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				FeedbackBean feedbackBean=(FeedbackBean) data.getExtras().getSerializable("feedbackBean");
				// Inserted at position 0 so the newest reply appears at the top.
				feedbackBeans.add(0, feedbackBean);
				if (adapter != null) adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 获取咨询留言（答复列表）
	 */
	private void getReplyListFromServer() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		// offset and perpage together choose the page; a pull-up asks for the page after the rows
		// already loaded.
		params.addBodyParameter("offset", offset+"");
		params.addBodyParameter("perpage", Constants.PERPAGE+"");
		params.addBodyParameter("complaint_id", suggesstionBean.getComplaint_id());
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constants.FEEDBACK_LIST, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the list is hidden and pull-up is disabled, so a later load must
				// start from a pull-down.
				suggesstion_detail_list.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
				suggesstion_detail_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//不允许上拉
				suggesstion_detail_list.setVisibility(View.GONE);
				suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result=response.result;
				System.out.println("FEEDBACK_LIST:"+result);
				if (Utils.StringIsNull(result)) {
					suggesstion_detail_list.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
					suggesstion_detail_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//不允许上拉
					suggesstion_detail_list.setVisibility(View.GONE);
					suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code")==0) {
							String jsonData=jsonObject.getString("data");
							resolveJson(jsonData);
						}else {
							// A non-zero code also hides the add-reply button, so no new reply can
							// be started from this screen until a later load succeeds.
							suggesstion_detail_list.setVisibility(View.GONE);
							suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
							CIToast.makeText(SuggesstionDetailActivity.this,Utils.getcontentByCode(SuggesstionDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 解析填充数据
	 * @param jsonData
	 */
	protected void resolveJson(String jsonData) {
		// Ends the pull indicator before the list is changed, for both full and empty pages.
		suggesstion_detail_list.onRefreshComplete();
		Gson gson=new Gson();
		if (null!=feedbackBeans) {//不为空,有数据
			// Parses the data string as a JSON array of FeedbackBean objects.
			List<FeedbackBean> temdata=gson.fromJson(jsonData, new TypeToken<List<FeedbackBean>>(){}.getType());
			// An empty page leaves the cached rows in place, so pulling up past the last page
			// keeps what is shown, though offset has still moved forward.
			if (temdata.size()!=0) {
				// offset 0 means a pull-down, so the earlier rows are replaced instead of having
				// the first page added again.
				if (offset==0) {//重新加载,清空原来缓存数据
					feedbackBeans.clear();
				}
				//添加解析的数据
				feedbackBeans.addAll(temdata);
			}
		}
		// With no rows at all, both the list and the add-reply button are hidden.
		if (feedbackBeans.size()==0) {//缓存中没有数据,没有数据
			suggesstion_detail_list.setVisibility(View.GONE);
			suggesstion_detai_to_addmycontent_bt.setVisibility(View.GONE);
		}else {//缓存中有数据
			if (adapter==null) {//不存在适配器,创建
				// The adapter is bound to this exact feedbackBeans list, so later changes to it
				// only need notifyDataSetChanged.
				adapter = new FeedbackAdapter(this, feedbackBeans);
				suggesstion_detail_list.setAdapter(adapter);
				if (feedbackBeans==null||feedbackBeans.size()==0) {//没有更多的数据
					suggesstion_detail_list.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
					suggesstion_detail_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//不允许上拉
				}
			}else {//已存在适配器
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 取消投诉 ***/
	@SuppressWarnings("deprecation")
	protected void cancleSuggesstion() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("complaint_id", suggesstionBean.getComplaint_id());
		// Status "3" falls into the cancelled branch of the status mapping once the detail is
		// reloaded.
		params.addBodyParameter("status", "3");
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constants.CANCLE_TOUSU, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(SuggesstionDetailActivity.this,getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				System.out.println("CANCLE_TOUSU:"+result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(SuggesstionDetailActivity.this,getString(R.string.request_null), Toast.LENGTH_SHORT);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code")==0) {
							// Reloads the detail from the server; the lines below update the state
							// label and button at once, before that reload answers.
							getDetailFromServer();//刷新当前取消页面
							CIToast.makeText(SuggesstionDetailActivity.this, getString(R.string.cancle_succ), Toast.LENGTH_SHORT);
							suggesstion_detail_state_tv.setText("已取消");
							suggesstion_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
							suggesstion_detai_bt.setVisibility(View.GONE);
						}else {
							CIToast.makeText(SuggesstionDetailActivity.this,Utils.getcontentByCode(SuggesstionDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** 初始化头部*/
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getDetailFromServer sets this flag before each request, so once the detail has
				// been requested the bean is returned to the caller with RESULT_OK.
				if (SuggesstionListActivity.ischange) {//需要通知刷新
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					// The bean sent back is the latest server copy, including the type and step
					// labels set in getDetailFromServer.
					bundle.putSerializable("suggesstionBean", suggesstionBean);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}else {//直接返回退出
					finish();
				}
			}
		});
		txt_title.setText("详情");
		// INVISIBLE keeps the right title button's space in the layout, while GONE on its text
		// removes it.
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
