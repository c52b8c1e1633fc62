/*
 * Shows one notice in a WebView and, depending on its category, offers a sign-up or payment
 * button. onCreate reads notice_id, category_id and url from the starting intent. initView then
 * sets up the button, configures the WebView and loads the url under a progress dialog that closes
 * when the page finishes. A sign-up posts the user's stored profile to the join endpoint and locks
 * the button on success. Leaving through the title back button or the back key returns notice_id
 * with RESULT_OK, so the calling list can mark that notice read.
 */
package com.selnetor.logistics.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.onlinepay.OnlinePayHomeActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EventNotifyDetailActivity extends BaseActivity {

    TextView event_notify_detail_title_tv;
    TextView event_notify_detail_time_tv;
    WebView event_notify_detail_wv;
    Button event_notify_detail_bt;
    /**
     * Filled from the intent extras in onCreate; is_join keeps its empty default unless the
     * category is "1", the only case initView reads it.
     */
    String notice_id="";
    String category_id="";
    String url="";
    String is_join="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_event_notify_detail);
        super.setDefaultTitle();
        initTitle();
        notice_id=getIntent().getStringExtra("notice_id");
        category_id=getIntent().getStringExtra("category_id");
        url=getIntent().getStringExtra("url");
        if(category_id.equals("1")){
            is_join=getIntent().getStringExtra("is_join");
        }
        initView();
    }
    private void initView() {
        // The dialog opened here is closed by onPageFinished in the client set up by initWebView.
        ProgressBar_util.startProgressDialog(this,
                getString(R.string.loading));
        event_notify_detail_wv=(WebView) findViewById(R.id.event_notify_detail_wv);
        event_notify_detail_bt=(Button)findViewById(R.id.event_notify_detail_bt);
        // Category "1" is a sign-up: if already joined ("1"), the button is grey, unclickable and
        // carries the joined label; otherwise it is blue and calls joinOnline. Category "3" opens
        // the online payment screen, and any other category hides the button.
        if(category_id.equals("1")){
            event_notify_detail_bt.setVisibility(View.VISIBLE);
            if(is_join.equals("1")){
                event_notify_detail_bt.setClickable(false);
                event_notify_detail_bt.setBackgroundColor(getResources().getColor(R.color.gray));
                event_notify_detail_bt.setText("已参加");
            }else{
                event_notify_detail_bt.setClickable(true);
                event_notify_detail_bt.setBackgroundColor(getResources().getColor(R.color.blue_call));
                event_notify_detail_bt.setText(getString(R.string.i_apply));
                event_notify_detail_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinOnline();
                    }
                });
            }

        }else if(category_id.equals("3")){
            event_notify_detail_bt.setVisibility(View.VISIBLE);
            event_notify_detail_bt.setText(getString(R.string.pay_now));
            event_notify_detail_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EventNotifyDetailActivity.this,
                            OnlinePayHomeActivity.class);
                    startActivity(intent);

                }
            });
        }else{
            event_notify_detail_bt.setVisibility(View.GONE);
        }
        // The client is set before loadUrl, so the first page's finish already reaches
        // onPageFinished and closes the progress dialog.
        initWebView();
        event_notify_detail_wv.loadUrl(url);

    }
    /**
     * Posts source "2", the session token, notice_id and the stored profile fields (user name,
     * mobile, company, building, unit, room) to Constants.NOTICE_JOIN.
     */
    protected void joinOnline() {


        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(this.getApplicationContext()));
        requestParams.addBodyParameter("notice_id",notice_id);
        requestParams.addBodyParameter("username",CiSharedPreferences.getuser_name(this.getApplicationContext()));
        requestParams.addBodyParameter("mobile",CiSharedPreferences.getmobile(this.getApplicationContext()));
        requestParams.addBodyParameter("com_name",CiSharedPreferences.getcom_name(this.getApplicationContext()));
        requestParams.addBodyParameter("building",CiSharedPreferences.getbuilding(this.getApplicationContext()));
        requestParams.addBodyParameter("unit",CiSharedPreferences.getunit(this.getApplicationContext()));
        requestParams.addBodyParameter("room_no",CiSharedPreferences.getroom_no(this.getApplicationContext()));
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.NOTICE_JOIN, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure only shows a toast; the button stays active so the user can
                // try again.
                CIToast.makeText(EventNotifyDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(ResponseInfo<String> resInfo) {
                String result=resInfo.result;
                System.out.println("JIAOFEI_DETAIL:"+result);
                if(Utils.StringIsNull(result)){
                    CIToast.makeText(EventNotifyDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
                }else{
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // Code 0 means joined: the button is greyed, made unclickable and
                        // relabelled the same way as an already-joined notice. Any other code
                        // becomes a message through Utils.getcontentByCode. Malformed JSON only
                        // prints the stack trace and leaves the button as it was.
                        if(jsonObject.getInt("code")==0){
                            CIToast.makeText(EventNotifyDetailActivity.this, "报名成功", Toast.LENGTH_SHORT);
                            event_notify_detail_bt.setClickable(false);
                            event_notify_detail_bt.setBackgroundColor(getResources().getColor(R.color.gray));
                            event_notify_detail_bt.setText("已参加");
                        }else{
                            CIToast.makeText(EventNotifyDetailActivity.this, Utils.getcontentByCode(EventNotifyDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void initWebView() {
        // JavaScript is enabled for the notice page; overview mode fits wide pages to the screen
        // width, and the zoom controls let the user enlarge them.
        WebSettings ws = event_notify_detail_wv.getSettings();
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        event_notify_detail_wv.getSettings().setSupportZoom(true);
        event_notify_detail_wv.getSettings().setBuiltInZoomControls(true);
        event_notify_detail_wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the dialog started in initView; this runs for every finished page,
                // including links followed later.
                ProgressBar_util.stopProgressDialog();

            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            // Loading the link in this same WebView and returning true keeps navigation inside the
            // screen instead of handing the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

    }

    private void initTitle() {
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        // Passes notice_id back with RESULT_OK; EventNotifyFragment uses it to mark that notice
        // read in its list.
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("notice_id", notice_id);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        txt_title.setText(getString(R.string.detail));
        // INVISIBLE rather than GONE keeps the button's space in the title bar while hiding it.
        btn_title_right.setVisibility(View.INVISIBLE);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen with the same result as the title back button.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent();
            intent.putExtra("notice_id", notice_id);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }
}
