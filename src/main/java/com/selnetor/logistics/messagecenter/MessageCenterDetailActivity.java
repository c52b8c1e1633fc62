/*
 * Shows one message passed in the launching Intent under "messageCenterBean". The title and
 * formatted time go into text views, and the body is loaded from the bean's URL into a WebView.
 * When the status is "0", a mark-as-read request is posted; its result is only printed. Both the
 * title back button and the hardware Back key set RESULT_OK with an empty Intent and finish, so
 * the launching screen gets RESULT_OK either way.
 */
package com.selnetor.logistics.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

public class MessageCenterDetailActivity extends BaseActivity {
    MessageCenterBean messageCenterBean;
    TextView message_center_detail_title_tv, message_center_detail_time_tv, message_center_detail_content_tv;
    WebView message_center_detail_content_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_message_center_detail);
        super.setDefaultTitle();
        initTitle();
        initView();

    }

    private void initView() {
        // getSerializableExtra returns null when the extra is absent, and the bean is then
        // dereferenced a few lines later.
        messageCenterBean = (MessageCenterBean) getIntent().getSerializableExtra("messageCenterBean");
        message_center_detail_title_tv = (TextView) findViewById(R.id.message_center_detail_title_tv);
        message_center_detail_time_tv = (TextView) findViewById(R.id.message_center_detail_time_tv);
        message_center_detail_content_tv = (TextView) findViewById(R.id.message_center_detail_content_tv);
        message_center_detail_content_wv = (WebView) findViewById(R.id.message_center_detail_content_wv);
        message_center_detail_title_tv.setText(messageCenterBean.getTitle());
        // Seconds times 1000 gives milliseconds. Unlike the list row, the full formatted string is
        // shown here.
        String timeString = Utils.DateFormat(new Date(Long.parseLong(messageCenterBean.getCreate_time()) * 1000));
        message_center_detail_time_tv.setText(timeString);
        initWebView();
        // The page is loaded only after initWebView, so its settings and client apply to the first
        // page.
        message_center_detail_content_wv.loadUrl(messageCenterBean.getUrl());
        if (messageCenterBean.getStatus().equals("0")) {
            //标记为已读
            toIsRead();
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
    private void initWebView() {
        WebSettings ws = message_center_detail_content_wv.getSettings();
        ws.setLoadWithOverviewMode(true);//主要实现内容的缩放
        // 允许执行JS
        ws.setJavaScriptEnabled(true);
        message_center_detail_content_wv.getSettings().setSupportZoom(true);
        message_center_detail_content_wv.getSettings().setBuiltInZoomControls(true);
        message_center_detail_content_wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress dialog is told to stop each time a page finishes, including pages
                // opened from links.
                ProgressBar_util.stopProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true tells WebView the load
                // was already handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Posts source, token and message_id to Constants.MESSAGE_RED. Failures are ignored, and the
     * bean's local status is not changed.
     */
    private void toIsRead() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        requestParams.addBodyParameter("message_id", messageCenterBean.getMessage_id());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.MESSAGE_RED, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("MESSAGE_RED" + arg0.result);
            }

        });
    }

    private void initTitle() {
        initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        txt_title.setText("消息详情");
        // INVISIBLE hides the right button but keeps its space in the title layout.
        btn_title_right.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK like the title button. Every key returns false and the base
        // onKeyDown is not called here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

}
