/*
 * ListView with a pull-down header that triggers a refresh, and a footer that triggers load-more
 * on a click or an upward drag at the end of the list. onTouchEvent grows the header with the
 * finger and adds up the upward pull, then decides what to do on release. startRefresh and
 * startLoadMore set busy flags and call the listener. The caller must call stopRefresh and
 * stopLoadMore when done, because the flags block new requests until then.
 */
package com.renrorio.tkw.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击）加载更多的ListView。
 * 头部占第0行，所以数据行的position要减1。
 */
public class XListView extends ListView {

	private IXListViewListener mListViewListener;
	/** 头部：高度随下拉变化 */
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/** 底部 */
	private TextView mFooterView;

	private boolean mEnablePullLoad;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * -1 means no previous y; onTouchEvent seeds it from the first event it sees, so a missed down
	 * event does not cause a large jump.
	 */
	private float mLastY = -1;
	/** 在底部上拉的距离 */
	private float mPullUp = 0;
	/** 下拉超过这个高度松开就刷新 */
	private int mHeaderThreshold;
	/** 上拉超过这个距离松开就加载更多 */
	private int mFooterThreshold;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp and 50 dp converted to pixels, e.g. 120 and 100 px at density 2.
		mHeaderThreshold = (int) (60 * density);
		mFooterThreshold = (int) (50 * density);

		// 头部：提示文字和最后更新时间
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHintTextView = new TextView(context);
		mHeaderHintTextView.setText("下拉刷新");
		LinearLayout timeLayout = new LinearLayout(context);
		TextView timeLabel = new TextView(context);
		timeLabel.setText("最后更新时间：");
		timeLabel.setTextSize(12);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextSize(12);
		timeLayout.addView(timeLabel);
		timeLayout.addView(mHeaderTimeView);
		mHeaderContent.addView(mHeaderHintTextView);
		mHeaderContent.addView(timeLayout);
		mHeaderContent.setPadding(0, 0, 0, (int) (8 * density));
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as non-selectable; the header starts collapsed because mHeaderContent's height in
		// its LinearLayout params is 0.
		addHeaderView(header, null, false);

		// 底部：加载更多
		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setText("加载更多");
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		// Hidden until setPullLoadEnable(true); startLoadMore also checks mEnablePullLoad, so
		// clicks and pulls are ignored while it is disabled.
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	/**
	 * 是否可以加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("加载更多");
		}
	}

	/**
	 * 设置最后更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights, which an upward drag on the header produces, clamp to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent
				.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		// Only idle drags switch between the pull and release hints; during a refresh the
		// refreshing text stays.
		if (!mPullRefreshing) {
			mHeaderHintTextView.setText(height > mHeaderThreshold ? "松开刷新" : "下拉刷新");
		}
	}

	private void startRefresh() {
		// Set before resizing so setHeaderHeight leaves the hint alone; the hint then becomes the
		// refreshing text.
		mPullRefreshing = true;
		setHeaderHeight(mHeaderThreshold);
		mHeaderHintTextView.setText("正在刷新");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Each press restarts the upward-pull total.
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				// Example: a 90 px drag adds 50 px to the header, since movement is divided by
				// 1.8; setSelection(0) keeps the header row at the top.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mPullUp -= deltaY;
			}
			break;
		default:
			// 松开
			mLastY = -1;
			// Any action other than down and move ends the gesture. A header taller than the
			// threshold starts a refresh, and a shorter one snaps back to 0.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderThreshold) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// getCount includes the header and footer rows, so pull only counts while the last row
			// is visible. For example, a 120 px pull against a 100 px threshold loads more.
			if (mPullUp > mFooterThreshold) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Calling super keeps normal scrolling and item clicks working alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
