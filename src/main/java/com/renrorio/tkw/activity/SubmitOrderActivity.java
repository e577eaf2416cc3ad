/*
 * Runs the order confirmation screen for the orders held in Constant.cacheOrderlist. It sums their
 * prices and freight, collects a phone number and a delivery address, posts the order, and on
 * success starts payment. onCreate reads the intent extras, binds the views, fills the list and
 * total, and registers a receiver that adds price changes to the total. Network calls run as tasks
 * on ThreadPoolManager and hand their results to handler as message 11 (default address) or 12
 * (order reply), so the worker threads never touch views. Fields such as id, info, js and the
 * static totalPrice are shared across these callbacks.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.SubmitOrderAdapter;
import com.renrorio.tkw.beans.Address;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.beans.PayBean;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.PayUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends StsActivity implements View.OnClickListener {

	ListView submitorder_lv_id;
	LinearLayout back_img_id;
	TextView page_title;
	TextView address_info;

	Order backOrder;
	SubmitOrderAdapter adapter;
	List<Order> list = new ArrayList<Order>();

	/**
	 * Flat list of {e_uid, gid, number} items sent as orderInfo. setJS only appends to it, so the
	 * handler replaces it after each reply; otherwise a second submit would resend the old items.
	 */
	JSONArray js = new JSONArray();
	/**
	 * Maps each parent order's e_uid to its remark; a repeated e_uid keeps the later remark.
	 */
	JSONObject remarkjs = new JSONObject();

	/**
	 * Static, so it outlives this activity. onResume replaces it with an empty list before each
	 * default-address fetch, and that empty list is what message 11 carries if the request fails
	 * or returns nothing.
	 */
	static List<Address> addressList;
	String result;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("tkw.submitorder_update")) {
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					// A missing money extra becomes the text "null", and parseDouble then throws.
					String tempprice = intent.getStringExtra("money");
					// Example: totalPrice 20.0, money "5.5" and yunfei 8 give totalPrice 25.5 and
					// a label of subTwoNum(33.5) followed by subTwoNum(8) in parentheses. With no
					// freight, only subTwoNum(25.5) is shown.
					totalPrice = totalPrice
							+ Double.parseDouble(String.valueOf(tempprice));
					if (yunfei > 0) {
						submitorder_totalprice.setText(subTwoNum(totalPrice
								+ yunfei)
								+ "(运费："
								+ subTwoNum(yunfei) + ")");
					} else {
						submitorder_totalprice.setText(""
								+ subTwoNum(totalPrice));
					}
				} else if ("2".equals(type)) {

				}
			}
		}
	};
	/**
	 * Id of the chosen delivery address. Null or empty means none is chosen, which makes onResume
	 * fetch the default and blocks submitting a delivered order.
	 */
	String id;

	TextView submitorder_totalprice;
	/**
	 * Static and recomputed by showTotalPrice, so the intent's totalPrice extra is overwritten
	 * during setEvent. Freight is kept apart in yunfei.
	 */
	static Double totalPrice;
	LinearLayout pay;
	String out_trade_no;
	EditText tel;
	String usertel;// 用户的联系电话

	ThreadPoolManager manager;

	RelativeLayout add_address;
	RelativeLayout show_address;

	/**
	 * Passed through unchanged as the fromCart post parameter.
	 */
	String fromCart;

	String info;

	String callback;

	/**
	 * "2" means no delivery address is needed: both address rows are hidden and the order is
	 * posted with claim "1" and no address.
	 */
	String claim;

	TextView show_postage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		// getIntentData must run before findViewById, which reads totalPrice. Both must run before
		// setEvent and initlistener, which use the bound views.
		getIntentData();
		findViewById();
		setEvent();
		registerBoradcastReceiver();
		initlistener();
	}

	/**
	 * 注册
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("tkw.submitorder_update");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a receiver registered at runtime must state whether it is exported;
			// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		show_address.setOnClickListener(this);
	}

	/**
	 * 数据初始化
	 */
	private void findViewById() {
		submitorder_lv_id = (ListView) findViewById(R.id.submitorder_lv_id);
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) findViewById(R.id.totalPrice);
		pay = (LinearLayout) findViewById(R.id.pay);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		show_address = (RelativeLayout) findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = (TextView) findViewById(R.id.address_info);
		// Shows the intent's total at once; setEvent replaces it right after with the sum from the
		// cached orders.
		submitorder_totalprice.setText("" + subTwoNum(totalPrice));

		show_postage = (TextView) findViewById(R.id.show_postage);
	}

	/**
	 * 显示订单列表、总价及用户电话
	 */
	private void setEvent() {
		showTotalPrice();

		// The adapter works on the same list object as Constant.cacheOrderlist. An empty or null
		// cache leaves the list view without an adapter.
		list = Constant.cacheOrderlist;
		if (list != null && list.size() > 0) {
			adapter = new SubmitOrderAdapter(this, list);
			submitorder_lv_id.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		tel = (EditText) findViewById(R.id.tel);
		usertel = SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();

		// A null or empty stored number leaves the field blank.
		if (usertel != null && !"".equals(usertel)) {
			tel.setText(usertel);
		} else {
			tel.setText("");
		}

	}

	/**
	 * 获取默认地址
	 */
	private void getDefAddress() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// def "1" asks for the default address; message 11 uses only the first entry
					// of the reply.
					pram.put("def", "1");
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.getAddressList_url)),
							pram);
					Log.i("wowo", "b" + res);

					// On a JSONException, addressList keeps the empty list set by onResume, so
					// message 11 still goes out and shows the add-address row.
					try {
						if (null != res && !"".equals(res)) {
							addressList = Utils.analyAddress(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, after onActivityResult. An address picked there is
		// therefore shown here, and a cleared id (result 601) triggers a fresh default lookup.
		if (claim != null && "2".equals(claim)) {
			add_address.setVisibility(View.GONE);
			show_address.setVisibility(View.GONE);
		} else {
			if (id != null && !"".equals(id)) {
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				address_info.setText(String.valueOf(info));
			} else {
				addressList = new ArrayList<Address>();
				getDefAddress();
			}
		}
	}

	/**
	 * 将用户输入的信息封装成JSON格式
	 */
	private void setJS() {
		List<Order> orderlist = Constant.cacheOrderlist;
		Log.i("wowo", "si" + orderlist.size());

		// Each cached order is a group whose getOrderList holds its goods lines, and that list
		// must not be null. Example: groups with 2 and 1 lines add 3 entries to js.
		for (int i = 0; i < orderlist.size(); i++) {
			List<Order> itemOrderlist = orderlist.get(i).getOrderList();
			if (itemOrderlist.size() > 0) {
				for (int j = 0; j < itemOrderlist.size(); j++) {
					JSONObject jso = new JSONObject();
					try {

						jso.put("e_uid", itemOrderlist.get(j).getE_uid());
						jso.put("gid", itemOrderlist.get(j).getGid());
						jso.put("number", itemOrderlist.get(j).getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					js.put(jso);
				}
			}

			// A remark is keyed by its group's e_uid and skipped when either the e_uid or the
			// remark is null.
			if (orderlist.get(i) != null && orderlist.get(i).getE_uid() != null
					&& orderlist.get(i).getRemark() != null) {
				try {
					remarkjs.put(orderlist.get(i).getE_uid(), orderlist.get(i)
							.getRemark());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 提交订单数据
	 */
	private void submitOrderInfo() {

		setJS();
		/* 防止连续点击提交订单按钮 */
		canclick = false;
		// canclick, cleared just above, stays false until message 12 arrives, so further taps on
		// pay are ignored while the request is in flight.
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {

				// Cleared first so that a missing or unparseable reply reaches the handler as
				// null, which then only re-enables the button.
				backOrder = null;
				HttpUtil httpUtil = new HttpUtil();

				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				pram.put("fromCart", fromCart);
				pram.put("remark", remarkjs.toString());
				pram.put("orderInfo", js.toString());

				// A local claim of "2" maps to server claim "1" with no address. Anything else,
				// including a missing claim extra, sends claim "2" with the address id.
				if (claim != null && claim.equals("2")) {
					pram.put("claim", "1");
				} else {
					pram.put("claim", "2");
					pram.put("address", id);
				}

				// usertel holds the number just validated in onClick, not necessarily the stored
				// profile number.
				pram.put("tel", usertel);

				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.submitOrder_url)), pram);
				if (null != res && !"".equals(res)) {
					try {
						backOrder = Utils.analySubmitOrder(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.obj = backOrder;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取传递过来的参数
	 */
	private void getIntentData() {
		// Reset because totalPrice is static and would otherwise carry a total over from an
		// earlier instance.
		totalPrice = 0.0;
		Intent in = getIntent();
		if (in.hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("totalPrice")) {
			totalPrice = getIntent().getDoubleExtra("totalPrice", 0.0);
		}
		if (in.hasExtra("info")) {
			info = getIntent().getStringExtra("info");
		}
		if (in.hasExtra("fromCart")) {
			fromCart = getIntent().getStringExtra("fromCart");
		}

		if (in.hasExtra("claim")) {

			claim = getIntent().getStringExtra("claim");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁注册的广播接收者
		unregisterReceiver(mBroadcastReceiver);
		if (adapter != null) {
			adapter.unregisterBoradcastReceiver();
		}

		// Clears the cart screen's static selection flags once this screen closes.
		try {
			MyShopCarActivity.flag = false;
			MyShopCarActivity.isSelect = false;
			MyShopCarActivity.isAllSelect = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With manager null, getDefAddress adds no task.
		manager = null;
	}

	private void showTotalPrice() {

		totalPrice = 0.0;
		// Expects Constant.cacheOrderlist to be non-null. An unparseable price throws from
		// parseDouble, while a bad freight value is caught and skipped. Example: prices "12.5" and
		// "7.5" with freights "5" and null give totalPrice 20.0, yunfei 5.0, and a label of
		// subTwoNum(25.0) followed by subTwoNum(5.0) in parentheses.
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			if (Constant.cacheOrderlist.get(i) != null
					&& Constant.cacheOrderlist.get(i).getTotalPrice() != null
					&& !"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())) {
				Double price = Double.parseDouble(Constant.cacheOrderlist.get(
						i).getTotalPrice());
				totalPrice = totalPrice + price;
			}

			if (Constant.cacheOrderlist.get(i) != null
					&& Constant.cacheOrderlist.get(i).getFreight() != null) {
				try {
					yunfei += Double.valueOf(Constant.cacheOrderlist.get(i)
							.getFreight());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		}

		if (yunfei > 0) {
			submitorder_totalprice.setText(subTwoNum(totalPrice + yunfei)
					+ "(运费：" + subTwoNum(yunfei) + ")");
		} else {
			submitorder_totalprice.setText("" + subTwoNum(totalPrice));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.pay:
			if (canclick) {
				usertel = tel.getText().toString();
				if (!TextUtils.isEmpty(tel.getText())) {

					// Eleven digits, starting with 1, with a second digit from 3 to 9.
					// "13812345678" passes; "12812345678" and "1381234567" fail.
					String regExp = "^[1][3-9]\\d{9}$";
					Pattern p = Pattern.compile(regExp);
					Matcher matcher = p.matcher(usertel);
					if (matcher.find()) {

						if (claim != null && "2".equals(claim)) {
							submitOrderInfo();
						} else {
							// The placeholder texts mean no address was picked. id is checked as
							// well because the label alone does not prove an address id exists.
							if (TextUtils.isEmpty(address_info.getText())
									|| address_info.getText().toString()
											.equals("添加地址")
									|| address_info.getText().toString()
											.equals("添加收货地址信息") || id == null
									|| id.equals("")) {
								showToast("请填写收货地址");
							} else {
								submitOrderInfo();
							}
						}
					} else {
						showToast("请输入正确的手机号码");
					}
				} else {
					showToast("请填写手机号码");
				}
			}

			break;
		case R.id.add_address:
		case R.id.show_address:

			// Writes the list back so the cache is set while the address picker runs.
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			// onActivityResult ignores this request code and reacts only to result codes 600 and
			// 601.
			startActivityForResult(it, 100);// 进入选择地址
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 600 carries a picked address id and label; 601 clears id so that onResume loads the
		// default again.
		if (resultCode == 600) {
			if (data != null) {
				if (data.hasExtra("id")) {
					id = data.getStringExtra("id");
				}
				if (data.hasExtra("info")) {
					info = data.getStringExtra("info");
					if (address_info != null)
						address_info.setText(String.valueOf(info));
				}
			}
		} else if (resultCode == 601) {
			id = "";
		}
	}

	/* 防止连续点击提交订单按钮 */
	boolean canclick = true;

	/**
	 * 消息处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// Builds the label from the first address's contact, tel, area and address, joined
				// by three spaces, and takes that address's id.
				addressList = (ArrayList<Address>) msg.obj;
				if ((addressList != null && addressList.size() > 0)) {
					info = "" + addressList.get(0).getContact() + "   "
							+ addressList.get(0).getTel() + "   "
							+ addressList.get(0).getArea() + "   "
							+ addressList.get(0).getAddress();
					address_info.setText(String.valueOf(info));
					id = addressList.get(0).getId();
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
				} else {
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				}
				stopProgressDialog();
				break;
			case 12:
				canclick = true;
				stopProgressDialog();
				// Replaced so the next submit starts from an empty item list.
				js = new JSONArray();
				if (!"".equals(backOrder) && backOrder != null) {
					if ("1".equals(backOrder.getState())) {
						showToast(getString(R.string.do_succeed));
						// Payment starts only when the reply has state "1", the network is up, and
						// the reply has a total and an order number.
						if (isNetworkConnected(getApplicationContext())) {
							if (!"".equals(backOrder.getTotalPrice())
									&& !"".equals(backOrder.getOrderNum())) {
								PayBean bean = null;

								// The payment title is the reply's name. When the reply has none,
								// it is the first cached order's name, or empty if that is null.
								if ((!"".equals(backOrder.getName()))
										&& backOrder.getName() != null) {
									String name = "";
									name = backOrder.getName();
									bean = new PayBean(name,
											backOrder.getTotalPrice(),
											backOrder.getOrderNum());
								} else if (Constant.cacheOrderlist.size() != 0) {
									try {
										String name = Constant.cacheOrderlist
												.get(0).getName();
										if (name == null)
											name = "";
										bean = new PayBean(name,
												backOrder.getTotalPrice(),
												backOrder.getOrderNum());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								PayUtil pay = new PayUtil(
										SubmitOrderActivity.this, bean);
								pay.zhiFuBaoPay();
								// Sets result 200 for the caller once payment has been launched.
								setResult(200);
							} else {
								showToast(getString(R.string.order_wrong));
							}
						} else {
							showToast(getString(R.string.net_work_not_use));
						}
					} else if ("2".equals(backOrder.getState())) {
						// State "2" and any other state besides "1" both show the failure message.
						showToast(getString(R.string.do_fial));
					} else {
						showToast(getString(R.string.do_fial));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ListView Item Click
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion,
				long rowId) {
			Intent intent = new Intent(SubmitOrderActivity.this,
					GoodsInfoActivity.class);
			if (isNetworkConnected(getApplicationContext())) {
				if (list != null && list.size() > pontion) {
					intent.putExtra("goods_id", list.get(pontion).getId());
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};

	/**
	 * Freight summed over the cached orders by showTotalPrice. When positive, it is added to the
	 * shown total and also listed on its own.
	 */
	double yunfei = 0;

}
