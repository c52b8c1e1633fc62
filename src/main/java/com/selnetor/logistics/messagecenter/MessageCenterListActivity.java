/*
 * Shows the user's message-center messages as a paged, pull-to-refresh list fetched from the
 * server, and lets the user open a message, delete one, mark all as read or clear all. onCreate
 * sets up the title and the list, and the list's first setRefreshing call starts the initial load
 * through getDataFromServer, whose response is turned into rows by resolveJson. All screens share
 * the offset and data fields: loading, deleting and marking all read reset offset to 0 and reload,
 * while clearing all empties the list locally. The list's mode switches between BOTH and
 * PULL_FROM_START depending on whether the last load produced rows.
 */
package com.selnetor.logistics.messagecenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.PopupUtil;
import com.selnetor.logistics.view.TextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterListActivity extends BaseActivity{

	PullToRefreshListView message_center_lv;
	/**
	 * Backing list of the adapter; the same instance is handed to MessageCenterAdapter, so it is
	 * cleared and refilled in place and each change is shown with notifyDataSetChanged.
	 */
	List<MessageCenterBean> data;
	MessageCenterAdapter adapter;
	/**
	 * Index of the first row requested; pull-down resets it to 0 and pull-up adds
	 * Constants.PERPAGE, and resolveJson uses offset 0 to replace rows instead of appending them.
	 */
	int offset = 0;
	
	TextDialog infoDialog;
	/**
	 * The row last opened; onActivityResult reads its status to decide whether to reload.
	 */
	MessageCenterBean messageCenterBean;
	

	PopupWindow  popupWindow;
	/**
	 * Order matters: position 0 and 1 are matched in onItemClickListener's switch.
	 */
	String[] moreStrings = new String[] {"全部标记为已读", "清空所有"};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so later getIntent calls return it instead of the one that
		// first launched the activity.
		setIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_message_center_list);
		super.setDefaultTitle();
		initTitle();
		initView();

	}

	private void initView() {
		data = new ArrayList<MessageCenterBean>();
		
		// Builds the popup that the title's right button shows; the button can only be pressed
		// after this has run.
		initDialog();
	
		message_center_lv = (PullToRefreshListView) findViewById(R.id.message_center_lv);
		// BOTH enables pull-down to reload from the first page and pull-up to load the next page.
		message_center_lv.setMode(PullToRefreshBase.Mode.BOTH);
		message_center_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// With a page size of 10, successive pull-ups request offsets 10, 20, 30 and so
				// on.
				offset = offset + Constants.PERPAGE;
				getDataFromServer();	
			}
			
		});
		message_center_lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(MessageCenterListActivity.this,MessageCenterDetailActivity.class);
				// The minus one skips the list's header row at position 0, so position 1 maps to
				// data index 0.
				messageCenterBean = data.get(arg2 - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messageCenterBean", messageCenterBean);
				intent.putExtras(bundle);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
			
		});
		message_center_lv.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				// A new dialog per long press, declared final so its button listeners can dismiss
				// it.
				final TextDialog infoDialog = new TextDialog(MessageCenterListActivity.this, R.style.CustomDialog, "","是否确定删除此消息", false, true);	
	            infoDialog.setTitle("注意");
	            infoDialog.setCancelable(false);
	            infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
								int which) {

						// Same position-to-index shift as the click handler; the row stays listed
						// until the server confirms and the list reloads.
						deleteMessage(data.get(position - 1).getMessage_id());
						infoDialog.dismiss();

					}
	            });
	            infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						

				    	infoDialog.dismiss();
						
					}
				});
	            infoDialog.show();
				// Returning true consumes the long press so onItemClick does not also fire.
				return true;
			}
			
		});
		message_center_lv.setRefreshing();
	}

	/**
	 * Posts one message id for deletion; on code 0 it reloads from the first page, and any other
	 * code is shown as text from Utils.getcontentByCode.
	 */
	private void deleteMessage(String message_id) {
		System.out.println("message_id:" + message_id);
		RequestParams params = new RequestParams();
		
    	params.addBodyParameter("source", "2");
    	params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
    	params.addBodyParameter("message_id", message_id);
       	HttpUtils httpUtils = new HttpUtils();
       	httpUtils.send(HttpMethod.POST, Constants.MESSAGE_DELETE, params,
        	        new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
								CIToast.makeText(MessageCenterListActivity.this, getString(R.string.request_fail),Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println("MESSAGE_DELETE"+arg0.result);
								String result = arg0.result;
								if(Utils.StringIsNull(result)){
									CIToast.makeText(MessageCenterListActivity.this, getString(R.string.request_null),Toast.LENGTH_SHORT);
								}else{
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										// getInt throws JSONException when "code" is missing,
										// which lands in the catch and shows nothing to the user.
										if(jsonObject.getInt("code")== 0){
											CIToast.makeText(MessageCenterListActivity.this, getString(R.string.delete_succ),Toast.LENGTH_SHORT);
											// Reloading page 0 rather than removing the row
											// locally keeps the list in step with the server.
											offset = 0;
											getDataFromServer();
											
										}else{
											CIToast.makeText(MessageCenterListActivity.this, Utils.getcontentByCode(MessageCenterListActivity.this, jsonObject.getInt("code")),Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {

										e.printStackTrace();
									}
								}
									
						}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
					// Compares the status the bean had when it was opened, since the detail screen
					// received a serialized copy; with status "0" the first page is fetched again.
					if (messageCenterBean.getStatus().equals("0")) {
						offset = 0;
						getDataFromServer();
					}
			} 
		}
	}
	/**
	 * Posts offset and perpage; a code-0 response passes its "data" text to resolveJson, while a
	 * failed request shows the failure background and allows only pull-down.
	 */
	protected void getDataFromServer() {
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("source", "2");
    	params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
    	params.addBodyParameter("offset", offset+"");
    	params.addBodyParameter("perpage", Constants.PERPAGE+"");
       	HttpUtils httpUtils = new HttpUtils();
       	httpUtils.send(HttpMethod.POST, Constants.MESSAGE_LIST, params,
        	        new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Stops the refresh indicator before anything else so it ends whatever
							// the outcome.
							message_center_lv.onRefreshComplete();
							message_center_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
							// Switching to PULL_FROM_START turns off pull-up paging, leaving only
							// pull-down to retry; a page with rows turns it on again.
							message_center_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
								message_center_lv.onRefreshComplete();
								String result = arg0.result;
								System.out.println("MESSAGE_LIST:"+result);
								if(Utils.StringIsNull(result)){
									message_center_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
									message_center_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										if(jsonObject.getInt("code")== 0){
											resolveJson(jsonObject.getString("data"));
											
										}else{
											// A nonzero code only shows a toast; rows and pull
											// mode stay as they were.
											CIToast.makeText(MessageCenterListActivity.this, Utils.getcontentByCode(MessageCenterListActivity.this, jsonObject.getInt("code")),Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {

										e.printStackTrace();
									}
								}
									
						}

				
    	   });
		
		
	}
	/**
	 * Turns one page of JSON text into rows: the first page replaces the list, later pages append
	 * to it, and an empty result limits the list to pull-down.
	 */
	protected void resolveJson(String jsonstr) {
		
		message_center_lv.onRefreshComplete();
		// Anything shorter than 3 characters, such as the 2-character "[]", is treated as no data.
		// An empty first page drops the rows listed before it.
		if(Utils.StringIsNull(jsonstr)|| jsonstr.length()<3){
				// On the very first load the adapter is still null and there is nothing to clear.
				if(offset==0 && adapter!=null){
					data.clear();
					adapter.notifyDataSetChanged();
				}
				message_center_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
				message_center_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			
			Gson gson = new Gson();
			
			if(data!=null){
				
				
				List<MessageCenterBean> temdata = gson.fromJson(jsonstr,new TypeToken<List<MessageCenterBean>>(){}.getType());
				// A whitespace-only array such as "[ ]" passes the length check and ends here as
				// an empty list, so the rows already shown are kept.
				if(temdata.size()==0){
					CIToast.makeText(getApplicationContext(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				}else{
					// For example, offset 10 with 10 new rows leaves 20 rows; offset 0 with 10
					// leaves exactly 10.
					if(offset==0){
						data.clear();
					}
					data.addAll(temdata);				
					// Turns pull-up back on after an earlier failure or empty page set
					// PULL_FROM_START.
					message_center_lv.setMode(PullToRefreshBase.Mode.BOTH);
				}
	
			}		
			if(adapter==null){
				// Created on the first response that reaches this branch; later responses only
				// notify it.
				adapter = new MessageCenterAdapter(MessageCenterListActivity.this, data);
				message_center_lv.setAdapter(adapter);
				// A first response that parses to no rows shows the empty background right after
				// the adapter is attached.
				if(data == null ||data.size()==0){
					message_center_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
					message_center_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 初始化弹出框
	 */
	private void initDialog(){
		// The popup lists moreStrings and reports taps to onItemClickListener below.
		popupWindow = PopupUtil.getPopupWindow(MessageCenterListActivity.this, null, moreStrings, onItemClickListener);
	}

	/**
	 * Both actions are skipped when no rows are listed, and the popup is dismissed in every case.
	 */
	OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
				case 0://全部标记为已读
					if(data.size() != 0){
						allToHasRead();
					}
					break;
				case 1://清空所有消息
					if(data.size() != 0){
						clearAllmessage();
					}
					break;
				default:
					break;
			}
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
		}
	};
	/**
	 * 全部标记为已读
	 */
	protected void allToHasRead() {
		// Posts only source and token; on code 0 the list reloads from the first page, and a
		// network failure gives no feedback because onFailure is empty.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
       	params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
       	HttpUtils httpUtils = new HttpUtils();
       	httpUtils.send(HttpMethod.POST, Constants.MESSAGE_RED_ALL, params,
       			new RequestCallBack<String>() {
       		
       		@Override
       		public void onFailure(HttpException arg0, String arg1) {
       			
       		}
       		
       		@Override
       		public void onSuccess(ResponseInfo<String> arg0) {
       			String result = arg0.result;
       			System.out.println("MESSAGE_RED_ALL:"+result);
       			if(!Utils.StringIsNull(result)){
       				JSONObject jsonObject;
       				try {
       					jsonObject = new JSONObject(result);
       					if(jsonObject.getInt("code")== 0){
       						
       						offset = 0;
       						getDataFromServer();
       						
       					}else{
       						CIToast.makeText(MessageCenterListActivity.this, Utils.getcontentByCode(MessageCenterListActivity.this, jsonObject.getInt("code")),Toast.LENGTH_SHORT);
       					}
       				} catch (JSONException e) {
       					
       					e.printStackTrace();
       				}
       			}
       			
       		}
       		
       	});
	}
	/**
	 * 清空所有消息
	 */
	protected void clearAllmessage()
	{
			// Nothing is sent until the user confirms in this dialog.
			final TextDialog infoDialog = new TextDialog(MessageCenterListActivity.this, R.style.CustomDialog, "","你确定要清空消息吗？", false, true);	
			infoDialog.setTitle("注意");
			infoDialog.setCancelable(false);
			infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					
					infoDialog.dismiss();
					RequestParams params = new RequestParams();
					params.addBodyParameter("source", "2");
					params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
			       	HttpUtils httpUtils = new HttpUtils();
			       	httpUtils.send(HttpMethod.POST, Constants.MESSAGE_DELETE_ALL, params,
			       			new RequestCallBack<String>() {
			       		
			       		@Override
			       		public void onFailure(HttpException arg0, String arg1) {
			       			
			       		}
			       		
			       		@Override
			       		public void onSuccess(ResponseInfo<String> arg0) {
			       			String result = arg0.result;
			       			System.out.println("MESSAGE_DELETE_ALL:"+result);
			       			if(!Utils.StringIsNull(result)){
			       				JSONObject jsonObject;
			       				try {
			       					jsonObject = new JSONObject(result);
			       					if(jsonObject.getInt("code")== 0){
			       						// adapter is not null here: this runs only when data had
			       						// rows, which only resolveJson can add after creating the
			       						// adapter.
			       						data.clear();
			       						adapter.notifyDataSetChanged();
			       						// Clears locally instead of reloading, then shows the
			       						// empty background and allows only pull-down.
			       						message_center_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
			       						message_center_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			       						
			       						
			       					}else{
			       						CIToast.makeText(MessageCenterListActivity.this, Utils.getcontentByCode(MessageCenterListActivity.this, jsonObject.getInt("code")),Toast.LENGTH_SHORT);
			       					}
			       				} catch (JSONException e) {
			       					
			       					e.printStackTrace();
			       				}
			       			}
			       			
			       		}
			       		
			       		});
				}
			});
			infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					infoDialog.dismiss();
					
				}
			});
			infoDialog.show();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the push manager the activity has left the foreground, called from onPause.
		XGPushManager.onActivityStoped(this);
	}
	
	/**
	 * Uses the title views prepared by initDefaultTitle: the left button closes the screen and the
	 * right button opens the popup menu.
	 */
	private void initTitle(){
		initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		txt_title.setText("消息中心");
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackgroundResource(R.drawable.top_more);
		btn_title_right_txt.setVisibility(View.GONE);
		btn_title_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Anchors the popup to the top right, 15 pixels in, and below the title bar: a
				// title bar 96 pixels high gives a y offset of 146.
				popupWindow.showAtLocation(v, Gravity.RIGHT
						| Gravity.TOP, 15, ((RelativeLayout)v.getParent()).getHeight()+50);						
			}
			
		});
	}
}
