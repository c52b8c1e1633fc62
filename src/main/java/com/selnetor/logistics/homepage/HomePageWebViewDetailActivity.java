/*
 * Opens a page in a WebView and records the ad view on the server. The page URL, ad name, ad id
 * and position id come from the launching intent. onCreate reads these extras before building the
 * title and sending the record request, and it sets up the WebView client before the page is
 * loaded. The record request reports problems only as toasts and does not block the page. While
 * each page loads, the client shows a shared progress dialog and dismisses it when loading
 * finishes.
 */
package com.selnetor.logistics.homepage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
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

@SuppressLint("SetJavaScriptEnabled")
public class HomePageWebViewDetailActivity extends BaseActivity {
	WebView homepage_detail_wv;
	String url,ad_name,ad_id,position_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_homepage_detail);
		url = getIntent().getStringExtra("url");
		ad_name = getIntent().getStringExtra("ad_name");
		ad_id = getIntent().getStringExtra("ad_id");
		position_id = getIntent().getStringExtra("position_id");
		super.setDefaultTitle();
		initTitle();
		homepage_detail_wv = (WebView) findViewById(R.id.homepage_detail_wv);
		initWebView();
		adRecordPoint();
		homepage_detail_wv.loadUrl(url.replaceAll("\\\\", ""));
	}
	/**
	 * Sends the stored token, source "2" and the three ad extras to AD_RECORD_POINT; a reply with
	 * code 0 is silent, and any other code, an empty body or a network failure shows a toast.
	 */
	private void adRecordPoint() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("position_id", position_id);
		params.addBodyParameter("ad_id", ad_id);
		params.addBodyParameter("ad_name", ad_name);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.AD_RECORD_POINT, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				CIToast.makeText(HomePageWebViewDetailActivity.this, HomePageWebViewDetailActivity.this.getString(R.string.request_fail), Toast.LENGTH_SHORT);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("AD_RECORD_POINT:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(HomePageWebViewDetailActivity.this, HomePageWebViewDetailActivity.this.getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") != 0) {
							CIToast.makeText(HomePageWebViewDetailActivity.this, Utils.getcontentByCode(HomePageWebViewDetailActivity.this, json.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void initWebView() {
		WebSettings ws = homepage_detail_wv.getSettings();
		ws.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		ws.setJavaScriptEnabled(true);
		homepage_detail_wv.getSettings().setSupportZoom(true);
		homepage_detail_wv.getSettings().setBuiltInZoomControls(true);
		homepage_detail_wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start, including every link followed through shouldOverrideUrlLoading,
				// opens the progress dialog again; onPageFinished closes it.
				ProgressBar_util.startProgressDialog(HomePageWebViewDetailActivity.this, getString(R.string.loading));
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are reloaded in this same view, so navigation stays inside the screen and
				// passes through the start and finish callbacks again.
				view.loadUrl(url);
				return true; // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
			}
		});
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
		// The title shows ad_name only when it is non-empty; otherwise the title text is left as
		// it was.
		if(!Utils.StringIsNull(ad_name)){
			txt_title.setText(ad_name);
		}
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
