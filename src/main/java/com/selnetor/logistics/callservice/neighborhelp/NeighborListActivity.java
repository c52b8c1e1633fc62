/*
 * Shows the user's neighbour mediation records in a pull-to-refresh list, paged by offset. Pulling
 * down resets offset to 0 and pulling up advances it by Constants.PERPAGE. Both call
 * getDataFromServer, whose reply resolveJson parses to replace or extend data and to label each
 * row's status. Tapping a row opens NeighborHelpDetailActivity for a result. When the shared
 * ischange flag is set, onActivityResult swaps the returned bean into the list in place.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighborListActivity extends BaseActivity {
    PullToRefreshListView neighborlist;
    /**
     * Created on the first reply that passes resolveJson's length check and only notified after
     * that. It holds the same data list, so data must be changed in place, not reassigned.
     */
    NeighborAdapter adapter;
    List<NeighborBean> data;
    /**
     * Changes only in steps of Constants.PERPAGE, so it stays a multiple of it.
     */
    int offset = 0;
    /**
     * Static and shared with the detail screen, which sets it on each detail fetch; nothing in
     * this class resets it.
     */
    public static boolean ischange = false;
    /**
     * Scratch list rebuilt in onActivityResult to carry the merged rows before they are copied
     * back into data.
     */
    List<NeighborBean> data_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_neighbor_list);
        this.setDefaultTitle();
        this.initTitle();
        initView();

    }

    private void initView() {
        data = new ArrayList<NeighborBean>();
        neighborlist = (PullToRefreshListView) findViewById(R.id.neighborlist);
        // Both directions start enabled. Failure paths switch to pull-down only, and a page with
        // rows sets BOTH again.
        neighborlist.setMode(Mode.BOTH);
        neighborlist.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts over from the first page; resolveJson clears the old rows only when a
                // non-empty page arrives.
                offset = 0;
                getDataFromServer();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page; for example an offset of 0 becomes one PERPAGE.
                offset = offset + Constants.PERPAGE;
                getDataFromServer();

            }

        });
        neighborlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Intent intent = new Intent(NeighborListActivity.this, NeighborHelpDetailActivity.class);
                // Item positions run one ahead of indices in data, so the first record sits at
                // position 1.
                NeighborBean neighborBean = data.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("neighborBean", neighborBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        // The first page is loaded through this refresh; initView makes no direct call to
        // getDataFromServer.
        neighborlist.setRefreshing();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // Rebuilds the list in its current order, putting the returned bean in place
                    // of each row with the same mediation_id and keeping all other rows as they
                    // were.
                    if (ischange) {
                        data_change = new ArrayList<NeighborBean>();
                        NeighborBean neighborBean = (NeighborBean) intent.getSerializableExtra("neighborBean");
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getMediation_id().equals(neighborBean.getMediation_id())) {
                                data_change.add(neighborBean);
                            } else {
                                data_change.add(data.get(i));
                            }
                        }
                        // Cleared and refilled rather than reassigned, because the adapter holds
                        // this same list object.
                        data.clear();
                        data.addAll(data_change);
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }

    }

    // 获取邻里协调列表
    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("perpage", Constants.PERPAGE + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.XIETIAO_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                neighborlist.onRefreshComplete();
                neighborlist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
                // With pull-up off, pull-down becomes the only way to retry, and it retries from
                // the first page.
                neighborlist.setMode(Mode.PULL_FROM_START);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The indicator is stopped before the body is inspected, so it ends even when
                // parsing fails.
                neighborlist.onRefreshComplete();
                String result = arg0.result;
                System.out.println("XIETIAO_LIST:" + result);
                if (Utils.StringIsNull(result)) {
                    neighborlist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
                    neighborlist.setMode(Mode.PULL_FROM_START);

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            String jsonData = jsonObject.getString("data");
                            resolveJson(jsonData);
                        } else {
                            // Undoes the step taken for the request that was refused; for example
                            // an offset of two PERPAGE drops back to one, and 0 stays 0.
                            offset = Math.max(0, offset - Constants.PERPAGE);
                            CIToast.makeText(NeighborListActivity.this, Utils.getcontentByCode(NeighborListActivity.this, jsonObject.getInt("code")),
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    // 解析数据
    protected void resolveJson(String jsonData) {
        // Stops the pull indicator before any early return, as the callbacks do for the paths that
        // never reach here.
        neighborlist.onRefreshComplete();
        // Data shorter than three characters, such as "[]", counts as a failure: pull-up is turned
        // off, and the adapter is neither created nor notified.
        if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {
            neighborlist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
            neighborlist.setMode(Mode.PULL_FROM_START);
            return;
        }
        Gson gson = new Gson();
        if (data != null) {
            List<NeighborBean> temdata = gson.fromJson(jsonData, new TypeToken<List<NeighborBean>>() {
            }.getType());
            // A page that parses as an empty list only shows the no-more-data toast; data and the
            // list mode stay as they were.
            if (temdata.size() == 0) {
                CIToast.makeText(getApplicationContext(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
            } else {
                // Only a first-page load replaces the rows; later pages are appended after them.
                if (offset == 0) {
                    data.clear();
                }
                data.addAll(temdata);
                neighborlist.setMode(Mode.BOTH);
                // Labels are recomputed for every row, not just the new page; a status other than
                // "0", "1" or "2" keeps its existing step_str.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getStatus().equals("0")) {
                        // 未解决
                        data.get(i).setStep_str("未解决");
                    } else if (data.get(i).getStatus().equals("1")) {
                        // 已解决
                        data.get(i).setStep_str("已解决");
                    } else if (data.get(i).getStatus().equals("2")) {
                        // 已取消
                        data.get(i).setStep_str("已取消");
                    }

                }


            }

        }
        if (adapter == null) {
            adapter = new NeighborAdapter(NeighborListActivity.this, data);
            neighborlist.setAdapter(adapter);
            // If the first reply brought no rows, the empty-list background is shown and pull-up
            // is turned off.
            if (data == null || data.size() == 0) {
                neighborlist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
                neighborlist.setMode(Mode.PULL_FROM_START);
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
        btn_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports RESULT_OK, with no data attached, to the caller before closing.
                setResult(RESULT_OK);
                finish();

            }
        });

        txt_title.setText("邻里协调记录");
        btn_title_right.setVisibility(View.INVISIBLE);
        btn_title_right_txt.setVisibility(View.GONE);
    }
}
