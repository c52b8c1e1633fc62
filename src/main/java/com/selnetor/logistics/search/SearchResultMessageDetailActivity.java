/*
 * Shows one message picked from the search results. It reads a serialized
 * SearchResultNotificationBean from the launching intent, fills a title and a date line, and loads
 * the bean's URL into a WebView that follows links inside itself. onCreate requests the custom
 * title feature, inflates the layout, sets up the title bar and only then fills the views, because
 * initView looks up views in the inflated layout. The back button closes the screen with RESULT_OK
 * and an empty intent.
 */
package com.selnetor.logistics.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Utils;

public class SearchResultMessageDetailActivity extends BaseActivity {

	TextView message_center_detail_title_tv, message_center_detail_time_tv;

	WebView message_center_detail_content_wv;

	TextView message_center_detail_content_tv;

	SearchResultNotificationBean searchResultMessageBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after the content is set.
		setContentView(R.layout.activity_message_center_detail);

		super.setDefaultTitle();

		initTitle();

		initView();

	}

	private void initView() {
		// The key must match the one the message list puts in its bundle. If the extra is missing,
		// the bean is null and getTitle below throws.
		searchResultMessageBean = (SearchResultNotificationBean) this.getIntent().getSerializableExtra("searchResultMessageBean");

		message_center_detail_title_tv = (TextView) findViewById(R.id.message_center_detail_title_tv);
		message_center_detail_time_tv = (TextView) findViewById(R.id.message_center_detail_time_tv);
		message_center_detail_content_tv = (TextView) findViewById(R.id.message_center_detail_content_tv);
		message_center_detail_content_wv = (WebView) findViewById(R.id.message_center_detail_content_wv);
		message_center_detail_title_tv.setText(searchResultMessageBean.getTitle());
		// create_time is parsed as a decimal long, multiplied by 1000 and passed on as a string,
		// so "12" becomes "12000". A non-numeric value throws NumberFormatException.
		String time = Utils.DateFormat(Long.parseLong(searchResultMessageBean.getCreate_time()) * 1000 + "");
		// Cuts the last eight characters off the formatted text; a result shorter than eight
		// characters would throw.
		message_center_detail_time_tv.setText(time.substring(0, time.length() - 8));

		initWebView();
		message_center_detail_content_wv.loadUrl(searchResultMessageBean.getUrl());

	}

	private void initWebView() {
		WebSettings ws = message_center_detail_content_wv.getSettings();
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);
		message_center_detail_content_wv.getSettings().setSupportZoom(true);
		message_center_detail_content_wv.getSettings().setBuiltInZoomControls(true);
		message_center_detail_content_wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the shared progress dialog whenever a page finishes, including pages
				// reached through links.
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link into this same WebView and returns true, so the link
				// opens here and not in another app.
				view.loadUrl(url);
				return true;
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
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK to a caller that used startActivityForResult; the intent has
				// no extras.
				SearchResultMessageDetailActivity.this.setResult(RESULT_OK, intent);
				SearchResultMessageDetailActivity.this.finish();

			}
		});
		txt_title.setText("消息详情");
		btn_title_right.setVisibility(View.INVISIBLE);

	}
}
