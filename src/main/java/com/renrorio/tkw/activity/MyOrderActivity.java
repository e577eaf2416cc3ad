/*
 * Shows the signed-in user's orders split into three tabs: unpaid, paid and not used, and paid and
 * used. onResume checks the network and calls getOrderList, which clears the lists and posts the
 * order request on a pool thread. The parsed list comes back to the handler as message 1000, which
 * splits it by pay and used flags and shows the unpaid tab. onClick swaps the list view's adapter
 * between the three lists, and item clicks open OrderInfoActivity with the id taken from the list
 * that matches the selected tab, so tab selection and adapter contents must stay in step.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.OrderAdapter;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MyOrderActivity extends StsActivity implements View.OnClickListener{
	
	TextView order_nopay, order_yespay_no_used,order_yespay;

	ListView myorder_lv_id;
	ArrayList<Order> allOrderList = new ArrayList<Order>();//获取的订单列表
	ArrayList<Order> orderYesList = new ArrayList<Order>();//未使用的已支付的订单
	ArrayList<Order> orderYes_no_usedList = new ArrayList<Order>();//已经被使用的已支付的订单
	ArrayList<Order> orderNoList = new ArrayList<Order>();//未支付的订单

	/**
	 * 订单适配器
	 */
	OrderAdapter adapter;
	/**
	 * 返回按钮
	 */
	LinearLayout back_img_id;
	/**
	 * 我的订单标题
	 */
	TextView page_title;

	ThreadPoolManager manager;

	/**
	 * show_noData is shown when the selected tab's list is empty; show_noNetwork is shown instead
	 * of the tab bar when there is no connection.
	 */
	RelativeLayout show_noData, show_noNetwork;
	// 如果没有网络，则重新加载
	TextView update_data;

	/**
	 * Tab bar holding the three order filters, hidden while offline.
	 */
	LinearLayout layout_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myorder);
		findViewById();

		initview();

		initlistener();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is opened before the branch, so each path must close it: the online path
		// through message 1000, the offline path right below.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			layout_menu.setVisibility(View.VISIBLE);
			getOrderList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			layout_menu.setVisibility(View.GONE);

			stopProgressDialog();
		}
	}
	/**
	 * Must run on the main thread, because it resets the fields that the handler and the click
	 * listeners read and it touches the list view.
	 */
	public void getOrderList() {
		// 在方法被调用时将allOrderList，orderYesList，orderNoList等所有类别的order都进行清空
		allOrderList = new ArrayList<Order>();
		orderYesList = new ArrayList<Order>();
		orderNoList = new ArrayList<Order>();
		orderYes_no_usedList = new ArrayList<Order>();
		myorder_lv_id.setAdapter(null);	// 旧的行属于刚清空的列表

		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();

				Map<String, String> pram = new HashMap<String, String>();

				// Request parameters are the platform and business ids from resources plus the
				// stored user id.
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid",
				SharePerfenceUtil.getUserInfo(MyOrderActivity.this.getApplicationContext()).getId());
				// A null or empty response skips parsing and leaves orders as the empty list, and
				// so does a JSONException below.
				String s = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getOrderList_url)), pram);
				ArrayList<Order> orders = new ArrayList<Order>();	// 后台线程不写主线程读的字段
				if (null != s && !"".equals(s)) {
					try {
						orders = Utils.analygetOrderList(s, "getOrderList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is sent even when the request or parsing failed, so the handler
				// always gets to close the progress dialog.
				Message msg = Message.obtain();
				msg.obj = orders;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Runs on the main thread. Codes 600 and 601 open and close the dialog for any holder of this
	 * handler, which is also passed to every OrderAdapter. Code 0 closes it after a 500 ms delay,
	 * and 1000 delivers a fresh order list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 600:
				startProgressDialog();
				break;
			// 停止progress
			case 601:
				stopProgressDialog();
				break;
			case 0:
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();

					}
				}, 500);
				break;
			// 将从后台得到的数据	订单List，更新显示在界面上
			case 1000:
				// 获取全部订单
				allOrderList = ((ArrayList<Order>) msg.obj);
				// With an empty result nothing below runs: the lists stay as the empty ones made
				// in getOrderList, the list view keeps no adapter, and only the dialog is closed.
				if (null != allOrderList && allOrderList.size() > 0) {
					// 每次回答各自拆分，两次加载重叠时订单也不重复
					orderYesList = new ArrayList<Order>();
					orderNoList = new ArrayList<Order>();
					orderYes_no_usedList = new ArrayList<Order>();
					// 仅仅显示未支付的订单
					splitOrder();
					order_yespay.setSelected(false);
					order_yespay_no_used.setSelected(false);
					order_nopay.setSelected(true);
					
					// The same adapter rules as the unpaid case in onClick: an empty list gets an
					// empty adapter plus the no-data view, so old rows never stay on screen.
					if (null != orderNoList && orderNoList.size() > 0) {
						show_noData.setVisibility(View.GONE);
						// 更新需要设置的选项
						adapter = new OrderAdapter(MyOrderActivity.this, orderNoList, handler);
						myorder_lv_id.setAdapter(adapter);
					} else {
						show_noData.setVisibility(View.VISIBLE);
						myorder_lv_id.setAdapter(new OrderAdapter(MyOrderActivity.this, new ArrayList<Order>(), handler));
					}
				}
				// 关闭圆形progress
				stopProgressDialog();
				break;
			}

		}

	};

	/**
	 * 拆分订单
	 */
	private void splitOrder() {
		// Only appends, so the caller must hand it fresh lists or orders from an earlier load
		// would be counted twice.
		for (int i = 0; i < allOrderList.size(); i++) {
			if ("1".equals(allOrderList.get(i).getPay())) {
				// 将分成为未使用和已使用
				if(allOrderList.get(i).getUsed() != null && allOrderList.get(i).getUsed().equals("1")){
					orderYes_no_usedList.add(allOrderList.get(i));
				}else{
					orderYesList.add(allOrderList.get(i));
				}
			} else if ("2".equals(allOrderList.get(i).getPay())) {
				orderNoList.add(allOrderList.get(i));
			}

		}
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		order_yespay.setOnClickListener(this);
		order_nopay.setOnClickListener(this);
		update_data.setOnClickListener(this);
		order_yespay_no_used.setOnClickListener(this);
		// The unpaid tab starts selected, matching the tab that message 1000 shows after each
		// load.
		order_nopay.setSelected(true);

		myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.my_shop_car);
	}

	private void findViewById() {
		order_nopay = (TextView) findViewById(R.id.order_nopay);
		// 区分支付成功后是否使用
		order_yespay_no_used = (TextView) findViewById(R.id.order_yespay_no_used);
		
		order_yespay = (TextView) findViewById(R.id.order_yespay);
		myorder_lv_id = (ListView) findViewById(R.id.myorder_lv_id);
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);

		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);

		update_data = (TextView) findViewById(R.id.update_data);

		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	@Override
	public void onClick(View v) {
		// A click on a view that is already selected does nothing, so picking the current tab
		// again does not rebuild its adapter.
		if (!v.isSelected()) {
			switch (v.getId()) {
			case R.id.update_data:
				startProgressDialog();
				if (isNetworkConnected(getApplicationContext())) {
					show_noNetwork.setVisibility(View.GONE);
					layout_menu.setVisibility(View.VISIBLE);
					getOrderList();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					layout_menu.setVisibility(View.GONE);

					// Closes the dialog opened just above after a short delay, since no load was
					// started.
					handler.sendEmptyMessage(0);
				}
				break;
			case R.id.back_img_id:
				finish();
				break;
			case R.id.order_nopay:
				order_nopay.setSelected(true);
				order_yespay.setSelected(false);
				order_yespay_no_used.setSelected(false);
				if (null != orderNoList && orderNoList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(MyOrderActivity.this, orderNoList, handler);
					myorder_lv_id.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(MyOrderActivity.this, new ArrayList<Order>(), handler));
				}
				break;
			// 区分支付成功后是否使用
			case R.id.order_yespay_no_used:
				order_yespay.setSelected(false);
				order_nopay.setSelected(false);
				order_yespay_no_used.setSelected(true);
				if (null != orderYes_no_usedList && orderYes_no_usedList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(MyOrderActivity.this, orderYes_no_usedList, handler);
					myorder_lv_id.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(MyOrderActivity.this, new ArrayList<Order>(), handler));
				}
				break;
			case R.id.order_yespay:
				order_yespay.setSelected(true);
				order_nopay.setSelected(false);
				order_yespay_no_used.setSelected(false);
				if (null != orderYesList && orderYesList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					// 更新需要设置的选项
					adapter = new OrderAdapter(MyOrderActivity.this, orderYesList, handler);
					myorder_lv_id.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(MyOrderActivity.this, new ArrayList<Order>(), handler));
				}
				break;
			default:
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion, long arg3) {
			Log.i("wowo", "1");
			Intent intent = new Intent(MyOrderActivity.this, OrderInfoActivity.class);
			// The position indexes the list that the current adapter was built from, and the
			// selected tab tells which list that is; changing one without the other would open the
			// wrong order or go out of range.
			if (order_nopay.isSelected()) {
				if (isNetworkConnected(getApplicationContext())) {
					// 只传递订单的id
					intent.putExtra("orderId", (orderNoList.get(pontion).getOrderId()));
					MyOrderActivity.this.startActivity(intent);
				} else {
					// Offline, no detail page is opened and only a toast is shown.
					showToast(getString(R.string.net_work_not_use));
				}
			} else if (isNetworkConnected(getApplicationContext())) {
				// 将选择的细节页面的信息传递给它
				ArrayList<Order> selectedList = order_yespay_no_used.isSelected() ? orderYes_no_usedList : orderYesList;
				intent.putExtra("orderId", (selectedList.get(pontion).getOrderId()));
				MyOrderActivity.this.startActivity(intent);
				Log.i("wowo", "3");
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};
}
