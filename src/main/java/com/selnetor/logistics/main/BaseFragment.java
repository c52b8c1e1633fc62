/*
 * Turns the visibility hint into the isVisible flag plus a lazyLoad callback.
 */
package com.selnetor.logistics.main;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment 基类：setUserVisibleHint(true) 时标记可见并调用 lazyLoad()，
 * 子类在 lazyLoad 里判断 isVisible 和自己的 isPrepared 再加载数据
 */
public abstract class BaseFragment extends Fragment {

	/** Fragment 当前是否可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			// Called on every true hint, not just the first, so subclasses must guard against
			// reloading.
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	/** 可见时加载数据 */
	protected abstract void lazyLoad();
}
