/*
 * Shows a fragment form of the visitor access list. It posts the same paged request and parses
 * rows into data the same way. It opens the detail screen for a tapped row. Pull-down and pull-up
 * drive offset and call getDataFromServer, whose successful responses go through resolveJson.
 * onActivityResult patches a row edited on the detail screen. Network callbacks check that the
 * fragment is still attached before touching the view.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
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

public class VisitAccessByOwnerAuthListFragment extends Fragment  {
	
	PullToRefreshListView visit_access_by_owner_lv;
	View view;
	/**
	 * Row offset of the next request: 0 for the first page, plus Constants.PERPAGE for each
	 * pull-up.
	 */
	int offset = 0;
	VisitByOwnerAdapter adapter;
	/**
	 * Rows the list shows. The adapter is built on this list object, so it is refilled in place.
	 */
	List<VisitBean> data;
	List<VisitBean> data_change;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Kept in a field so initView can look up the list inside this view.
		view = inflater.inflate(R.layout.visit_access_by_owner_list, container, false); 
		initView();
		return view;
	}

	/**
	 * initView
	 */
	private void initView() {
		data = new ArrayList<VisitBean>();
		// onCreateView can run again when the fragment's view is recreated. Clearing the adapter
		// makes resolveJson attach a new one to the new list view instead of notifying the old
		// one.
		adapter = null;
		visit_access_by_owner_lv = (PullToRefreshListView) view.findViewById(R.id.visit_access_by_owner_lv);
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
						offset += Constants.PERPAGE;
						getDataFromServer();
						
					}
					
				});
		
		visit_access_by_owner_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), VisitorAccessDetailActivity.class);
				// Position counts the pull-to-refresh header as row 0, so subtracting one gives
				// the entry in data.
				VisitBean visitBean = data.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("visitBean", visitBean);
				intent.putExtras(bundle);
				// Started from the fragment so the result returns to this fragment's
				// onActivityResult with request code 1.
				startActivityForResult(intent, 1);
			}
		});
		// Starts the first load as a pull-down, with offset at 0.
		visit_access_by_owner_lv.setRefreshing();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode != Activity.RESULT_OK){
				//如果resultCode==RESULT_OK，说明是成功返回，此处是失败返回
			}else{
				switch (requestCode) {
				case 1:
					// Copies the list, swapping each row whose visitor_id matches the returned
					// bean for that bean, keeping order, then refills data in place and redraws.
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
	
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
		params.addBodyParameter("offset",offset + "");
		params.addBodyParameter("perpage",Constants.PERPAGE + "");
		params.addBodyParameter("type", "0");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.APPLY_LIST, params,new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,String msg) {
								// A response can arrive after the fragment is detached, when
								// getString and getActivity can no longer be used, so such results
								// are dropped.
								if (!isAdded()) return;
								visit_access_by_owner_lv.onRefreshComplete();
								// Shows the error background and allows only pull-down until a
								// later load brings rows.
								visit_access_by_owner_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
								visit_access_by_owner_lv.setMode(Mode.PULL_FROM_START);
								System.out.println("APPLY_LIST wrong:" + msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								if (!isAdded()) return;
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
										// Only code 0 carries rows; other codes become a message
										// through Utils.getcontentByCode.
										if (code == 0) {
											String jsonData = jsonObject.getString("data");
											resolveJson(jsonData);
										} else {
											// A failed pull-up asks for the same page again next time.
											offset = Math.max(0, offset - Constants.PERPAGE);
											CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")), Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										// A malformed body is only logged; the refresh already
										// ended above.
										e.printStackTrace();
									}
								}
							}
						});
	}

	/** 
	 * @Description 解析Json
	 * 
	 * @param jsonData
	 */
	protected void resolveJson(String jsonData) {
		visit_access_by_owner_lv.onRefreshComplete();
		// Under three characters counts as no data, e.g. "[]". An empty array on any page lands
		// here, never on the toast below. An empty first page drops the rows listed before it.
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
			// One VisitBean per array element. An empty array such as "[ ]" passes the length
			// check, parses to no rows and takes the toast path, leaving data unchanged.
			List<VisitBean> temdata = gson.fromJson(jsonData, new TypeToken<List<VisitBean>>() {}.getType());
		   if(temdata.size()==0){
			   CIToast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
		   }else{
			   	// A first page replaces the rows and later pages append after them.
			   	if(offset == 0){
					data.clear();
				}
				data.addAll(temdata);
				visit_access_by_owner_lv.setMode(Mode.BOTH);
				
				if(data.size()>0){
					// Relabels every row from its status: 0, 1 and 2 get their own labels and any
					// other value gets the last one.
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
		
		// Created on the first result that passes the length check, attached to the current list
		// view, and only notified after that.
		if(adapter == null){
			adapter = new VisitByOwnerAdapter(getActivity(),data);
			visit_access_by_owner_lv.setAdapter(adapter);
			if(data == null || data.size() == 0){
				visit_access_by_owner_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
				visit_access_by_owner_lv.setMode(Mode.PULL_FROM_START);
			}
		}else{
			adapter.notifyDataSetChanged();
		}
	}
}
