/*
 * ViewPager for use inside a vertical scroller. It stops the parent from intercepting on each
 * press, and releases that block once a drag turns mainly vertical.
 */
package com.renrorio.tkw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在ScrollView中的ViewPager：横向滑动时不让父控件拦截
 */
public class MyViewPager extends ViewPager {

	private float downX;
	private float downY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// From the press on, the parent cannot steal the gesture, so horizontal paging works.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖向滑动时交还给父控件
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				// Example: dx 5 and dy 20 from the press counts as vertical, so the parent may
				// take over and scroll.
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
