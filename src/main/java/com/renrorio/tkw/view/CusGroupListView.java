/*
 * ListView that measures itself tall enough for all its rows, so an enclosing scroll view does the
 * scrolling.
 */
package com.renrorio.tkw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开到全部高度的ListView（放在ScrollView或列表行中时不再自己滚动）
 */
public class CusGroupListView extends ListView {

	public CusGroupListView(Context context) {
		super(context);
	}

	public CusGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按全部条目计算
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, and AT_MOST lets every row
		// be measured.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
