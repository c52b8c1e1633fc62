/*
 * Shows one category of notices in a pull-to-refresh list and loads pages from
 * Constants.PUBLIC_INFO_LIST only once the fragment is both built and visible. Pull-down reloads
 * from offset 0 and replaces the rows; pull-up advances offset by Constants.PERPAGE and appends.
 * resolveJson parses each page into the data list that EventNotifyAdapter reads. Tapping a row
 * opens EventNotifyDetailActivity for a result. On return, the first page is fetched again and the
 * returned notice is marked read locally.
 */
package com.selnetor.logistics.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragment;
import com.selnetor.logistics.util.CiSharedPreferences;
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
 * The lint check is suppressed because the screen's constructor takes the category. The framework
 * re-creates fragments through the no-argument constructor; the category comes back from the
 * arguments.
 */
@SuppressLint("ValidFragment")
public class EventNotifyFragment extends BaseFragment {


    /**
     * isPrepared turns true once the view exists; together with mHasLoadedOnce it lets lazyLoad
     * run initView only once, on the first call that finds the fragment visible.
     */
    boolean isPrepared;
    private boolean mHasLoadedOnce;
    String category_id;
    PullToRefreshListView maintancelist;
    EventNotifyAdapter adapter;
    List<NotificationBean> data;
    View view;
    /**
     * Row index of the first item requested; 0 means the next page replaces the list instead of
     * extending it.
     */
    int offset=0;
    public EventNotifyFragment(){
    }
    /**
     * Stores the category as text in the arguments, where onCreateView reads it, so a fragment
     * rebuilt through the empty constructor keeps its category.
     */
    public EventNotifyFragment(int category_id){
        this.category_id=category_id+"";
        Bundle arguments=new Bundle();
        arguments.putString("category_id", this.category_id);
        setArguments(arguments);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again on later calls. It is first
        // detached from its old parent, because a view that still has a parent cannot be added to
        // a new container.
        if(view==null){
            category_id=getArguments().getString("category_id");
            view=inflater.inflate(R.layout.activity_maintance_list, container,false);
            maintancelist=(PullToRefreshListView) view.findViewById(R.id.maintancelist);
            isPrepared = true;
            // lazyLoad is called here too, so a fragment that is already visible when its view is
            // built starts loading without waiting for a visibility change.
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {

        // The list is created here, before any request can be sent, and the same instance is kept
        // for the fragment's life, so the adapter sees every change made to it.
        data=new ArrayList<NotificationBean>();
        maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
        maintancelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                offset=0;
                getDataFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // If PERPAGE were 10, successive pull-ups would request offsets 10, 20, 30 until a
                // pull-down or a return from the detail screen resets it to 0.
                offset+=Constants.PERPAGE;
                getDataFromServer();
            }
        });
        maintancelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent intent = new Intent(getActivity(), EventNotifyDetailActivity.class);
                // The list counts a leading header row, so position 1 maps to index 0 in data; the
                // notice's type is passed on as its category_id.
                intent.putExtra("notice_id", data.get(position - 1).getNotice_id());
                intent.putExtra("category_id", data.get(position - 1).getType());
                intent.putExtra("url", data.get(position - 1).getUrl());
                intent.putExtra("is_join", data.get(position - 1).getIs_join());
                startActivityForResult(intent, 1);
            }
        });
        // Shows the refreshing state for the first load; setting mHasLoadedOnce afterwards stops
        // later lazyLoad calls from running initView again.
        maintancelist.setRefreshing();
        mHasLoadedOnce = true;
    }
    protected void getDataFromServer() {
        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
        // Pages are addressed by row offset and page size, and type limits the list to this
        // fragment's category.
        requestParams.addBodyParameter("offset", offset+"");
        requestParams.addBodyParameter("perpage", Constants.PERPAGE+"");
        requestParams.addBodyParameter("type", category_id);
        System.out.println("type:"+category_id);
        System.out.println("offset:"+offset);
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.PUBLIC_INFO_LIST, requestParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Callbacks can arrive after the fragment has been detached, when getString no
                // longer works, so both callbacks return early in that case.
                if(!isAdded()){
                    return;
                }
                maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
                // After a failure only pull-down stays available, until a page with rows sets the
                // mode back to BOTH.
                maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                maintancelist.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> resInfo) {
                if(!isAdded()){
                    return;
                }
                maintancelist.onRefreshComplete();
                String result=resInfo.result;
                System.out.println("PUBLIC_INFO_LIST:"+result);
                // An empty body is handled like a failure: error background and pull-down only.
                if(Utils.StringIsNull(result)){
                    maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
                    maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // Only code 0 carries rows in its data field; other codes show a message
                        // and leave the rows as they were.
                        if(jsonObject.getInt("code")==0){
                            resolveJson(jsonObject.getString("data"));
                        }else{
                            CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")), Toast.LENGTH_SHORT);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    protected void resolveJson(String jsonData) {
        maintancelist.onRefreshComplete();
        // Requiring at least three characters sends the empty array "[]" (two characters) to the
        // error branch, while any array with one element, such as "[{}]", passes.
        if(!Utils.StringIsNull(jsonData)&&jsonData.length()>=3){
            Gson gson=new Gson();
            if(data!=null){
                List<NotificationBean> temdata = gson.fromJson(jsonData, new TypeToken<List<NotificationBean>>() {
                }.getType());
                // An empty page leaves the rows and the offset unchanged and only shows a
                // no-more-data toast.
                if(temdata.size()==0){
                    CIToast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                }else{
                    // Offset 0 comes from a pull-down or a return from the detail screen, so the
                    // old rows are dropped before the new page is added.
                    if(offset==0){
                        data.clear();
                    }
                    data.addAll(temdata);
                    maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
            // The adapter is built on the first parsed response, around the same data list; later
            // responses only notify it. An empty first result shows the no-more-data background
            // and allows only pull-down.
            if(adapter==null){
                adapter =new EventNotifyAdapter(getActivity(), data);
                maintancelist.setAdapter(adapter);
                if(data==null||data.size()==0){
                    maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
                    maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }else{
                adapter.notifyDataSetChanged();
            }
        }else{
            // Reached when the data field is empty or shorter than three characters.
            maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
            maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("qqq");
        // Only RESULT_OK for request 1, the detail screen, is handled. Here the parameter data is
        // the returned Intent, while this.data is the list of rows.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // Loads the first page again, as after a pull-down, so a sign-up made
                        // there is offered no more.
                        offset=0;
                        getDataFromServer();
                        // Marks the returned notice read in the current rows at once, before the
                        // reload answers; the loop stops at the first notice_id match.
                        for(int i=0;i<this.data.size();i++){
                            if(this.data.get(i).getNotice_id().equals(data.getExtras().getString("notice_id"))){
                                this.data.get(i).setIs_read("1");
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        return;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold: the view exists, the fragment is visible as tracked by
        // BaseFragment, and nothing has been loaded yet.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            initView();
        }
    }
}
