/*
 * Shows the details of one play item and lets the user sign up for it, go on to payment, or phone
 * its contact. onCreate reads a PlayBean from the launching intent, builds the title bar and
 * views, then posts the bean's play_id to the detail endpoint. A successful reply replaces
 * playBean, and setValueToView fills in the name, contact row, description and image carousel.
 * showPicture turns the image URLs in CONTENT into pager pages and indicator dots, and
 * GuidePageChangeListener keeps the dots in step with the current page. The pay button posts a
 * join request and opens ChoosePayActivity straight away, without waiting for the reply.
 */
package com.selnetor.logistics.play;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.homepage.ChildViewPager;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.homepage.ImagePageAdapter;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.BitmapUtils;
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

public class PlayDetailPayActivity extends BaseActivity {

	/**
	 * Starts as the bean passed in by the launcher and is replaced by the parsed detail response,
	 * so the pay and call buttons use whichever bean is current when clicked.
	 */
	PlayBean playBean;
	RadioGroup homepage_rg;

	/**
	 * Image records for the carousel. After setValueToView, index i here matches CONTENT[i],
	 * pageViews.get(i) and imageViews[i].
	 */
	List<ImageBean> imageBeans;
	/**
	 * Full image URLs built in setValueToView. This stays null until a detail response carries at
	 * least one image.
	 */
	private String[] CONTENT = null;
	ChildViewPager imagepager;
	ImageView imageView;
	/**
	 * One indicator dot per carousel page, held so the page listener can restyle them.
	 */
	ImageView[] imageViews;
	ArrayList<String> pictureArrayList;
	ArrayList<View> pageViews;
	/**
	 * Container that the indicator dots are added to.
	 */
	private ViewGroup group;
	RelativeLayout play_detail_image_rl;
	RelativeLayout play_detail_pay_phone_rl;

