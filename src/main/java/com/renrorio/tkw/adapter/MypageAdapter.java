/*
 * Pages a ViewPager through a fixed list of pre-built views, where each page's key object is the
 * view itself. The view is added to the container when its page is instantiated and removed when
 * it is destroyed.
 */
package com.renrorio.tkw.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的适配器：每页一个View
 */
public class MypageAdapter extends PagerAdapter {

	private ArrayList<View> viewlist;

	public MypageAdapter(ArrayList<View> viewlist) {
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// An identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem has to remove it before the same page
		// can be instantiated again.
		container.addView(viewlist.get(position));
		return viewlist.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
