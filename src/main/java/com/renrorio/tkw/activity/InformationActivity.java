/*
 * Shows a paged list of information entries, filtered by one of three class tabs, and opens the
 * detail screen for a tapped entry. Request parameters collect in currentMap. fullDate copies
 * them, posts to the server on the ThreadPoolManager pool and passes the parsed list to mhandler
 * with a tag that says how to apply it: 1 replaces the list after a first load or a tab switch, 2
 * replaces it after pull-to-refresh, and 3 appends a further page. offset counts pages for
 * load-more and is reset whenever a fresh list is requested. onLoad closes the XListView header
 * and footer and records the refresh time in preferences.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.InformationListAdapter;
import com.renrorio.tkw.beans.InformationBean;
import com.renrorio.tkw.db.InformationSqliteHelper;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.StringUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.CusGroupListView;
import com.renrorio.tkw.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class InformationActivity extends StsActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	/** 标题 */
	TextView page_title, study_guanli, study_qita, study_zanlue, update_data;

	LinearLayout llay_version_id;
	private XListView listView;
	/**
	 * The field is static, so the adapter outlives any one activity instance. The item listener
	 * reads entries from it, and tag 3 appends to it.
	 */
	private static InformationListAdapter adapter;
	/** 动态列表数据 */
	List<InformationBean> tempinformationBeans;
	/** 线程池 */
	ThreadPoolManager manager;
	InformationSqliteHelper sqliteHelper;
	/**
	 * Index of the last requested page. onLoadMore increments it before sending, so after page 0
	 * the first load-more asks for page 1.
	 */
	private int offset = 0;
	/**
	 * Rows per page, sent as page_num in every request.
	 */
	private int count = 10;
	RelativeLayout show_noData, show_noNetwork;
	/**
	 * Request parameters kept between calls. onRefresh and onLoadMore overwrite only the paging
	 * keys, so the class chosen by the last tab stays in place.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();
	CusGroupListView induslist_lvid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		manager = ThreadPoolManager.getInstance();
		init();
		// This default class matches the tab that init marks as selected.
		currentMap.put("class", "战略");
		if (isNetworkConnected(getApplicationContext())) {
			// 正在加载
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			fullDate(1, currentMap);
		} else {
			// Offline, only the no-network panel shows, and the list stays empty until an update
			// tap or a refresh.
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}

	/** 初始化 */
	private void init() {
		page_title = (TextView) findViewById(R.id.page_title1);
		listView = (XListView) findViewById(R.id.dynamic_listView);
		sqliteHelper = new InformationSqliteHelper(this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		study_zanlue = (TextView) findViewById(R.id.study_zanlue);
		study_guanli = (TextView) findViewById(R.id.study_guanli);
		study_qita = (TextView) findViewById(R.id.study_qita);
		study_zanlue.setSelected(true);
		study_guanli.setSelected(false);
		study_qita.setSelected(false);
		study_zanlue.setOnClickListener(this);
		study_guanli.setOnClickListener(this);
		study_qita.setOnClickListener(this);
		setEvent();
	}

	/** 设置事件 */
	private void setEvent() {
		induslist_lvid = (CusGroupListView) findViewById(R.id.induslist_lvid);
		page_title.setText(getString(R.string.information_title));
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		update_data.setOnClickListener(updateClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
	}

	/** 更新数据的点击事件监听 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				// Paging is reset but currentMap is reused, so the current class and any u_id stay
				// in the request.
				offset = 0;
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				fullDate(1, currentMap);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * 停止等待Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;

			}
		}
	};

	/** 给导航条中的list添加事件 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is skipped, and every other position maps to adapter item position - 1.
			if (position - 1 > -1) {
				InformationBean informationBean = (InformationBean) adapter
						.getItem(position - 1);
				Intent in = new Intent(getApplicationContext(),
						InformationInfoActivity.class);
				in.putExtra("information_id", informationBean.getId());
				startActivity(in);
			}
		}
	};

	
	/**
	 * 这个是获取信息
	 * @param className
	 */
	private void getInfoData(String className) {
		offset = 0;
		// A new map drops every earlier key, including a u_id set by onRefresh. A null or empty
		// class name leaves the class filter out.
		currentMap = new HashMap<String, String>();
		if (className != null && !"".equals(className)) {
			currentMap.put("class", className);
		}
		if (isNetworkConnected(getApplicationContext())) {
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			fullDate(1, currentMap);
		} else {
			showToast(getString(R.string.net_work_not_use));
			// The tab handler has already started the dialog, so the offline path must stop it
			// here.
			stopProgressDialog();
		}
	}

	/** 销毁销毁 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	/**
	 * 填充数据
	 * 
	 * @param tag
	 *            1、第一次进入 默认加载page为0时(获取首页动态列表) 2、下拉刷新加载page为0
	 *            3、上啦加载更多的情况下就是page为大于0的 (获取更多动态列表)
	 * @param map
	 */
	private void fullDate(final int tag, final Map<String, String> map) {
		// The task works on its own copy, so later edits to currentMap on the main thread cannot
		// change a request that is already queued.
		final Map<String, String> pram = new HashMap<String, String>(map);	// 请求用自己的一份参数
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				// This stays null on a network exception, a null or empty response or a JSON
				// error, and mhandler treats null the same as an empty list.
				List<InformationBean> informationBeans = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.dynamic_list_static_url)),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								informationBeans = Utils
										.analystaticInformationList(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// arg1 carries the tag so that mhandler knows whether to replace the list or
				// append to it.
				Message message = mhandler.obtainMessage();
				message.what = 100;
				message.arg1 = tag;
				message.obj = informationBeans;
				mhandler.sendMessage(message);
			}
		});

	}

	/** 填充数据Handler */
	Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				final int tag = msg.arg1;
				List<InformationBean> result = (List<InformationBean>) msg.obj;
				if (result != null && result.size() != 0) {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					// Holds only the latest page received, not the whole shown list.
					tempinformationBeans = result;
					if (tag == 2) {
						// 下拉放开更新数据
						adapter = new InformationListAdapter(
								getApplicationContext(), result);
						listView.setAdapter(adapter);
						onLoad();
					} else if (tag == 1) {
						adapter = new InformationListAdapter(
								getApplicationContext(), result);
						listView.setAdapter(adapter);
						stopProgressDialog();
						onLoad();
					} else if (tag == 3 && adapter != null) {
						adapter.setMoreInformation(result);
						adapter.notifyDataSetChanged();
						onLoad();
					} else {
						try {
							sqliteHelper.addInformationList(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					// An empty pull-to-refresh or load-more keeps the shown list and only shows a
					// toast. Tag 1 instead clears the list and shows the no-data panel.
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}
				}

				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			offset = 0;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			// u_id is added only when the stored user has an id. It then stays in currentMap for
			// later load-more requests until a tab switch replaces the map.
			if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null)
				currentMap.put("u_id", SharePerfenceUtil
						.getUserInfo(getApplicationContext()).getId());
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fullDate(2, currentMap);
		} else {
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}

	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			// Incremented before the request, so now_page names the page after the last one
			// requested.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", offset + "");
			currentMap.put("page_num", "" + count);
			fullDate(3, currentMap);
		} else {
			// Offline, the footer has to be closed here, because no message will arrive to close
			// it.
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/** 停止刷新并更新刷新时间 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The time stored under key "3" is read before it is overwritten below.
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(),
				"3");
		long nowTime = System.currentTimeMillis();
		// If more than 3 minutes (180000 ms) have passed, the earlier time is shown formatted;
		// otherwise a fixed label is shown. Example: a refresh 5 minutes ago gives 300000 >
		// 180000, so the formatted time appears.
		if ((nowTime - time) > 1000 * 60 * 3) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),
				System.currentTimeMillis(), "3");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press calls exitSystem and consumes the event instead of passing it on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each tab marks only itself as selected, starts the dialog, and reloads page 0 for its
		// class through getInfoData.
		case R.id.study_zanlue:
			study_zanlue.setSelected(true);
			study_guanli.setSelected(false);
			study_qita.setSelected(false);
			startProgressDialog();
			getInfoData("战略");
			break;
		case R.id.study_guanli:
			study_zanlue.setSelected(false);
			study_guanli.setSelected(true);
			study_qita.setSelected(false);
			startProgressDialog();
			getInfoData("管理");
			break;
		case R.id.study_qita:
			study_zanlue.setSelected(false);
			study_guanli.setSelected(false);
			study_qita.setSelected(true);
			startProgressDialog();
			getInfoData("其他");
			break;
		}

	}

}
