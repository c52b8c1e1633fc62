/*
 * Shows one welfare record passed in the launching Intent under the key "myWelfareBean". onCreate
 * reads the record, sets up the title bar, then initView fills the views from it. initView wires a
 * copy button that puts the redemption code on the clipboard and a call icon that opens the dialer
 * with the shown phone text, then draws the record's get URL as a 500×500 QR bitmap through
 * createQRImage. The type field picks what is shown: type "1" shows payment status and express
 * number, and any other type shows an expiry time, the code and a background that depends on
 * whether that time has passed.
 */
package com.selnetor.logistics.affordable;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class MyWelfareDetailActivity extends BaseActivity {
	/**
	 * Set once in onCreate from the Intent extra; every view-filling step in initView and the copy
	 * button read it.
	 */
	MyWelfareBean myWelfareBean;

	TextView	  my_welfare_detail_time_tv;
	TextView	  my_welfare_detail_name_tv;
	TextView	  my_welfare_detail_code_tv;
	TextView	  my_welfare_detail_addr_tv;
	TextView	  my_welfare_detail_tel_tv;
	TextView	  my_welfare_detail_information_tv;//有效期文字
	LinearLayout  my_welfare_detail_ll;
	ImageView	  my_welfare_detail_iv;
	ImageView	  my_welfare_detail_call_iv;
	TextView	  my_welfare_detail_detail_tv;
	LinearLayout  my_welfare_detail_image_ll;
	TextView	  my_welfare_detail_copy_tv;// 复制
	
	/**
	 * Size in pixels of the QR bitmap; the BitMatrix is requested at this same size, so the pixel
	 * loops in createQRImage cover it exactly.
	 */
	private int    QR_WIDTH   = 500;
	private int    QR_HEIGHT  = 500;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.activity_my_welfare_detail);
		if (getIntent() != null) {
			myWelfareBean = (MyWelfareBean) getIntent().getSerializableExtra("myWelfareBean");
		}
		// The bean is read before the title and views are set up, because initView fills the views
		// from it straight away.
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		my_welfare_detail_time_tv = (TextView) findViewById(R.id.my_welfare_detail_time_tv);
		my_welfare_detail_name_tv = (TextView) findViewById(R.id.my_welfare_detail_name_tv);
		my_welfare_detail_copy_tv = (TextView) findViewById(R.id.my_welfare_detail_copy_tv);
		my_welfare_detail_code_tv = (TextView) findViewById(R.id.my_welfare_detail_code_tv);
		my_welfare_detail_information_tv = (TextView) findViewById(R.id.my_welfare_detail_information_tv);
		my_welfare_detail_addr_tv = (TextView) findViewById(R.id.my_welfare_detail_addr_tv);
		my_welfare_detail_tel_tv = (TextView) findViewById(R.id.my_welfare_detail_tel_tv);
		my_welfare_detail_ll = (LinearLayout) findViewById(R.id.my_welfare_detail_ll);
		my_welfare_detail_iv = (ImageView) findViewById(R.id.my_welfare_detail_iv);
		my_welfare_detail_call_iv = (ImageView) findViewById(R.id.my_welfare_detail_call_iv);
		my_welfare_detail_detail_tv = (TextView) findViewById(R.id.my_welfare_detail_detail_tv);
		my_welfare_detail_image_ll = (LinearLayout) findViewById(R.id.my_welfare_detail_image_ll);
		my_welfare_detail_copy_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(myWelfareBean.getCode()); 
				Toast.makeText(MyWelfareDetailActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			}
		});
		my_welfare_detail_call_iv.setOnClickListener(new OnClickListener() {// 拨号

			@Override
			public void onClick(View view) {
				// Opens the dialer only when Utils.StringIsNull returns false for the shown phone
				// text; ACTION_DIAL only fills in the number and does not place the call.
				if (!Utils.StringIsNull(my_welfare_detail_tel_tv.getText().toString())) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
							my_welfare_detail_tel_tv.getText().toString()));
					startActivity(intent);
				}
			}
		});
		my_welfare_detail_addr_tv.setText(myWelfareBean.getMerchant_address());
		my_welfare_detail_tel_tv.setText(myWelfareBean.getMerchant_phone());
		my_welfare_detail_detail_tv.setText(myWelfareBean.getPrize());
		// The QR image encodes get_url, not the redemption code shown in the text views.
		createQRImage(myWelfareBean.getGet_url());
		if (!Utils.StringIsNull(myWelfareBean.getName())) {
			my_welfare_detail_name_tv.setText(myWelfareBean.getName());
		}
		if (myWelfareBean.getType().equals("1")) {// 非线上福利
			my_welfare_detail_copy_tv.setVisibility(View.GONE);
			my_welfare_detail_information_tv.setVisibility(View.GONE);
			if (myWelfareBean.getPay_status().equals("0")) {
				my_welfare_detail_time_tv.setText("未支付");
			} else {
				my_welfare_detail_time_tv.setText("已支付");
			}
			my_welfare_detail_code_tv.setText("快递单号："+myWelfareBean.getExpress_no());
			
			my_welfare_detail_ll.setBackgroundResource(R.drawable.icon_welfare_noline);
		} else {// 线上福利
			my_welfare_detail_copy_tv.setVisibility(View.VISIBLE);
			my_welfare_detail_information_tv.setVisibility(View.VISIBLE);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			// valid_date holds seconds, and multiplying by 1000 gives the milliseconds Date
			// expects, e.g. "60" becomes 60000 ms.
			String validUntil = simpleDateFormat.format(new Date(Long.parseLong(myWelfareBean.getValid_date()) * 1000l));
			my_welfare_detail_time_tv.setText("有效期至 ： " + validUntil);
			my_welfare_detail_code_tv.setText("兑换码："+myWelfareBean.getCode());
			
			// Zero or positive once the current second reaches valid_date, so a record expiring
			// this very second already counts as expired; e.g. now 1000 s and valid_date 900 gives
			// 100 and the timed-out background.
			Long timeLong =(System.currentTimeMillis()/1000) - Long.parseLong(myWelfareBean.getValid_date());
			if(timeLong >= 0){// 判断是否已经过期
				my_welfare_detail_ll.setBackgroundResource(R.drawable.icon_welfare_noline_time_out);
			}else{
				my_welfare_detail_ll.setBackgroundResource(R.drawable.icon_welfare_noline);
			}
		}
	}

	/**
	 * 生成二维码
	 */
	public void createQRImage(String content) {
		try {
			// 判断URL合法性
			if (content == null || "".equals(content) || content.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// UTF-8 lets non-ASCII text in the content be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横向宽度和纵向宽度
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index: pixel (x=3, y=2) lands at 2*500+3 = 1003; set modules
						// become opaque black and the rest opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			my_welfare_detail_iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		// The back button just finishes this screen.
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		txt_title.setText("我的福利");
		// INVISIBLE hides the right button but keeps its space in the title layout.
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
