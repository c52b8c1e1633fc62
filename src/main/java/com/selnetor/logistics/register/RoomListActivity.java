/*
 * Lists the rooms for the building, community and unit passed in the starting Intent, and returns
 * the tapped room to the caller as a result. initView reads the ids, creates an empty list and
 * sends one POST to Constants.HOUSE. On a response with code 0, resolveJson appends the parsed
 * RoomBean entries and either binds RoomListAdapter or refreshes it. A network failure or an empty
 * body shows an error background on the pull-to-refresh list instead. A tap returns the chosen
 * RoomBean under "roomBean" with RESULT_OK and finishes.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择房间号
 */
public class RoomListActivity extends BaseActivity {

    PullToRefreshListView buildlist;

    String loudong_id;
    String community_id;
    String unit_id;

    /**
     * The same list backs the adapter and the click listener, so list positions index into it
     * directly.
     */
    List<RoomBean> data;

    RoomListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_build_list);
        super.setDefaultTitle();

        initTitle();
        initView();
    }

    private void initView() {
        this.loudong_id = getIntent().getStringExtra("loudong_id");
        this.community_id = getIntent().getStringExtra("community_id");
        this.unit_id = getIntent().getStringExtra("unit_id");

        // Created before the request so that resolveJson appends into it and the adapter wraps
        // this same list instance.
        data = new ArrayList<RoomBean>();

        buildlist = (PullToRefreshListView) findViewById(R.id.buildlist);

        buildlist.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // position is offset by the list's header
                Intent intent = new Intent();
                // With the header at position 0, tapping the first room arrives as arg2 = 1 and
                // returns data.get(0).
                intent.putExtra("roomBean", data.get(arg2 - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        getDataFromServer();
    }

    /**
     * 访问服务器获取房间号
     */
    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        // The building id comes from the "loudong_id" extra and is sent as "building_id"; the unit
        // comes from "unit_id" and is sent as "unit".
        params.addBodyParameter("building_id", loudong_id);
        params.addBodyParameter("community_id", community_id);
        params.addBodyParameter("unit", unit_id);
        System.out.println("request--HOUSE:"+loudong_id+"-"+community_id+"-"+unit_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, Constants.HOUSE, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure the list shows the error icon and text, and is set to
                        // pull-from-start mode.
                        buildlist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
                                getString(R.string.load_error_txt));
                        buildlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        String resultStr = result.result;
                        System.out.println("HOUSE:"+resultStr);
                        if (Utils.StringIsNull(resultStr)) {
                            buildlist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
                                    getString(R.string.load_error_txt));
                            buildlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(resultStr);
                                if (obj.getInt("code") == 0) {
                                    String jsonData = obj.getString("data");
                                    resolveJson(jsonData);
                                } else {
                                    // A nonzero code shows only a toast; the list keeps whatever
                                    // state it had.
                                    CIToast.makeText(
                                            RoomListActivity.this,
                                            Utils.getcontentByCode(RoomListActivity.this,
                                                    obj.getInt("code")), Toast.LENGTH_SHORT);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }

    /**
     * 解析数据
     * @param jsonData
     */
    protected void resolveJson(String jsonData) {
        // Ends the pull-to-refresh indicator before the list content changes.
        buildlist.onRefreshComplete();
        Gson gson = new Gson();

        if (data != null) {
            // A TypeToken is used because the generic List type is erased at runtime, so Gson
            // needs it to build RoomBean elements.
            List<RoomBean> temdata = gson.fromJson(jsonData,
                    new TypeToken<List<RoomBean>>() {
                    }.getType());
            data.addAll(temdata);
        }

        // The first call creates the adapter over data. If the server returned an empty array such
        // as "[]", size is 0 and the no_more_data background is shown. Later calls only notify the
        // existing adapter.
        if (adapter == null) {
            adapter = new RoomListAdapter(this, data);
            buildlist.setAdapter(adapter);
            if (data == null || data.size() == 0) {
                buildlist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
                        getString(R.string.no_more_data));
                buildlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            adapter.notifyDataSetChanged();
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
                finish();

            }
        });
        // The title marks this screen as the room-number picker; the back button returns without
        // setting a result.
        txt_title.setText("选择房间号");
        btn_title_right.setVisibility(View.INVISIBLE);
    }
}
