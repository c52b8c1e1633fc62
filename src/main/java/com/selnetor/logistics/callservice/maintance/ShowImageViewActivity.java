/*
 * Shows one image full-screen in a touch-zoomable view, loading it from the image server using the
 * relative path passed in the "image" extra.
 */
package com.selnetor.logistics.callservice.maintance;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.TouchImageView;
import com.lidroid.xutils.BitmapUtils;

/**
 * 图片界面
 * 
 */
public class ShowImageViewActivity extends BaseActivity {
	TouchImageView touch_imageview;
	String image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_touchimageview);
		image=getIntent().getStringExtra("image");
		touch_imageview=(TouchImageView) findViewById(R.id.touch_imageview);
		// With a null or empty extra, nothing is loaded and the view stays blank.
		if (!Utils.StringIsNull(image)) {
			// Constants.fileName is passed as the bitmap cache directory.
			BitmapUtils bitmapUtils= new BitmapUtils(this,Constants.fileName);
			// All backslashes are removed, so a JSON-escaped path such as a\/b.jpg becomes a/b.jpg
			// before the server address is prefixed.
			String url = image.replaceAll("\\\\", "");
			bitmapUtils.display(touch_imageview, Constants.getIMageSERVERADDRESS()+url);
		}
		
	}
	
	
	/**
	 * Sets up the back button and title text through the base class's default title bar.
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImageViewActivity.this.finish();
			}
		});
		txt_title.setText("Image");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

	
}
