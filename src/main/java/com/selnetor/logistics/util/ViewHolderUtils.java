/*
 * Caches child views per list row in a SparseArray stored as the row's tag, so findViewById runs
 * once per id per row. The tag must be unset or be this array, otherwise the cast fails.
 */
package com.selnetor.logistics.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的 ViewHolder：把 findViewById 的结果缓存在 convertView 的 tag 里
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
