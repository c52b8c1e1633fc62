/*
 * Grid adapter for image lists, used for both the request's images and the evaluation's images.
 * Each cell inflates its own layout and loads the image through AQuery from the image server
 * address plus the stored path. Tapping the image opens ShowImageViewActivity.
 */
package com.selnetor.logistics.callservice.maintance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.selnetor.logistics.R;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.TextDialog;

import java.util.List;

public class MaintanceDetailGridViewAdapter extends BaseAdapter{
	TextDialog infoDialog;
	ImageOptions options;
	List<ImageBean> imageBeans;
	Context context;
	public MaintanceDetailGridViewAdapter(Context context,List<ImageBean> imageBeans){
		this.context=context;
		this.imageBeans=imageBeans;
	}
	@Override
	public int getCount() {
		return imageBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return imageBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, which is what the
		// lint suppression covers.
		View view=LayoutInflater.from(context).inflate(R.layout.maintance_gridview_item, parent, false);
		// The regex "\\\\" matches one backslash, so every backslash is removed; for example
		// "up\/a.jpg" becomes "up/a.jpg".
		final String url=Constants.getIMageSERVERADDRESS()+imageBeans.get(position).getImage_path().replaceAll("\\\\", "");
		options = new ImageOptions();
		// Corners are rounded with radius 10, and images are cached in memory and on disk.
		options.round=10;
		options.memCache=true;
		options.fileCache=true;
		AQuery aQuery = new AQuery(view);
		aQuery.id(R.id.maintance_detail_item_gv).image(url, options);
		aQuery.id(R.id.maintance_detail_item_gv).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,ShowImageViewActivity.class);
				// The raw stored path is passed, not the built url.
				intent.putExtra("image", imageBeans.get(position).getImage_path());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
