/*
 * Lists the user's saved addresses and, unless launched with type "1", works as a picker that
 * returns the tapped address. onResume reloads the list whenever the network is up: a background
 * task posts the user id to the getAddressList_url address, parses the reply and sends message 11
 * with the list to handler, which shows either the list or an empty view. A receiver for
 * "tkw.address_del" lets other screens remove an entry by position or rebuild the adapter. As a
 * picker it returns code 600 with id and info on selection, and code 601 when the user leaves
 * through back.
 */
package com.renrorio.tkw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.MyAddressAdapter;
import com.renrorio.tkw.beans.Address;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MyAddressActivity extends StsActivity implements OnClickListener {

	ListView myaddress_lv_id;
	MyAddressAdapter adapter;
	LinearLayout back_img_id;
	TextView page_title, update_data;
	RelativeLayout show_noNetwork, show_noData;
	ImageView addAddress;
	String total, callback;
	TextView s_button_ids;

	ThreadPoolManager manager;
	List<Address> addressList = new ArrayList<Address>();
	Boolean isUpdate = true;
	/**
	 * Stays "" when no "type" extra is given, which selects picker mode and keeps the equals calls
	 * on a non-null value.
	 */
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myaddress);
		registerBoradcastReceiver();
		getIntentData();
		findViewById();
		initview();
		initlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			addAddress.setEnabled(true);
			startProgressDialog();
			getAddressList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			addAddress.setEnabled(false);

		}
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	private void getIntentData() {
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				// Replaces the list with the one built on the worker thread.
				addressList = (ArrayList<Address>) msg.obj;
				if (addressList != null && addressList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					showAdapter("");
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				stopProgressDialog();
			} else if (msg.what == 0) {
				// Message 0 comes from an offline refresh; the dialog closes 500 ms later.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);// 0.5秒后执行TimeTask的run方法
			}
		}

	};

	private void showAdapter(String flag) {
		// Rebuilt on every change with the current list, the list view, the stored user id and a
		// flag: "1" after broadcast changes, "" after a load.
		adapter = new MyAddressAdapter(MyAddressActivity.this, addressList,
				myaddress_lv_id, SharePerfenceUtil
						.getUserInfo(getApplicationContext()).getId(), flag);
		myaddress_lv_id.setAdapter(adapter);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		addAddress.setVisibility(View.VISIBLE);
		addAddress.setImageResource(R.drawable.add_address_btn);
		page_title.setText(R.string.address_title);
		// Items are only selectable in picker mode.
		if (!"1".equals(type)) {
			myaddress_lv_id.setOnItemClickListener(listViewOnItemClickListener);
		}
	}

	private void findViewById() {
		myaddress_lv_id = (ListView) findViewById(R.id.myaddress_lv_id);
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		addAddress = (ImageView) findViewById(R.id.search_img_id);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
	}

	// 注册地址变更的广播监听
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("tkw.address_del");
		// 注册广播，只收本应用的
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	// 广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断广播消息
			if ("tkw.address_del".equals(intent.getAction())) {
				// For type "1", id is used as a list position, not an address id; e.g. "2" removes
				// the third entry. Out-of-range or unparsable values are ignored. Type "2"
				// rebuilds with flag "1", and type "3" rebuilds with "".
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					String id = intent.getStringExtra("id");
					if (addressList != null && addressList.size() > 0) {
						int index = parseIndex(id);
						if (index >= 0 && index < addressList.size()) {
							addressList.remove(index);
							showAdapter("1");
						}
					} else {
						showToast(getString(R.string.not_address_data));
					}
				} else if ("2".equals(type)) {
					showAdapter("1");
				} else if ("3".equals(type)) {
					showAdapter("");
				}
			}
		}
	};

	/**
	 * Trims before parsing, so " 3 " gives 3; null or "abc" gives -1, which the caller rejects.
	 */
	private static int parseIndex(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// Item点击事件跳转
	private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion,
				long id) {
			Intent intent = new Intent();
			// info joins contact, phone, area and address with three spaces between each.
			intent.putExtra("id", addressList.get(pontion).getId());
			intent.putExtra("info", addressList.get(pontion).getContact()
					+ "   " + addressList.get(pontion).getTel() + "   "
					+ addressList.get(pontion).getArea() + "   "
					+ addressList.get(pontion).getAddress());
			// Code 600 tells the caller an address was picked.
			setResult(600, intent);
			finish();
		}
	};

	private void getAddressList() {
		// Reset first, so a null or empty reply, or a JSONException, still sends an empty list and
		// the no-data view appears.
		addressList = new ArrayList<Address>();
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				String res = httpUtil
						.doPost(getString(R.string.ip)
								.concat(getString(R.string.getAddressList_url)),
								pram);
				if (res != null) {
					try {
						if (!"".equals(res)) {
							addressList = Utils.analyAddress(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = addressList;
				msg.what = 11;
				handler.sendMessage(msg);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_data:
			// The dialog opens before the network check; the offline branch closes it through
			// message 0.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				addAddress.setEnabled(true);
				getAddressList();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
				addAddress.setEnabled(false);

			}
			break;
		case R.id.back_img_id:
			// Only picker mode reports 601 to the caller.
			if (!type.equals("1")) {
				setResult(601);
			}
			finish();
			break;
		case R.id.search_img_id:
			Intent intent = new Intent();
			// Passes the mode on to AddAddressActivity, turning anything other than "1" into "2".
			if (type != null && type.equals("1")) {
				intent.putExtra("type", "1");
			} else {
				intent.putExtra("type", "2");
			}
			intent.setClass(getApplicationContext(), AddAddressActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back button and finishes, then still hands the key to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!type.equals("1")) {
				setResult(601);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
