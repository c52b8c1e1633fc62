/*
 * Shows one survey, taken from the researchBean extra, as a web page with a matching title.
 * onCreate reads the bean before initTitle and initView run, and both of them use it, so the
 * starting Intent must carry a researchBean. initWebView sets up the WebView and its client before
 * initView loads the survey URL.
 */
package com.selnetor.logistics.research;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Utils;

public class ResearchDetailActivity extends BaseActivity {

	WebView research_detail_wv;
	ResearchBean researchBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_research_detail);
		if(getIntent() != null){
			 researchBean = (ResearchBean) getIntent().getSerializableExtra("researchBean");
		}
		super.setDefaultTitle();
		initTitle();
		initView();

	}

	private void initView() {
		research_detail_wv = (WebView) findViewById(R.id.research_detail_wv);
		initWebView();
		if (!Utils.StringIsNull(researchBean.getSurvey_url())) {
			research_detail_wv.loadUrl(researchBean.getSurvey_url().replaceAll("\\\\", "")); //链接去掉多余的"\"
		}

	}

	/**
	 * 设置相关参数
	 */
	private void initWebView() {
		WebSettings ws = research_detail_wv.getSettings();
		// 是WebView显示适应屏幕手机
		ws.setLoadWithOverviewMode(true);
		// 支持js
		ws.setJavaScriptEnabled(true);
		// 可以支持缩放
		research_detail_wv.getSettings().setSupportZoom(true);
		research_detail_wv.getSettings().setBuiltInZoomControls(true);

		research_detail_wv.setWebViewClient(new WebViewClient() {
			//页面加载结束时调用
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the shared progress dialog when any page finishes loading, including
				// pages opened from links.
				ProgressBar_util.stopProgressDialog();
			}

			//页面开始加载时调用
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 当.html中有超文本链接时，不使用系统的浏览器，直接在WebView打开
				// Returning true tells the WebView the navigation is handled, since loadUrl above
				// has already started it.
				return true;
			}
		});
	}

	

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResearchDetailActivity.this.finish();
			}
		});
		// Uses a fixed title when the survey has no name.
		if(!Utils.StringIsNull(researchBean.getSurvey_name())){
			txt_title.setText(researchBean.getSurvey_name());
		}else{
			txt_title.setText("调研详情");
		}
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
