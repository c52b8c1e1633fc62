/*
 * Shows visitor access records fetched from the server as a paged pull-to-refresh list, with
 * buttons to two apply screens, a help page in the title bar and a detail screen for a tapped row.
 * initView wires the list so that pull-down sets offset to 0 and pull-up moves it forward one
 * page, and both call getDataFromServer. That method posts the token and paging values and hands
 * the response's data array to resolveJson. resolveJson replaces or appends rows, relabels them
 * from their status and creates the adapter on first use. onActivityResult and onResume keep the
 * list current after another screen changes a record.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitAccessByOwnerAuthListActivity2 extends BaseActivity {

	PullToRefreshListView visit_access_by_owner_lv;
	/**
	 * Row offset sent with the next request. Pull-down sets it to 0 and each pull-up adds
	 * Constants.PERPAGE, so with a page size of 10 the second pull-up asks for offset 20.
	 */
	int offset = 0;
	VisitByOwnerAdapter adapter;
	/**
	 * Rows the list shows. The adapter is built on this list object, so the code refills it in
	 * place rather than assigning a new list.
	 */
	List<VisitBean> data;
	/**
	 * Scratch list that onActivityResult fills with the updated rows before copying them back into
	 * data.
	 */
	List<VisitBean> data_change;
	ImageView apply_bt;
	ImageView apply_list_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature requested after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_visit_access_by_owner_auth_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	/**
	 * initView
	 */
	private void initView() {
		data = new ArrayList<VisitBean>();
		data_change = new ArrayList<VisitBean>();
		visit_access_by_owner_lv = (PullToRefreshListView) findViewById(R.id.visit_access_by_owner_lv);
		apply_bt = (ImageView) findViewById(R.id.apply_bt);
		apply_list_bt = (ImageView) findViewById(R.id.apply_list_bt);
		// BOTH allows load-more. The failure and empty paths switch to PULL_FROM_START until a
		// page with rows comes in.
		visit_access_by_owner_lv.setMode(Mode.BOTH);
		visit_access_by_owner_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						offset = 0;
						getDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advanced before the request so getDataFromServer sends the next page's
						// offset; an error code from the server steps it back.
						offset += Constants.PERPAGE;
						getDataFromServer();
						
					}
					
				});
		
		visit_access_by_owner_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VisitAccessByOwnerAuthListActivity2.this, VisitorAccessDetailActivity.class);
				// Position counts the pull-to-refresh header as row 0, so subtracting one maps the
				// tap to its entry in data.
				VisitBean visitBean = data.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("visitBean", visitBean);
				intent.putExtras(bundle);
				// Request code 1 is the one onActivityResult handles. The detail screen can return
				// the edited bean with ischange set.
				startActivityForResult(intent, 1);
			}
		});
		// Shows the refresh indicator and starts the first load as a pull-down, with offset still
		// at 0.
		visit_access_by_owner_lv.setRefreshing();
		
		apply_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitAccessByOwnerAuthListActivity2.this, VisitAccessByOwnerApplyListActivity.class);
				startActivity(intent);
			}
		});
		apply_list_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitAccessByOwnerAuthListActivity2.this, VisitorAccessByVisitorActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		// Fixed source and type values go with the token and the paging pair; perpage matches the
		// step that pull-up adds to offset.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(this));
		params.addBodyParameter("offset",offset + "");
		params.addBodyParameter("perpage",Constants.PERPAGE + "");
		params.addBodyParameter("type", "0");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.APPLY_LIST, params,new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,String msg) {
								// Ends the spinner, shows the error background and allows only
								// pull-down until a later load brings rows.
								visit_access_by_owner_lv.onRefreshComplete();
								visit_access_by_owner_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
								visit_access_by_owner_lv.setMode(Mode.PULL_FROM_START);
								System.out.println("APPLY_LIST wrong:" + msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								visit_access_by_owner_lv.onRefreshComplete();
								String result = res.result;
								System.out.println("APPLY_LIST:" + result);
								if (Utils.StringIsNull(result)) {
									visit_access_by_owner_lv.onRefreshComplete();
									visit_access_by_owner_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
									visit_access_by_owner_lv.setMode(Mode.PULL_FROM_START);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(result);
										int code = jsonObject.getInt("code");
										// Only code 0 carries rows. Any other code is turned into
										// a message by Utils.getcontentByCode.
										if (code == 0) {
											String jsonData = jsonObject.getString("data");
											resolveJson(jsonData);
										} else {
											// A failed pull-up asks for the same page again next time.
											offset = Math.max(0, offset - Constants.PERPAGE);
											CIToast.makeText(VisitAccessByOwnerAuthListActivity2.this, Utils.getcontentByCode(VisitAccessByOwnerAuthListActivity2.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										// A malformed body is only logged. The refresh was already
										// completed at the top of onSuccess.
										e.printStackTrace();
									}
								}
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ischange is a static flag shared with VisitorAccessByVisitorActivity. When it is set,
		// the list reloads from the first page and the flag is cleared so the reload runs once.
		if(VisitorAccessByVisitorActivity.ischange){
			visit_access_by_owner_lv.setRefreshing();
			VisitorAccessByVisitorActivity.ischange = false;
		}
	}
	/** 
	 * @Description 解析Json
	 * 
	 * @param jsonData
	 */
	protected void resolveJson(String jsonData) {
		visit_access_by_owner_lv.onRefreshComplete();
		// Anything under three characters counts as no data, e.g. "[]" is 2 characters. Because
		// this check runs first, an empty array ends here with the load-error background, not the
		// no-more-data toast. An empty first page drops the rows listed before it.
		if(Utils.StringIsNull(jsonData) || jsonData.length()<3){
			if(offset == 0 && adapter != null){
				data.clear();
				adapter.notifyDataSetChanged();
			}
			visit_access_by_owner_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
			visit_access_by_owner_lv.setMode(Mode.PULL_FROM_START);
			return ;
		}
		Gson gson = new Gson(); 
		
		if(data != null){
			// Gson builds one VisitBean per array element. An empty array longer than two
			// characters, such as "[ ]", passes the check above, parses to no rows and takes the
			// toast path, leaving data unchanged.
			List<VisitBean> temdata = gson.fromJson(jsonData, new TypeToken<List<VisitBean>>() {}.getType());
		   if(temdata.size()==0){
			   CIToast.makeText(VisitAccessByOwnerAuthListActivity2.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
		   }else{
			   	// A first-page result replaces the list and later pages append, so a pull-up after
			   	// rows 0 to 9 adds rows 10 to 19 at the end.
			   	if(offset == 0){
					data.clear();
				}
				data.addAll(temdata);
				visit_access_by_owner_lv.setMode(Mode.BOTH);
				
				if(data.size()>0){
					// Relabels every row, not only the new page, from its status. 0, 1 and 2 each
					// get their own label and any other value gets the last one.
					for (int i = 0; i < data.size(); i++) {
						if(data.get(i).getStatus().equals("0")){
							data.get(i).setStep_str("等待授权");
						}else if(data.get(i).getStatus().equals("1")){
							data.get(i).setStep_str("已授权");
						}else if(data.get(i).getStatus().equals("2")){
							data.get(i).setStep_str("未授权");
						}else{
							data.get(i).setStep_str("已取消");
						}
					}
				}
		   }
		}
		
		// Created on the first result that passes the length check and reused afterwards; later
		// results only notify it.
		if(adapter == null){
			adapter = new VisitByOwnerAdapter(VisitAccessByOwnerAuthListActivity2.this,data);
			visit_access_by_owner_lv.setAdapter(adapter);
			// Reached on a first load whose array parsed to no rows. The list is left empty with
			// the no-more-data background.
			if(data == null || data.size() == 0){
				visit_access_by_owner_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
				visit_access_by_owner_lv.setMode(Mode.PULL_FROM_START);
			}
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode != RESULT_OK){
				//如果resultCode==RESULT_OK，说明是成功返回，此处是失败返回
			}else{
				switch (requestCode) {
				case 1:
					// Builds a copy of the list with every row whose visitor_id equals the
					// returned bean's replaced by that bean, keeping order, then refills data in
					// place and redraws.
					Bundle bundle = data.getExtras();
					VisitBean visitBean = (VisitBean) bundle.getSerializable("visitBean");
					boolean ischange = data.getBooleanExtra("ischange", false);
					if(ischange && this.data != null){
						if(requestCode == 1){
							data_change = new ArrayList<VisitBean>();
							for (int i = 0; i < this.data.size(); i++) {
								if(this.data.get(i).getVisitor_id().equals(visitBean.getVisitor_id())){
									data_change.add(visitBean);
								}else{
									data_change.add(this.data.get(i));
								}
							}
							this.data.clear();
							this.data.addAll(data_change);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			}
	}

	/**
	 * Sets up the title bar from BaseActivity: the left button finishes this screen and the right
	 * text opens the help screen.
	 */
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
		txt_title.setText("访客通行");
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("帮助");
		btn_title_right_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitAccessByOwnerAuthListActivity2.this, VisitAccessHelpActivity.class);
				startActivity(intent);
			}
		});
	}
}
