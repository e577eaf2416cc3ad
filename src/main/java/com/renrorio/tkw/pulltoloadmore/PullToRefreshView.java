/*
 * Vertical layout that wraps the one list declared inside it in XML and appends a load-more footer
 * below it. The listener fires on a footer click, or when the user drags up past a threshold while
 * the list cannot scroll further down. onInterceptTouchEvent records the press and takes over the
 * gesture, and onTouchEvent checks the release. mRefreshing blocks new requests until
 * onFooterRefreshComplete is called.
 */
package com.renrorio.tkw.pulltoloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表（ListView/GridView）的竖直布局，底部加一个"加载更多"：
 * 点击它，或在列表底部向上拉，就通知监听者加载更多
 */
public class PullToRefreshView extends LinearLayout {

	private OnFooterRefreshListener mOnFooterRefreshListener;
	/** 底部的加载更多 */
	private TextView mFooterView;
	/** 被包住的列表 */
	private View mAdapterView;
	/**
	 * True from a request until onFooterRefreshComplete; while it is true, clicks and drags do not
	 * call the listener again.
	 */
	private boolean mRefreshing = false;
	private float mDownY;
	/** 上拉超过这个距离松开就加载更多 */
	private int mFooterThreshold;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// 50 dp converted to pixels, e.g. 100 px at density 2.
		mFooterThreshold = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 列表占满剩余的高度，下面放加载更多
		mAdapterView = getChildAt(0);
		if (mAdapterView != null) {
			mAdapterView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterView = new TextView(getContext());
		mFooterView.setText("加载更多");
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footerRefresh();
			}
		});
		// The footer is added after inflation, so it always follows the list child. With the list
		// at height 0 and weight 1, the list takes all the height the footer leaves.
		addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The only place mDownY is set; onTouchEvent reuses it, so each gesture is measured
			// from its press.
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表已到底还在向上拉：交给自己处理
			if (mAdapterView != null && mDownY - ev.getY() > mFooterThreshold
					&& !mAdapterView.canScrollVertically(1)) {
				// Intercepting sends the rest of the gesture, including the release, to
				// onTouchEvent instead of the list.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Example: pressed at y 400 and released at y 280 with a 100 px threshold gives 120 >
			// 100, so a load is requested.
			if (mDownY - ev.getY() > mFooterThreshold) {
				footerRefresh();
			}
			break;
		}
		return true;
	}

	private void footerRefresh() {
		if (!mRefreshing && mOnFooterRefreshListener != null) {
			mRefreshing = true;
			mFooterView.setText("正在加载");
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 加载更多完成
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setText("加载更多");
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 加载更多的监听
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
