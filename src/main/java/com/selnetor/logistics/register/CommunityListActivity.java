/*
 * Lets the user pick a community from a list fetched from the server, narrowed live by a search
 * box, and returns the chosen community's name and id to the caller. The list is posted with
 * source=2 to Constants.COMMUNITY, and a code-0 response's data array is parsed by resolveJson
 * into data, which backs CommunityListAdapter. Every text change in community_cet calls
 * filterData, which hands the adapter either the full list or a new list of matching names. Row
 * taps read from the adapter rather than from data, so a tap resolves to the row actually on
 * screen while a filter is active.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnetor.logistics.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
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
 * 小区列表页面
 *
 */
public class CommunityListActivity extends BaseActivity {

    CommunityListAdapter adapter;
    LinearLayout community_list_ll;
    ClearEditText community_cet;
    PullToRefreshListView communitylist;
    /**
     * Full, unfiltered set of communities from the server; filterData reads it but never changes
     * it.
     */
    List<CommunityBean> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The window feature requested above must come before setContentView; setDefaultTitle and
        // initTitle then fill the custom title.
        setContentView(R.layout.activity_community_list);
        super.setDefaultTitle();
        initTitle();
        initView();
    }

    private void initView() {
        data = new ArrayList<CommunityBean>();
        community_cet = (ClearEditText) findViewById(R.id.community_cet);
        communitylist = (PullToRefreshListView) findViewById(R.id.communitylist);
        community_cet.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including deletions, so clearing the box brings the full
                // list back at once.
                filterData(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The item comes from the adapter, which may hold a filtered list, and position is
                // offset by one leading row, so position 1 is the adapter's first item.
                intent.putExtra("community_name", ((CommunityBean) adapter.getItem(position-1)).getCom_name()) ;
                intent.putExtra("community_id", ((CommunityBean) adapter.getItem(position-1)).getCommunity_id());
                // The result must be set before finish so the caller receives both extras with
                // RESULT_OK.
                setResult(RESULT_OK, intent);
                CommunityListActivity.this.finish();
                
            }
        });
        getDataFromServer();
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        HttpUtils utils = new HttpUtils();
        // Unlike the building request, no community id is sent; the whole community list is asked
        // for.
        utils.send(HttpRequest.HttpMethod.POST, Constants.COMMUNITY, params, new RequestCallBack<String>() {
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the list shows the load-error background and switches to
                // pull-from-start mode.
                communitylist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
                communitylist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("COMMUNITY:"+result);
                // An empty response body is handled exactly like a network failure.
                if(Utils.StringIsNull(result)){
                    communitylist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
                    communitylist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only code 0 is parsed; other codes become a toast via
                        // Utils.getcontentByCode, and a JSONException is only printed, leaving the
                        // list empty.
                        if(json.getInt("code") == 0){
                            String jsonData = json.getString("data");
                            resolveJson(jsonData);
                        }else{
                            CIToast.makeText(CommunityListActivity.this, Utils.getcontentByCode(CommunityListActivity.this, json.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
    }

    /**
     * Appends the parsed CommunityBean objects to data, ends the refresh indicator, and either
     * creates the adapter on the first call or notifies it afterwards.
     */
    protected void resolveJson(String jsonData) {
        communitylist.onRefreshComplete();
        Gson gson = new Gson();
        if(data!=null){
            List<CommunityBean> temdata = gson.fromJson(jsonData, new TypeToken<List<CommunityBean>>(){}.getType());
            
            data.addAll(temdata);
        }
        
        // The first response builds the adapter; an empty result then shows the no-more-data
        // background, while later responses only refresh the adapter.
        if(adapter==null){
            adapter = new CommunityListAdapter(this, data);
            communitylist.setAdapter(adapter);
            if(data==null||data.size()==0){
                communitylist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
                communitylist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }else{
            adapter.notifyDataSetChanged();
        }
        
    }

    /**
     * Filters by substring of com_name. Before the first successful load the adapter is null, so
     * typing is ignored.
     */
    protected void filterData(String keyword) {
        if (adapter == null) {// 小区列表还没有加载到
            return;
        }
        List<CommunityBean> list = new ArrayList<CommunityBean>();
        // For an empty keyword, as judged by Utils.StringIsNull, the adapter is given the data
        // list itself rather than a copy.
        if (Utils.StringIsNull(keyword)) {
            list= data;
        } else {
            list.clear();
            for (CommunityBean communityBean : data) {
                String name = communityBean.getCom_name();
                // indexOf is case-sensitive: keyword "Park" keeps "Green Park" but drops "green
                // park", and an empty match list is passed to the adapter as it is.
                if (name.indexOf(keyword) != -1 ) {
                    list.add(communityBean);
                }
            }
        }
        // updateListView receives either data or the new filtered list; data itself stays
        // unchanged, so the next keyword always filters the full set.
        adapter.updateListView(list);
        
    }

    private void initTitle() {
        super.initDefaultTitle();
        // The left button is a back button that only finishes, so the caller gets no result; the
        // right button is hidden but keeps its space.
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 中间的txt
        txt_title.setText("选择小区");
        // 右边的控件
        btn_title_right.setVisibility(View.INVISIBLE);
    }

}
