/*
 * Handles every touch itself and negotiates with its scrolling parent: horizontal drags keep the
 * gesture, vertical drags return it, and a press with almost no movement is reported as a tap.
 */
package com.selnetor.logistics.homepage;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可滚动的父控件（PullToRefreshScrollView）里的 ViewPager：
 * 左右滑动时不让父控件拦截，点击（按下和抬起几乎在同一点）时回调 onSingleTouch
 */
public class ChildViewPager extends ViewPager {

	/** 按下时的坐标 */
	PointF downP = new PointF();
	/** 当前的坐标 */
	PointF curP = new PointF();

	OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Always intercepting means views inside the pages never get touches; taps on pages are seen
	 * only through onSingleTouch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// 返回 true，事件交给本控件的 onTouchEvent 处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		curP.x = arg0.getX();
		curP.y = arg0.getY();

		if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = arg0.getX();
			downP.y = arg0.getY();
			// 按下时先不让父控件拦截
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		if (arg0.getAction() == MotionEvent.ACTION_MOVE) {
			// Compared with the down point: 30 across and 5 down keeps the gesture here, while 5
			// across and 30 down lets the parent scroll.
			if (Math.abs(curP.x - downP.x) > Math.abs(curP.y - downP.y)) {
				// 横向滑动，自己处理
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				// 纵向滑动，交给父控件
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}

		// A tap needs under 10 pixels of movement on each axis; with no listener nothing is
		// reported.
		if (arg0.getAction() == MotionEvent.ACTION_UP) {
			// 按下和抬起在同一位置，当作点击
			if (Math.abs(downP.x - curP.x) < 10 && Math.abs(downP.y - curP.y) < 10
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
		}

		return super.onTouchEvent(arg0);
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
}
