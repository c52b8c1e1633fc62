/*
 * Feeds the evaluation page's photo grid from the same list object the activity edits, so calling
 * notifyDataSetChanged after the activity changes that list redraws the grid. The last position is
 * always the add tile: it has its own layout, and getItem returns null for it, which the activity
 * uses to tell a tap on it from a tap on a photo. Every other position shows a rounded image
 * loaded by AQuery, with a delete button that removes that entry. Cells become square once
 * setItemSize supplies the column width.
 */
package com.selnetor.logistics.callservice.maintance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.selnetor.logistics.R;
import com.selnetor.logistics.util.ViewHolderUtils;

import java.util.List;

public  class MaintanceGridviewAdapter extends BaseAdapter {
	Context context;
	List<String> photoList;
	
	public MaintanceGridviewAdapter(Context context,List<String> photoList){
		this.context=context;
		this.photoList=photoList;
		// Until setItemSize runs, cells fill their slot.
		mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public int getCount() {
		return photoList.size();
	}

	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ADD = 1;

	@Override
	public int getItemViewType(int position) {
		// The final entry is the add tile; with an empty list, no position is the tile.
		return position == getCount() - 1 ? TYPE_ADD : TYPE_NORMAL;
	}

	@Override
	public String getItem(int position) {
		return position== getCount() - 1 ? null : photoList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int mItemSize;
	private AbsListView.LayoutParams mItemLayoutParams;

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_ADD) {
			// A fresh view is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_add_image, parent, false);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_photo, parent, false);
			ImageView del = ViewHolderUtils.get(convertView, R.id.img_del);
			ImageOptions options = new ImageOptions();
			AQuery aQuery = new AQuery(convertView);
			// round = 10 rounds the image corners, and memory and file caching avoid reloading the
			// same path.
			options.round = 10;
			options.memCache = true;
			options.fileCache = true;
			aQuery.id(R.id.img).image(getItem(position), options);
			del.setOnClickListener(new OnDelClickListener(position));
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
		// Cells whose height differs from the column size get the shared square params.
		if (lp.height != mItemSize) {
			convertView.setLayoutParams(mItemLayoutParams);
		}
		return convertView;
	}
	public void setItemSize(int columnWidth) {
		// An unchanged size skips the refresh; a new size rebuilds the square params and redraws.
		if (mItemSize == columnWidth) {
			return;
		}
		mItemSize = columnWidth;
		mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
		notifyDataSetChanged();
	}
	class OnDelClickListener implements View.OnClickListener {

		private int mPosition;

		/**
		 * The position is fixed when the view is built; getView runs again after each
		 * notifyDataSetChanged, so positions match the list after removals.
		 */
		OnDelClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Removes the entry from the list shared with the activity, so the next upload no
			// longer sees it.
			photoList.remove(mPosition);
			notifyDataSetChanged();
		}
	}
}
