/*
 * Shows a paged, pull-to-refresh list of complaint, suggestion and praise records fetched by POST
 * from the server, and opens a detail screen for a tapped record. Pulling down resets offset to
 * zero and pulling up advances it by one page; both call getDataFromServer, whose callback hands
 * the data field of a code-0 reply to resolveJson. resolveJson replaces or extends the shared data
 * list, fills the display labels, and creates the adapter on the first result or notifies it
 * afterwards. When the detail screen returns OK and the static ischange flag is set,
 * onActivityResult swaps the returned record into the list by complaint id.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class SuggesstionListActivity extends BaseActivity {

    /**
     * Rows shown by the list; created once in initView and afterwards only cleared and refilled,
     * never reassigned.
     */
    List<SuggesstionBean> data;
    /**
     * Scratch list used by onActivityResult to rebuild data with one record replaced.
     */
    List<SuggesstionBean> data_change;
    /**
     * Server offset of the page being requested: 0 for the first page, then k * Constants.PERPAGE
     * after k pull-ups, for example 2 * PERPAGE after two.
     */
    int offset = 0;
    SuggesstionAdapter adapter;
    PullToRefreshListView maintancelist;
    /**
     * Static flag read in onActivityResult; the returned record is merged into the list only while
     * it is true.
     */
    public static boolean ischange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android does not allow a window feature to be
        // requested once content is set; setDefaultTitle then applies the custom title.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_maintance_list);
        super.setDefaultTitle();
        initTitle();
        initView();
    }

    private void initView() {

        data = new ArrayList<SuggesstionBean>();

        maintancelist = (PullToRefreshListView) findViewById(R.id.maintancelist);
        maintancelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(SuggesstionListActivity.this,
                        SuggesstionDetailActivity.class);
                // The pull-to-refresh list counts its loading header as row 0, so the tapped
                // position is one ahead of the data index: position 1 is data.get(0).
                SuggesstionBean suggesstionBean = data.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("suggesstionBean", suggesstionBean);
                intent.putExtras(bundle);
                // Request code 1 is the one onActivityResult matches in order to merge the
                // returned record back.
                startActivityForResult(intent, 1);
            }

        });
        // BOTH enables pull-down refresh and pull-up paging; the failure paths narrow it to
        // PULL_FROM_START and a successful non-empty page restores it.
        maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
        maintancelist
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        offset = 0;
                        getDataFromServer();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        offset = offset + Constants.PERPAGE;
                        getDataFromServer();
                    }
                });
        // Puts the list into the refreshing state, which runs the pull-down listener and so loads
        // the first page with offset 0.
        maintancelist.setRefreshing();
    }

    protected void getDataFromServer() {
        RequestParams requestParams = new RequestParams();
        // Form body sent with every page request: a fixed source value, the stored login token,
        // and the offset and page size as strings.
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("token",
                CiSharedPreferences.gettoken(getApplicationContext()));
        requestParams.addBodyParameter("offset", offset + "");
        requestParams.addBodyParameter("perpage", Constants.PERPAGE + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.TOUSU_LIST, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Ends the spinner so the list does not stay refreshing, then shows the
                        // load-error background and turns off pull-up so only a pull-down retry
                        // remains.
                        maintancelist.onRefreshComplete();
                        maintancelist.setFailureLoadBg(
                                R.drawable.pub_fauseload_icon,
                                getString(R.string.load_error_txt));
                        maintancelist
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        maintancelist.onRefreshComplete();
                        String result = arg0.result;
                        System.out.println("TOUSU_LIST:" + result);
                        // An empty body is handled the same way as a network failure.
                        if (Utils.StringIsNull(result)) {

                            maintancelist.setFailureLoadBg(
                                    R.drawable.pub_fauseload_icon,
                                    getString(R.string.load_error_txt));
                            maintancelist
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // Only code 0 carries list data; any other code is turned into a
                                // message by Utils.getcontentByCode and shown as a toast, leaving
                                // the list as it was.
                                if (jsonObject.getInt("code") == 0) {
                                    String jsonData = jsonObject
                                            .getString("data");
                                    resolveJson(jsonData);

                                } else {
                                    CIToast.makeText(
                                            SuggesstionListActivity.this,
                                            Utils.getcontentByCode(
                                                    SuggesstionListActivity.this,
                                                    jsonObject.getInt("code")),
                                            Toast.LENGTH_SHORT);

                                }

                            } catch (JSONException e) {
                                // A malformed body or a missing key ends here and leaves the list
                                // unchanged.
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * 解析Json
     *
     * @param jsonData
     */
    protected void resolveJson(String jsonData) {

        // Stops the refreshing state again, as onSuccess already did, before any early return
        // below.
        maintancelist.onRefreshComplete();

        // A payload shorter than three characters, such as the empty array "[]" of length 2,
        // counts as no data: error background and pull-down only.
        if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {

            maintancelist.setFailureLoadBg(
                    R.drawable.pub_fauseload_icon,
                    getString(R.string.load_error_txt));
            maintancelist
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }

        Gson gson = new Gson();
        if (data != null) {
            // Gson reads the JSON array into a list of SuggesstionBean through the TypeToken's
            // generic type.
            List<SuggesstionBean> temdata = gson.fromJson(jsonData,
                    new TypeToken<List<SuggesstionBean>>() {
                    }.getType());
            // An empty page, as at the end of paging, only shows a no-more-data toast; data and
            // the refresh mode stay as they were.
            if (temdata.size() == 0) {

                CIToast.makeText(getApplicationContext(),
                        getString(R.string.no_more_data), Toast.LENGTH_SHORT);
            } else {
                // A first-page load replaces the rows; any other offset appends the page after
                // those already shown.
                if (offset == 0) {
                    data.clear();
                }

                data.addAll(temdata);
                maintancelist.setMode(PullToRefreshBase.Mode.BOTH);

                // Labels are recomputed for every row in data, not only the new page: cate_id "0"
                // becomes complaint, "1" suggestion, and any other value praise.
                for (int i = 0; i < data.size(); i++) {

                    if (data.get(i).getCate_id().equals("0")) {
                        data.get(i).setType_str("投诉");
                    } else if (data.get(i).getCate_id().equals("1")) {
                        data.get(i).setType_str("建议");
                    } else {
                        data.get(i).setType_str("表扬");
                    }

                }

                // Status "0" maps to waiting, "1" to in progress, "2" to completed, and any other
                // value to cancelled.
                for (int i = 0; i < data.size(); i++) {

                    if (data.get(i).getStatus().equals("0")) {
                        data.get(i).setStep_str("等待处理");
                    } else if (data.get(i).getStatus().equals("1")) {
                        data.get(i).setStep_str("处理中");
                    } else if (data.get(i).getStatus().equals("2")) {
                        data.get(i).setStep_str("已完成");
                    } else {

                        data.get(i).setStep_str("已取消");
                    }

                }

            }
        }
        // The adapter is created once, on the first resolved reply; later replies only notify it
        // that the list changed.
        if (adapter == null) {
            adapter = new SuggesstionAdapter(
                    SuggesstionListActivity.this, data);

            maintancelist.setAdapter(adapter);
            // Only on that first reply does an empty list show the no-more-data background and
            // turn off pull-up.
            if (data == null || data.size() == 0) {
                maintancelist.setFailureLoadBg(
                        R.drawable.pub_fauseload_icon,
                        getString(R.string.no_more_data));
                maintancelist
                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            }
        } else {

            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores returns that are not OK; here this.data is the row list, while the parameter
        // data is the returned intent.
        if (resultCode != Activity.RESULT_OK || this.data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (ischange) {
                    data_change = new ArrayList<SuggesstionBean>();
                    SuggesstionBean suggesstionBean = (SuggesstionBean) data
                            .getSerializableExtra("suggesstionBean");
                    // Each row whose complaint id equals the returned bean's id is replaced by
                    // that bean, keeping the order; all other rows are copied unchanged.
                    for (int i = 0; i < this.data.size(); i++) {
                        if (this.data.get(i).getComplaint_id()
                                .equals(suggesstionBean.getComplaint_id())) {

                            data_change.add(suggesstionBean);
                        } else {
                            data_change.add(this.data.get(i));
                        }
                    }

                    // Refills the existing list instead of assigning data_change to the field, so
                    // the list instance handed to the adapter is the one that gets updated.
                    this.data.clear();
                    this.data.addAll(data_change);
                    adapter.notifyDataSetChanged();

                }

                break;
            default:
                break;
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
                // Back reports RESULT_OK to whichever screen started this one.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        txt_title.setText("投诉建议记录");
        // 右边按钮
        btn_title_right.setVisibility(View.INVISIBLE);
    }

}
