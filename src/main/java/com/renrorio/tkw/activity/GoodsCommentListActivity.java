/*
 * Shows the comments for one goods item or one merchant, loaded from the server ten rows per page.
 * onCreate reads the target from the launching Intent, wires the views, then either requests page
 * 0 or shows the no-network panel. Network calls run on the ThreadPoolManager pool and report back
 * through the Handler with codes: 1000 for the first page, 110 for a further page, 300 when a
 * further page came back empty, and 0 to close the progress dialog. The comments list and the
 * count of loaded pages are shared between the worker tasks and the Handler, and a footer pull
 * uses count to decide whether another page may exist.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.CommentListAdapter;
import com.renrorio.tkw.beans.Comment;
import com.renrorio.tkw.pulltoloadmore.PullToRefreshView;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class GoodsCommentListActivity extends StsActivity implements
		PullToRefreshView.OnFooterRefreshListener {

	ThreadPoolManager manager;
	private TextView title;
	private LinearLayout backImage;
	private ListView listView;
	/**
	 * Defaults to "2"; getData switches it to "1" for a merchant, setEvent picks the title from
	 * it, and it is sent as the request's type.
	 */
	String type = "2";
	/** 商品或商户ID */
	String type_id;
	RelativeLayout show_noNetwork, show_noData;
	TextView update_data;
	private List<Comment> comments;
	private CommentListAdapter goodsCommentAdapter;

	PullToRefreshView mPullToRefreshView;
	/**
	 * Number of pages loaded so far, also sent as now_page for the next request: after page 0 it
	 * is 1, so the next footer pull asks for page 1.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.goods_comment_list);
		// getData must run before init, because setEvent inside init chooses the title from type.
		getData();
		init();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			fillData();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			// Offline, no dialog was started, so code 0 only schedules a stop.
			handler.sendEmptyMessage(0);

		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Intent in = getIntent();
		// Only the presence of the extra is checked, not its value.
		if (in.hasExtra("type")) {
			// 商户的类型为1
			type = "1";
		}
		if (in.hasExtra("goods_id")) {
			type_id = in.getStringExtra("goods_id");
		}
		// Checked after goods_id, so when both extras are present the merchant id wins.
		if (in.hasExtra("merchant_id")) {
			type_id = in.getStringExtra("merchant_id");
		}

	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (LinearLayout) findViewById(R.id.back_img_id);
		listView = (ListView) findViewById(R.id.goods_comment_listView);

		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		update_data = (TextView) findViewById(R.id.update_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.comment_pullrefviewid);
		setEvent();
	}

	private void setEvent() {
		if (type.equals("1")) {
			title.setText(getResources().getString(R.string.merchants_comment));
		} else if (type.equals("2")) {
			title.setText(getResources().getString(R.string.goods_comment));
		} else {
			title.setText("评价列表");
		}
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 以下全部是设置返回
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
	}

	/** 返回键事件 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/** 数据更新 */
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				fillData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is closed after a 500 ms delay, and stopProgressDialog then runs on
				// the Timer's own thread rather than the main thread.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			case 1000:
				comments = (List<Comment>) msg.obj;
				if (comments != null && comments.size() != 0) {
					// Resetting and then incrementing always leaves count at 1, recording that
					// page 0 is loaded.
					count = 0;
					count++;
					show_noData.setVisibility(View.GONE);
					goodsCommentAdapter = new CommentListAdapter(
							GoodsCommentListActivity.this, comments);
					listView.setAdapter(goodsCommentAdapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			case 110:
				if (comments != null && !"".equals(comments)) {
					if (msg.obj != null) {	// 新的一页在主线程加入列表
						comments.addAll((List<Comment>) msg.obj);
					}
					// Each page handled here raises count by one, so the next footer pull asks for
					// the following page.
					count++;
					show_noData.setVisibility(View.GONE);
					// The adapter is rebuilt over the whole grown list instead of being notified
					// of the change.
					goodsCommentAdapter = new CommentListAdapter(
							GoodsCommentListActivity.this, comments);
					listView.setAdapter(goodsCommentAdapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}

				// The footer is closed after 500 ms whether or not any rows were added.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 500);
				break;
			case 300:
				showToast(getString(R.string.goods_not_more_data));
				break;
			}
		};
	};

	private void fillData() {
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("type", type);
				pram.put("type_id", type_id);
				// The first request always asks for page 0 with 10 rows, the same 10 used by the
				// size check in onFooterRefresh.
				pram.put("now_page", "0");
				pram.put("page_num", "10");
				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.comment_list_url)), pram);
				Log.i("wowo", "comment" + res);
				// On a null or empty response, or a JSON error, comments keeps its earlier value,
				// so the 1000 message carries the previous list, or null on the first load.
				if (res != null) {
					try {
						if (!"".equals(res))
							comments = Utils.analyCommentList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.obj = comments;
				msg.what = 1000;
				handler.sendMessage(msg);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Another page is fetched only if the list holds at least count * 10 rows, meaning every
		// page so far came back full. Example: count 1 with 10 comments gives 10 > 9, so page 1 is
		// requested; with 7 comments, 7 > 9 fails and the no-more toast shows.
		if (comments != null && comments.size() > count * 10 - 1) {
			if (isNetworkConnected(this)) {
				getMoreNetData();
			} else {
				showToast(getString(R.string.net_work_not_use));
				mPullToRefreshView.onFooterRefreshComplete();
			}
		} else {
			showToast(getString(R.string.loadmore_nomore));
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 500);
		}
	}

	private void getMoreNetData() {
		// onDestroy sets manager to null, so this check drops the request once the activity is
		// destroyed.
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					try {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("type", type);
						pram.put("type_id", type_id);
						pram.put("page_num", "10");
						pram.put("now_page", count + "");
						String res = httpUtil.doPost(
								getString(R.string.ip).concat(
										getString(R.string.comment_list_url)),
								pram);
						List<Comment> temp = new ArrayList<Comment>();
						temp = Utils.analyCommentList(res);
						// An empty page sends 300 for the toast and still goes on to send 110,
						// which closes the footer without adding rows.
						if (temp == null || temp.size() == 0) {
							handler.sendEmptyMessage(300);
						}
						Message.obtain(handler, 110, temp).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// With no obj, case 110 adds no rows but still closes the footer.
						handler.sendEmptyMessage(110);	// 收起“正在加载”
					}
				}
			});
		}
	}
}
