/*
 * Grid adapter that shows a list of images as rounded thumbnails and opens a full-screen viewer
 * for the tapped one. getView inflates a fresh cell on every call, builds the image URL from the
 * server address and the bean's path, and loads it through AQuery with memory and file caching.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.maintance.ShowImageViewActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.TextDialog;

import java.util.List;

public class SuggestDetailGridViewAdapter extends BaseAdapter {
	Context context;
	List<ImageBean> imageBeans;
	ImageOptions options;
	TextDialog infoDialog;

	public SuggestDetailGridViewAdapter(Context context,
			List<ImageBean> imageBeans) {
		this.context = context;
		this.imageBeans = imageBeans;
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
		View view = LayoutInflater.from(context).inflate(
				R.layout.maintance_gridview_item, parent, false);
		// Backslashes are removed from the stored path before it is appended to the image server
		// address, so a path such as img\/a.jpg becomes img/a.jpg.
		String url = Constants.getIMageSERVERADDRESS()
				+ imageBeans.get(position).getImage_path()
						.replaceAll("\\\\", "");
		options = new ImageOptions();
		// Corner radius of 10 for the thumbnail; both caches let repeated calls for the same URL
		// avoid a new download.
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		AQuery aQuery = new AQuery(view);
		aQuery.id(R.id.maintance_detail_item_gv).image(url, options);

		aQuery.id(R.id.maintance_detail_item_gv)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ShowImageViewActivity.class);
						// The viewer receives the path as stored, without the backslash removal or
						// the server prefix used for the thumbnail.
						intent.putExtra("image", imageBeans.get(position)
								.getImage_path());
						context.startActivity(intent);
					}
				});

		return view;
	}

}
