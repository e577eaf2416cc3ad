/*
 * Shows one order's details, fetched by its id, and lets the user pay, call the merchant, open the
 * merchant, add an address or open a goods item. onResume and the refresh button post a request on
 * the shared thread pool. The worker parses the reply into the list field and sends message 11 to
 * the handler. On the main thread, the handler takes the first Order as the current order and
 * fills the views through showText. The order field stays null until that first reply arrives, so
 * click handlers check it before use, and three actions store the list in Constant.cacheOrderlist
 * before leaving for another screen.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.renrorio.tkw.adapter.OrderItemAdapter;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.beans.PayBean;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.PayUtil;
import com.renrorio.tkw.utils.StringUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderInfoActivity extends StsActivity implements View.OnClickListener{
	
	/** 订单编号 */
	String orderId;
	/** 总价 */
	Double totalPrice;
	/** 订单列表显示 */
	ListView order_listView;
	OrderItemAdapter adapter;
	/**
	 * Starts empty; the worker thread replaces it with the parsed reply, and the handler then
	 * reassigns it from the message.
	 */
	List<Order> list = new ArrayList<Order>();
	LinearLayout back_img_id; //返回按钮
	TextView page_title;  //标题
	TextView submitorder_totalprice;  //总价格
	TextView order_number;      // 订单编号
	TextView item_name;         //商家名称
	TextView order_time;        //订单时间
	LinearLayout order_merchant;  //找商家
	LinearLayout order_tel;     //电话
	TextView show_postage;      //显示运费
	TextView update_data;       //刷新
	LinearLayout pay;//立即付款
	JSONArray js = new JSONArray();
	RelativeLayout show_noNetwork;  //网络错误显示布局
	RelativeLayout show_address;  //显示收获地址布局
	/**
	 * First entry of the fetched list; null until a reply with at least one entry has been
	 * handled.
	 */
	Order order;
	String callback;
	String id;
	String info;
	TextView address_info ,order_remark;//地址显示
	ThreadPoolManager manager;//线程池
	Order backOrder;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onDestroy, after which getOrderInfo queues nothing.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.order_info);
		// orderId must be set before onResume sends the request; if the extra is absent it stays
		// null and orderId + "" sends the text "null".
		getIntentData();
		findViewById();
		setEvent();
		// Listeners are attached only after findViewById, because they need the view fields
		// assigned.
		initlistener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every return to the foreground, so the order is fetched again each time;
			// without a network the offline layout shows and paying is disabled.
			if(isNetworkConnected(getApplicationContext())){
				this.startProgressDialog();
				show_noNetwork.setVisibility(View.GONE);
				pay.setEnabled(true);
				getOrderInfo();
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
				pay.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
	
	/**
	 *判断是否显示收获地址
	 * @return
	 */
	private Boolean isShowAddress(){
		// Returns true as soon as any entry has nature "1"; an empty list gives false.
		for(int i=0;i<list.size();i++){
			if("1".equals(list.get(i).getNature())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 初始化listener
	 */
	private void initlistener(){
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		order_merchant.setOnClickListener(this);
		order_tel.setOnClickListener(this);
		update_data.setOnClickListener(this);
		show_address.setOnClickListener(this);
		findViewById(R.id.add_address).setOnClickListener(this);
	}
	
	private void findViewById(){
		order_listView = (ListView) findViewById(R.id.order_listView);
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) findViewById(R.id.totalPrice);
		pay = (LinearLayout) findViewById(R.id.pay);
		show_address = (RelativeLayout) findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.order_info_title);
		address_info = (TextView) findViewById(R.id.address_info);
		item_name = (TextView) findViewById(R.id.item_name);
		order_number = (TextView) findViewById(R.id.order_number);
		order_time = (TextView) findViewById(R.id.order_time);
		order_merchant = (LinearLayout) findViewById(R.id.order_merchant);
		order_tel  = (LinearLayout) findViewById(R.id.order_tel);
		show_postage = (TextView) findViewById(R.id.show_postage);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		order_remark = (TextView) findViewById(R.id.order_remark);
	}
	
	private void setEvent(){
		order_listView.setOnItemClickListener(listViewOnItemClickListener);
		// In onCreate the list is still the empty initial list, so this hides the address block;
		// showText later sets its visibility from the fetched order.
		if(isShowAddress()){
			show_address.setVisibility(View.VISIBLE);
		}else{
			show_address.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 拿到订单信息
	 */
	private void getOrderInfo(){
		if(manager!= null){
			// The request runs off the main thread, and its result reaches the views only through
			// the handler.
			manager.addTask(new Runnable() {
				public void run() {
					
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("orderId", orderId+ "");
					String b = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.getOrderInfo_url)),
							pram);
					Log.i("wowo", "b" + b);
					// On a null or empty reply, or a parse error, list keeps its previous value,
					// and that is what the message carries.
					if (b != null && !"".equals(b)) {
						try {
							list = Utils.analygetOrderList(b, "getOrderInfo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = list;
					// 11 is the code the handler treats as a fetched order list.
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	private void getIntentData() {
		if(getIntent().hasExtra("orderId")) {
			orderId = getIntent().getStringExtra("orderId");
		}
	}
	
	private void showText(){
		// Called only after the handler has set order and found its item list non-empty.
		adapter = new OrderItemAdapter(OrderInfoActivity.this, order.getOrderList(), order.getPay());
		order_listView.setAdapter(adapter);
		if(order.getRemark()!= null){
			order_remark.setText("备注:" + order.getRemark());
		}
		// If any of these calls throws, the exception is printed and the later fields in this
		// block keep their previous text.
		try {
			submitorder_totalprice.setText( order.getTotalPrice()+ "");
			order_number.setText(getString(R.string.order_number)+order.getOrderNum());
			item_name.setText(getString(R.string.order_seller)+order.getName());
			order_time.setText("日期:"+StringUtil.pareData(order.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These rules apply only when nature is set. For nature "1", freight "5.00" shows "(运费:
		// ￥5.00)", while "0" or "0.00" hides it. Nature "2" hides the address block, and any other
		// value shows it, filled unless the address is empty or the text "null".
		if(order.getNature() != null && !"".equals(order.getNature())){
			if("1".equals(order.getNature())){
				show_postage.setVisibility(View.VISIBLE);
				if(!"0.00".equals(order.getFreight()) && !"0".equals(order.getFreight())){
					  show_postage.setText("(运费: ￥" + order.getFreight() + ")");
				}else{
					show_postage.setVisibility(View.GONE);
				}
			}else {
				show_postage.setVisibility(View.GONE);
			}
			if("2".equals(order.getNature())){
				show_address.setVisibility(View.GONE);
			}else{
				show_address.setVisibility(View.VISIBLE);
				if(!"".equals(order.getAddress()) && !"null".equals(order.getAddress())){
					address_info.setText(order.getAddress());
				}
			}
		}
		
		
		// Pay value "1" hides the pay button; any other value, including null, shows it.
		if("1".equals(order.getPay())){
			pay.setVisibility(View.GONE);
		}else {
			pay.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later calls to getOrderInfo see the null and queue nothing.
		manager = null;
	}

	@Override
	public void onClick(View v) {
		// Shared by the navigation cases; the dial case builds its own intent.
		Intent it = new Intent();
		switch (v.getId()) {
		
		case R.id.update_data://点击刷新
			// The dialog starts before the network check; when offline, message 0 closes it after
			// a short delay.
			this.startProgressDialog();
			if(isNetworkConnected(this.getApplicationContext())){
				show_noNetwork.setVisibility(View.GONE);
				pay.setEnabled(true);
	         	getOrderInfo();
	        }else{
	        	show_noNetwork.setVisibility(View.VISIBLE);
	        	handler.sendEmptyMessage(0);
	        	pay.setEnabled(false);
	        }
			break;
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_address://添加收获地址
			// The list is handed over through Constant before the address screen opens, and this
			// activity finishes itself.
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
        	startActivity(it);
        	finish();
			break;
		case R.id.show_address://添加收获地址
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
        	startActivity(it);
        	finish();
			break;
		case R.id.pay://立即付款
			// Needs a fetched order whose name, total price and number are not empty strings; a
			// null name passes this check and becomes "" below.
			if(order != null && !"".equals(order.getName()) && !"".equals(order.getTotalPrice()) && !"".equals(order.getOrderNum())){
				try {
					String name = "";
		 			if(order.getName()!= null){
		 				name = order.getName();
		 			}
		 			
		 			PayBean payBean = new PayBean(name, order.getTotalPrice(), order.getOrderNum());
		 			new PayUtil(this, payBean).zhiFuBaoPay();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast(getString(R.string.order_wrong));
			}
			break;
		case R.id.order_merchant://找商家
			if(order == null){	// 订单还没取到
				break;
			}
			Constant.cacheOrderlist = list;
			it.putExtra("merchant_id",order.getE_uid());
			it.setClass(getApplicationContext(), MerchantInfoActivity.class);
        	startActivity(it);
        	finish();
			break;
		case R.id.order_tel://找商家电话
			// Dials only a non-empty number, prefixed with "tel:"; otherwise a toast says the
			// merchant has no phone.
			if(order != null && order.getTel() != null && !"".equals(order.getTel().toString())){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+order.getTel()));
				startActivity(intent);
			}else {
				showToast(getString(R.string.this_merchant_not_tel));
			}
		// The tel case has no break and continues here, where default only breaks.
		default:
			break;
		}
		
	}
	
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 closes the dialog after 500 ms by way of a Timer.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			case 11:
				list = (ArrayList<Order>) msg.obj;
				// A null or empty list hides the address block and leaves order unchanged.
				if(list != null && list.size() > 0){
					order = list.get(0);
					// showText runs only when the order has at least one item.
					if(order.getOrderList() !=null && order.getOrderList().size() > 0){
						showText();
					}
				}else{
					show_address.setVisibility(View.GONE);
				}
				stopProgressDialog();
				// falls through
				
          case 12:
				
				// After message 11, control continues here, so the feedback toast shows whenever
				// backOrder is set; state "1" gives success and any other state failure.
				if(!"".equals(backOrder) && backOrder!= null){  //提交订单获得反馈
					String state = backOrder.getState();//状态
					if("1".equals(state)){
						showToast(getString(R.string.do_succeed));
					}else {
						showToast(getString(R.string.do_fial));
					}
				}
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * When online, opens the goods screen for the tapped row with type "1" and the row's goods id;
	 * a position beyond the order's item list does nothing.
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
				long arg3) {
			Intent intent = new Intent(OrderInfoActivity.this, GoodsInfoActivity.class);
			if (isNetworkConnected(OrderInfoActivity.this.getApplicationContext())) {
				//根据条目传商品id
				if (order != null && order.getOrderList() != null && order.getOrderList().size() > pontion) {
					intent.putExtra("type", "1");
					intent.putExtra("goods_id", order.getOrderList().get(pontion).getGid());
					startActivity(intent);
				} 
			}else {
				showToast(getString(R.string.net_work_not_use));
			}
			
		}
	};
}
