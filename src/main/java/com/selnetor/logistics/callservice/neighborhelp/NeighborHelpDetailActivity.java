/*
 * Shows the details of one neighbour mediation record handed over by the list screen. onCreate
 * reads the record from the intent. initView then binds the views and posts a detail request keyed
 * by the record's mediation_id. A successful reply replaces neighborBean, gets a status label and
 * is drawn by setValueToView. The cancel button posts a status change and then asks for the
 * details again. Each fetch also raises the list screen's static ischange flag, which makes the
 * back button return the latest neighborBean so the list can swap in the updated row.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.CustomGridView;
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

public class NeighborHelpDetailActivity extends BaseActivity {
    /**
     * Arrives through the intent and is replaced by each successful detail reply; the cancel
     * request and the result sent back to the list both read whatever it holds at that moment.
     */
    NeighborBean neighborBean;
    // 图片显示
    CustomGridView neighbor_help_detail_image_gv;
    // 提交时间
    TextView neighbor_help_detail_submit_time_tv;
    // 解决状态
    TextView neighbor_help_detail_state_tv;
    // 提的原因
    TextView neighbor_help_detail_reason_tv;
    // 协调时间
    TextView neighbor_help_detail_time_tv;
    // 地址
    TextView neighbor_help_detail_addr_tv;
    // 取消申请
    Button neighbor_help_detail_handler_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_neighborhelp_detail);
        this.setDefaultTitle();
        this.initTitle();

        // Must run before initView, because initView at once starts the detail request, which
        // reads the mediation_id from this bean.
        neighborBean = (NeighborBean) getIntent().getSerializableExtra("neighborBean");
        initView();
    }

    private void initView() {
        neighbor_help_detail_image_gv = (CustomGridView) findViewById(R.id.neighbor_help_detail_image_gv);
        neighbor_help_detail_submit_time_tv = (TextView) findViewById(R.id.neighbor_help_detail_submit_time_tv);
        neighbor_help_detail_state_tv = (TextView) findViewById(R.id.neighbor_help_detail_state_tv);
        neighbor_help_detail_reason_tv = (TextView) findViewById(R.id.neighbor_help_detail_reason_tv);
        neighbor_help_detail_time_tv = (TextView) findViewById(R.id.neighbor_help_detail_time_tv);
        neighbor_help_detail_addr_tv = (TextView) findViewById(R.id.neighbor_help_detail_addr_tv);
        neighbor_help_detail_handler_bt = (Button) findViewById(R.id.neighbor_help_detail_handler_bt);


        // A transparent selector keeps the grid from drawing a highlight over a pressed image.
        neighbor_help_detail_image_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The views are filled only from the server reply, not from the bean passed in, so they
        // stay as laid out until a usable reply arrives.
        getDetailFromServer();

    }

    // 数据设置
    private void setValueToView() {
        if (neighborBean != null) {
            neighbor_help_detail_time_tv.setText(neighborBean.getMediation_time());
            neighbor_help_detail_state_tv.setText(neighborBean.getStep_str());
            neighbor_help_detail_reason_tv.setText(neighborBean.getDescription());
            // create_time is read as whole seconds and scaled to milliseconds for
            // Utils.DateFormat; for example "12" is passed on as "12000".
            String timeString = Utils.DateFormat(Long.parseLong(neighborBean.getCreate_time()) * 1000 + "");
            // Cuts the last three characters of the formatted date before showing it.
            neighbor_help_detail_submit_time_tv.setText(timeString.substring(0, timeString.length() - 3));
            neighbor_help_detail_addr_tv.setText(neighborBean.getAddress());
            // Only status "0" keeps the cancel button visible. "1" is shown green, and every other
            // value, "2" included, takes the grey cancelled look.
            if (neighborBean.getStatus().equals("0")) {
                // 未解决
                neighbor_help_detail_handler_bt.setVisibility(View.VISIBLE);
                neighbor_help_detail_state_tv.setTextColor(getResources().getColor(R.color.red));
            } else if (neighborBean.getStatus().equals("1")) {
                // 已解决
                neighbor_help_detail_handler_bt.setVisibility(View.GONE);
                neighbor_help_detail_state_tv.setTextColor(getResources().getColor(R.color.state_green_color));
            } else {
                // 已取消
                neighbor_help_detail_handler_bt.setVisibility(View.GONE);
                neighbor_help_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
            }
            // The image beans are added to a new list for the adapter; with no image list the grid
            // gets no adapter.
            if (neighborBean.getImages() != null) {
                List<ImageBean> imageBeans = new ArrayList<ImageBean>();
                imageBeans.addAll(neighborBean.getImages());
                NeighborHelpDetailGridViewAdapter adapter = new NeighborHelpDetailGridViewAdapter(this, imageBeans);
                neighbor_help_detail_image_gv.setAdapter(adapter);
            }
        }
        // The listener is set again each time a reply is drawn, replacing the previous one.
        neighbor_help_detail_handler_bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancleNeighborHelp();
            }
        });
    }

    // 获取协调详情
    private void getDetailFromServer() {

        // Raised on every fetch, whether or not the record changed, so the back button will hand
        // neighborBean to the list.
        NeighborListActivity.ischange = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        params.addBodyParameter("mediation_id", neighborBean.getMediation_id());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.XIETIAO_DETAIL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CIToast.makeText(NeighborHelpDetailActivity.this, getString(R.string.request_fail),
                        Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("XIETIAO_DETAIL:" + result);
                // An empty body only shows a toast and leaves the views unchanged.
                if (Utils.StringIsNull(result)) {
                    CIToast.makeText(NeighborHelpDetailActivity.this, getString(R.string.request_null),
                            Toast.LENGTH_SHORT);

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            String dataString = jsonObject.getString("data");
                            // Data of three characters or fewer, such as "{}", is ignored, so the
                            // previous bean and the views stay in place.
                            if (!Utils.StringIsNull(dataString) && dataString.length() > 3) {
                                neighborBean = new Gson().fromJson(dataString, NeighborBean.class);
                                // Status "0", "1" and "2" get the same labels the list gives its
                                // rows; any other value keeps whatever step_str the reply carried.
                                if (neighborBean.getStatus().equals("0")) {
                                    // 未解决
                                    neighborBean.setStep_str("未解决");
                                } else if (neighborBean.getStatus().equals("1")) {
                                    // 已解决
                                    neighborBean.setStep_str("已解决");
                                } else if (neighborBean.getStatus().equals("2")) {
                                    // 已取消
                                    neighborBean.setStep_str("已取消");
                                }
                                setValueToView();
                            }


                        } else {
                            // A non-zero code is turned into a message by Utils.getcontentByCode,
                            // and nothing is redrawn.
                            CIToast.makeText(NeighborHelpDetailActivity.this, Utils.getcontentByCode(NeighborHelpDetailActivity.this, jsonObject.getInt("code")),
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is only printed; the screen keeps its
                        // current content.
                        e.printStackTrace();
                    }
                }

            }

        });

    }

    // 取消申请
    private void cancleNeighborHelp() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        params.addBodyParameter("mediation_id", neighborBean.getMediation_id());
        // Sends "2", the same status value that the detail reply maps to the cancelled label.
        params.addBodyParameter("status", "2");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.XIETIAO_CANCLE, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CIToast.makeText(NeighborHelpDetailActivity.this, getString(R.string.request_fail),
                        Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("XIETIAO_CANCLE:" + result);
                if (Utils.StringIsNull(result)) {
                    CIToast.makeText(NeighborHelpDetailActivity.this, getString(R.string.request_null),
                            Toast.LENGTH_SHORT);

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {

                            // 重新获取协调详情
                            getDetailFromServer();

                            // The fetch above only starts a request, so these lines update the
                            // screen at once; setValueToView redraws it later from the new reply.
                            CIToast.makeText(NeighborHelpDetailActivity.this, getString(R.string.cancle_succ),
                                    Toast.LENGTH_SHORT);
                            neighbor_help_detail_handler_bt.setVisibility(View.GONE);
                            neighbor_help_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
                            neighbor_help_detail_state_tv.setText(getString(R.string.cancel));
                        } else {
                            CIToast.makeText(NeighborHelpDetailActivity.this, Utils.getcontentByCode(NeighborHelpDetailActivity.this, jsonObject.getInt("code")),
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    private void initTitle() {
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When ischange is set, the returned bean is whatever the last detail reply held,
                // or the one from the intent if no reply arrived; otherwise the screen closes
                // without setting a result.
                if (NeighborListActivity.ischange) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("neighborBean", neighborBean);
                    intent.putExtras(bundle);
                    // The list checks RESULT_OK in onActivityResult.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }

            }
        });

        txt_title.setText("详情");
        // INVISIBLE rather than GONE, so the right button still takes its space in the title bar.
        btn_title_right.setVisibility(View.INVISIBLE);
        btn_title_right_txt.setVisibility(View.GONE);
    }
}
