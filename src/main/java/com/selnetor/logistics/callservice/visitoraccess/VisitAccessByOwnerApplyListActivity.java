/*
 * Shows the owner's visitor-access applications as a paged pull-to-refresh list, fetched by POST
 * from the APPLY_LIST endpoint. Pull-down resets offset to 0 and pull-up moves it forward one
 * page. Both gestures go through getDataFromServer, whose success path hands the response's data
 * field to resolveJson. resolveJson merges the page into the shared data list, sets each row's
 * step label from its status, and creates the adapter on first use, after which it only notifies
 * it. Tapping a row opens the detail screen with request code 1, and an OK result with ischange
 * set swaps the edited row back into the list.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitAccessByOwnerApplyListActivity extends BaseActivity{

	PullToRefreshListView maintancelist;
	/**
	 * Row offset sent to the server. It is 0 for the first page, and each pull-up adds
	 * Constants.PERPAGE.
	 */
	int offset=0;
	/**
	 * The adapter is built over this same list object, so the list is cleared and refilled in
	 * place rather than replaced.
	 */
	List<VisitBean> data;
	VisitByVisitorAdapter adapter;
	/**
	 * Scratch list used only while the row returned from the detail screen is swapped in.
	 */
	List<VisitBean> data_change;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the default
		// title set up after it depends on it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintance_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	private void initView() {
		data=new ArrayList<VisitBean>();
		maintancelist=(PullToRefreshListView)findViewById(R.id.maintancelist);
		// Both gestures start enabled. A failed or empty load narrows this to pull-down only, until
		// a page with rows comes in.
		maintancelist.setMode(Mode.BOTH);
		maintancelist.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				offset+= Constants.PERPAGE;
				getDataFromServer();
			}
		});
		maintancelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(VisitAccessByOwnerApplyListActivity.this,
						VisitorAccessDetailActivity.class);			
				// Click positions count the list's header row, so the data index is one less than
				// the position.
				VisitBean visitBean=data.get(position-1);
				Bundle bundle=new Bundle();
				bundle.putSerializable("visitBean", visitBean);
				intent.putExtras(bundle); //存入数据

				// Request code 1 is the only code onActivityResult handles.
				startActivityForResult(intent, 1);
				
			}
		});
		// Starts the refresh state, which runs the pull-down callback, so the first page loads
		// when the screen opens.
		maintancelist.setRefreshing();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle bundle=data.getExtras();
				VisitBean visitBean=( VisitBean)bundle.getSerializable("visitBean");	
				boolean ischange=data.getBooleanExtra("ischange", false);
				if(this.data!=null){
					if(requestCode==1&&ischange){
						data_change=new ArrayList<VisitBean>();
						// Each row whose visitor_id equals the returned bean's visitor_id is
						// replaced by that bean, and list order is kept. If two rows share the id,
						// both are replaced.
						for(int i=0;i<this.data.size();i++){
							if(this.data.get(i).getVisitor_id().equals(visitBean.getVisitor_id())){
								data_change.add(visitBean);
							}else{
								data_change.add(this.data.get(i));
							}
						}
						// Refilling the same list object keeps the adapter, which holds this list,
						// in step with it.
						this.data.clear();
						this.data.addAll(data_change);
						adapter.notifyDataSetChanged();
					}
										
				}
				break;

			}
		} 
		
	}
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",CiSharedPreferences.gettoken(this));
		// offset and perpage pick the page. For example, if PERPAGE were 10, the second pull-up
		// would send offset 20 with perpage 10.
		params.addBodyParameter("offset", offset+"");
		params.addBodyParameter("perpage", Constants.PERPAGE+"");
		params.addBodyParameter("type","1");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APPLY_LIST, params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						// Stops the refresh spinner before the error background is shown.
						maintancelist.onRefreshComplete();
						maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
								getString(R.string.load_error_txt));
						// Turns off pull-up after a failure until a pull-down, which retries from
						// offset 0, brings rows again.
						maintancelist.setMode(Mode.PULL_FROM_START);
						System.out.println("APPLY_LIST wrong:" + arg1);

					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						maintancelist.onRefreshComplete();
						String result = responseInfo.result;
						System.out.println("APPLY_LIST:" + result);
						// An empty response body is handled like a network failure.
						if (Utils.StringIsNull(result)) {
							maintancelist.onRefreshComplete();
							maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
									getString(R.string.load_error_txt));
							maintancelist.setMode(Mode.PULL_FROM_START);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								// Only code 0 carries rows. Any other code shows the text that
								// Utils maps from that code.
								if (0 == code) {
									String jsonData = jsonObject.getString("data");
									resolveJson(jsonData);
								} else {
									// A failed pull-up asks for the same page again next time.
									offset = Math.max(0, offset - Constants.PERPAGE);
									CIToast.makeText(VisitAccessByOwnerApplyListActivity.this,
											Utils.getcontentByCode(
													VisitAccessByOwnerApplyListActivity.this, code),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// Malformed JSON is only logged. The spinner was already stopped
								// above, and the mode and offset stay as they were.
								e.printStackTrace();
							}
						}
					}
				});

	}
	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();
		// Payloads shorter than 3 characters count as a load error, not an empty page. For
		// example, "[]" has length 2. An empty first page drops the rows listed before it.
		if(Utils.StringIsNull(jsonData)||jsonData.length()<3){
			if(offset==0 && adapter!=null){
				data.clear();
				adapter.notifyDataSetChanged();
			}
			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
			getString(R.string.load_error_txt));
			maintancelist.setMode(Mode.PULL_FROM_START);
		}else{
			Gson gson = new Gson();
			if (data != null) {
				List<VisitBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<VisitBean>>(){}.getType());
				// An empty JSON array only shows the no-more-data toast. The list, the mode and
				// the advanced offset stay as they are.
				if(temdata.size()==0){
					CIToast.makeText(VisitAccessByOwnerApplyListActivity.this,
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				}else{
					// A first-page load replaces the rows, and later pages are appended.
					if (offset == 0) {					
						data.clear();				
					} 					
					data.addAll(temdata);
					maintancelist.setMode(Mode.BOTH);
					if(data.size()>0){
						// Labels are rebuilt for every row, not just the new page. Status 0, 1 and
						// 2 each get their own label, and any other status gets the last one.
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
			// The adapter is created on the first payload that parses. If that payload held no
			// rows, the no-more-data background shows and only pull-down is allowed.
			if(adapter==null){
				adapter=new VisitByVisitorAdapter(VisitAccessByOwnerApplyListActivity.this, data);			
				maintancelist.setAdapter(adapter);	
				
				if((null==data)||data.size()==0){
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
							getString(R.string.no_more_data));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}
				
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initTitle() {
		super.initDefaultTitle();		
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		// The left title button closes the screen.
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText("申请记录");
		// INVISIBLE hides the right button but keeps its space in the title bar.
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