	TextView play_detail_pay_name_tv, play_detail_pay_intro_tv,
			play_detail_pay_phone_tv;
	Button play_detail_pay_bt, play_detail_call_bt;
	boolean isScrolled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and
		// throws otherwise.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_play_pay_detail);
		// Until the detail request returns, only play_id, and the phone if the call button is
		// pressed, are read from this bean.
		playBean = (PlayBean) getIntent().getSerializableExtra("playBean");
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		imageBeans = new ArrayList<ImageBean>();
		play_detail_image_rl = (RelativeLayout) findViewById(R.id.play_detail_image_rl);
		play_detail_pay_phone_rl = (RelativeLayout) findViewById(R.id.play_detail_pay_phone_rl);
		imagepager = (ChildViewPager) this.findViewById(R.id.homepage_pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		play_detail_pay_name_tv = (TextView) findViewById(R.id.play_detail_pay_name_tv);
		play_detail_pay_intro_tv = (TextView) findViewById(R.id.play_detail_pay_intro_tv);
		play_detail_pay_bt = (Button) findViewById(R.id.play_detail_pay_bt);
		play_detail_pay_phone_tv = (TextView) findViewById(R.id.play_detail_pay_phone_tv);
		play_detail_call_bt = (Button) findViewById(R.id.play_detail_call_bt);
		// joinPlay only starts its request, and the payment screen opens at once, so the join
		// result toast can appear after the user has moved on.
		play_detail_pay_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinPlay();
				Intent intent = new Intent(PlayDetailPayActivity.this,
						ChoosePayActivity.class);
				intent.putExtra("playBean", playBean);
				startActivity(intent);
			}
		});

		play_detail_call_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + playBean.getPhone()));
				startActivity(intent);
			}
		});

		// Called last so that every view field is bound before the response callback writes to
		// them.
		getPlayDetail();

	}

	/**
	 * Posts source "2", the stored token and play_id to PLAY_JOIN. Code 0 shows a success toast,
	 * and any other code shows the message Utils.getcontentByCode maps it to. An empty body shows
	 * request_null, and a body that is not valid JSON is only logged.
	 */
	protected void joinPlay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences
				.gettoken(getApplicationContext()));
		params.addBodyParameter("play_id", playBean.getPlay_id());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.PLAY_JOIN, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(PlayDetailPayActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("PLAY_JOIN:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(PlayDetailPayActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									CIToast.makeText(PlayDetailPayActivity.this, "报名成功", Toast.LENGTH_SHORT);
								} else {
									CIToast.makeText(
											PlayDetailPayActivity.this,
											Utils.getcontentByCode(
													PlayDetailPayActivity.this,
													jsonObject
															.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sends the same parameters as joinPlay, but to PLAY_DETAIL. On code 0 the data string is
	 * parsed with Gson into a new PlayBean and pushed into the views.
	 */
	private void getPlayDetail() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences
				.gettoken(getApplicationContext()));
		params.addBodyParameter("play_id", playBean.getPlay_id());
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, Constants.PLAY_DETAIL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(PlayDetailPayActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("PLAY_DETAIL:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(PlayDetailPayActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									String data = jsonObject.getString("data");
									// Data of three characters or fewer, such as "{}" or "[]", is
									// skipped, which leaves the views as initView set them up.
									if (!Utils.StringIsNull(data) && data.length() > 3) {
										playBean = new Gson().fromJson(data, PlayBean.class);
										setValueToView();
									}
								} else {
									CIToast.makeText(
											PlayDetailPayActivity.this,
											Utils.getcontentByCode(
													PlayDetailPayActivity.this,
													jsonObject
															.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds one pager page per URL in CONTENT, then one indicator dot per page, and wires the
	 * adapter, the page listener and tap handling. It is called only from setValueToView, after
	 * CONTENT has been filled.
	 */
	protected void showPicture() {

		pageViews = new ArrayList<View>();
		for (int i = 0; i < CONTENT.length; i++) {
			LinearLayout ll = new LinearLayout(this);
			ViewPager.LayoutParams vp = new ViewPager.LayoutParams();

			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			// Each image loads asynchronously and is cached under Constants.fileName. A failed
			// load shows the gray3 colour instead.
			BitmapUtils bitmapUtils = new BitmapUtils(this, Constants.fileName);
			bitmapUtils.configDefaultLoadFailedImage(R.color.gray3);
			bitmapUtils.display(iv, CONTENT[i]);
			iv.setPadding(0, 10, 0, 10);

			ll.addView(iv, vp);

			pageViews.add(ll);
		}
		imageViews = new ImageView[pageViews.size()];

		// A second pass creates one dot per page with a 10px left margin. Dot 0 starts focused to
		// match the pager's first page.
		for (int i = 0; i < pageViews.size(); i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(10, 0, 0, 0);
			imageView = new ImageView(PlayDetailPayActivity.this);
			imageView.setLayoutParams(new ViewPager.LayoutParams());
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			group.addView(imageViews[i], margin);
		}
		imagepager.setAdapter(new ImagePageAdapter(pageViews));
		imagepager.setOnPageChangeListener(new GuidePageChangeListener());
		imagepager
				.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

					@Override
					public void onSingleTouch() {
						System.out.println("clickck"
								+ imagepager.getCurrentItem());
						// imageBeans shares indices with the pages, so the bean at the current
						// item belongs to the tapped image. It opens in the web view detail screen
						// only when that bean has a URL.
						for (int i = 0; i < imageBeans.size(); i++) {
							if (i == imagepager.getCurrentItem()) {
								if (!Utils.StringIsNull(imageBeans.get(i)
										.getUrl())) {
									Intent intent = new Intent(
											PlayDetailPayActivity.this,
											HomePageWebViewDetailActivity.class);
									intent.putExtra("url", imageBeans.get(i)
											.getUrl());
									intent.putExtra("ad_name",
											imageBeans.get(i).getAd_name());
									intent.putExtra("ad_id", imageBeans.get(i)
											.getAd_id());
									intent.putExtra("position_id",
											imageBeans.get(i).getPosition_id());
									startActivity(intent);
								}
							}
						}
					}
				});
	}

	/**
	 * Copies the current playBean into the views. When the bean has images it builds CONTENT and
	 * the carousel; otherwise it hides the image area.
	 */
	protected void setValueToView() {
		play_detail_pay_name_tv.setText(playBean.getPlay_name());
		// With no phone the whole contact row is hidden. Otherwise the row shows the contact name,
		// a colon and two spaces, then the number.
		if (Utils.StringIsNull(playBean.getPhone())) {
			play_detail_pay_phone_rl.setVisibility(View.GONE);
		} else {
			play_detail_pay_phone_rl.setVisibility(View.VISIBLE);
			play_detail_pay_phone_tv.setText(playBean.getContacts() + ":  "
					+ playBean.getPhone());
		}
		// turn escaped "\n" into line breaks and drop escaped "\t"
		String content = playBean.getDescription().replace("\\", "q")
				.replace("qn", "\n").replace("qt", "");
		play_detail_pay_intro_tv.setText(content);
		if (imageBeans != null) {
			// The old list is emptied before the field is pointed at the images of the new bean.
			imageBeans.clear();
			imageBeans = playBean.getImages();
			if (imageBeans.size() != 0) {
				CONTENT = new String[imageBeans.size()];
				for (int i = 0; i < imageBeans.size(); i++) {
					// replaceAll takes a regex, and "\\\\" matches one backslash, so every
					// backslash is removed. For example, "img\/a.jpg" becomes "img/a.jpg" before
					// the server address is put in front.
					CONTENT[i] = Constants.getIMageSERVERADDRESS()
							+ imageBeans.get(i).getImage_path()
									.replaceAll("\\\\", "");
				}
				showPicture();
			} else {
				// With no images, the whole carousel area is hidden and showPicture is not called.
				play_detail_image_rl.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Keeps the indicator dots in step with the pager and records drag versus settle state in
	 * isScrolled.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// isScrolled is true only while a fling settles.
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// After the loop the dot at arg0 is focused and every other dot is unfocused. For
			// example, selecting page 2 of 3 focuses dot 2 and unfocuses dots 0 and 1.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

		}
	}

	/**
	 * Calls initDefaultTitle first so the inherited title widgets are set up before they are
	 * configured. The back button is shown and finishes the activity, and the right-hand controls
	 * are hidden.
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayDetailPayActivity.this.finish();
			}
		});
		txt_title.setText("报名咨询");

		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);

	}

}
