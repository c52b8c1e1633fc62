/*
 * Serves a fixed list of prebuilt page views; the list is kept by reference, so getCount reads its
 * size live.
 */
package com.selnetor.logistics.homepage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 广告轮播图的适配器，每页是一个已经建好的 View
 */
public class ImagePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public ImagePageAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns the view itself as the page key, which is why isViewFromObject compares by identity
	 * and destroyItem must remove it before it can be added again.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
