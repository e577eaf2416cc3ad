/*
 * Shopping-cart screen: it loads the user's cart from the server, lets the user select, delete and
 * pay for items, and keeps a running total. Network calls run as tasks on a ThreadPoolManager and
 * report back through the main-thread Handler by message code: 12 for the list load, 13 for
 * submitting changes, 14 for deletion, and 0 to close the progress dialog after a delay. The
 * loaded list is stored through ShopcarSqliteHelper and shared through Constant.cacheOrderlist.
 * Deletion, checkout and the select-all total all read the selection flags from that shared list.
 * Two broadcast receivers adjust the total and the select-all icon, and forward cart edits to the
 * server.
 */
package com.renrorio.tkw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.ShopcarAdapter;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.db.ShopcarSqliteHelper;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面
 *
 */
public class MyShopCarActivity extends StsActivity implements View.OnClickListener{
	ListView myShopcar_lv_id;
	ImageView img_shopcar_select,shopcar_edit;
	TextView page_title,shopcar_totalprice,update_data;
	LinearLayout back_img_id,layout_pay;
	/**
	 * Static, so these values outlive an instance; findViewById resets flag and isAllSelect for
	 * each new screen, and flag turns false in onStop so the next onResume rebuilds the list.
	 */
	static Boolean isAllSelect = false,flag,isSelect = false;
	List<Order> list = new ArrayList<Order>();
	/**
	 * count is the total on screen; showTotalPrice sets it as a base and the "tkw.shopcar_update"
	 * broadcast adds deltas to it.
	 */
	Double count = 0.0,totalPrice = 0.0;
	ShopcarAdapter adapter;
	/**
	 * js holds cart JSON received by broadcast, claim defaults to "2" and is set by setOrderList,
	 * and callback/delCallback hold the result codes that the Handler reads for messages 13 and
	 * 14.
	 */
	String js,claim = "2",callback,uid,delCallback;
	Double delCount = 0.0;
	JSONArray delJs;
	ShopcarSqliteHelper sqliteHelper;
	public List<Order> cacheOrderlist = new ArrayList<Order>();
	RelativeLayout show_noData,show_noNetwork;
	ThreadPoolManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myshopcar);
		findViewById();				//初始化控件
		startProgressDialog();
		registerBoradcastReceiver();	//注册广播
		if(isNetworkConnected(getApplicationContext())){
			show_noNetwork.setVisibility(View.GONE);
			layout_pay.setEnabled(true);
			shopcar_edit.setEnabled(true);
			img_shopcar_select.setEnabled(true);
			getShopcarlist();
		}else{
			show_noNetwork.setVisibility(View.VISIBLE);
			stopProgressDialog();
			layout_pay.setEnabled(false);
			shopcar_edit.setEnabled(false);
			img_shopcar_select.setEnabled(false);
		}
		initview();				//页面初始化
		initlistener();			//初始化监听事件
	}
	
	/**
	 * 获取购物车列表
	 */
	private void getShopcarlist(){
		// onDestroy nulls manager, so a null here means the screen is gone and no request is
		// queued.
		if (manager == null) {		//页面已关闭
			return;
		}
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid",uid);
				// Blocking POST, which is why this runs on the pool thread rather than the UI
				// thread.
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getCartList_url)), pram);
				if (res != null && !"".equals(res)) {
					try {
						// On a null or empty response this block is skipped and the previous list
						// is posted again; on a JSONException the posted list is the fresh empty
						// one.
						list = new ArrayList<Order>();
						list = Utils.analygetCartList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}
	
	/** 删除购物车列表中的商品*/
	private void deleteCart(){
		// Requires setDelJs to have filled delJs with the ids to remove.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that a failed or unparsable request leaves null, which Handler
				// case 14 treats as failure; the Handler reads this field, not msg.obj.
				delCallback = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid",uid);
				pram.put("cartInfo",delJs.toString());
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.deleteCart_url)), pram);
				if (res != null && !"".equals(res)) {
					try {
						delCallback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = delCallback;
				msg.what = 14;
				handler.sendMessage(msg);
			}
		});
	}
	
	/** 提交购物车修改信息*/
	private void submitShopcarInfo(){
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				// Reset for the same reason as delCallback: any outcome other than a parsed "1"
				// shows the failure toast in case 13.
				callback = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid",uid);
				pram.put("cartInfo",js);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.changeCart_url)), pram);
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 13;
				handler.sendMessage(msg);
			}
		});
	}
	
	/** 显示总价*/
	private void showTotalPrice(){
		// The local totalPrice hides the field of the same name, so only count keeps the result.
		Double price,totalPrice = 0.0;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			// Sums each shop entry's total string and skips empty ones, e.g. "12.5" and "7.5" give
			// 20.0, which becomes the base for later money broadcasts.
			if(!"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())){
				price = Double.parseDouble(Constant.cacheOrderlist.get(i).getTotalPrice());
				totalPrice = totalPrice + price;
			}
		}
		shopcar_totalprice.setText(""+ subTwoNum(totalPrice));
		count = totalPrice;
	}
	
	 /**
	  * Handles "tkw.shopcar_update": type "2" changes the total, type "3" syncs the select-all
	  * state.
	  */
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {
       		String type;
            if (intent.getAction().equals("tkw.shopcar_update")) {
            	type = intent.getStringExtra("type");
            	if("2".equals(type)){
            		// Adds the item delta to the running total, e.g. count 20.0 with money 5.5
            		// shows 25.5; a missing extra adds 0.
            		Double tempprice = intent.getDoubleExtra("money", 0);
            		count = count + tempprice;
            		shopcar_totalprice.setText(""+ subTwoNum(count));
            	}else if("3".equals(type)){
            		// Sets the icon and both static flags together, so a later tap on the
            		// select-all button toggles from the state the list reported.
            		boolean flag = intent.getBooleanExtra("state", false);
            		if(flag){
            			img_shopcar_select.setImageResource(R.drawable.circle2_cart);
            			isAllSelect = true;
            			isSelect = true;
            		}else{
            			img_shopcar_select.setImageResource(R.drawable.circle1_cart);
            			isAllSelect = false;
            			isSelect = false;
            		}
            		
            	}
            	
            }  
        }
    };
    
	/**
	 * Takes cart JSON from the "josn" extra (key spelled as sent) and posts it to the server.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("tkw.shopcar_submit_back")) {
				js = intent.getStringExtra("josn");
				submitShopcarInfo();
			}
		}
	};  
	 
	/** 注册广播接收器*/
    public void registerBoradcastReceiver() {  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("tkw.shopcar_update");    
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("tkw.shopcar_submit_back");    
        // 只收本应用的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both receivers must stay registered until onDestroy, which unregisters each one
            // exactly once.
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);  
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }  
	
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		shopcar_edit.setOnClickListener(this);
		layout_pay.setOnClickListener(this);
		img_shopcar_select.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	/**
	 * Called after the network check, so the header views are shown in both the online and offline
	 * cases.
	 */
	private void initview() {					//页面前期初始化
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		shopcar_edit.setVisibility(View.VISIBLE);
		shopcar_edit.setImageResource(R.drawable.delete_cart);
		page_title.setText(R.string.my_shop_car);
		myShopcar_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void findViewById() {
		myShopcar_lv_id = (ListView) this.findViewById(R.id.myShopcar_lv_id);
		img_shopcar_select = (ImageView) this.findViewById(R.id.img_shopcar_select);
		back_img_id = (LinearLayout) this.findViewById(R.id.back_img_id);
		page_title = (TextView) this.findViewById(R.id.page_title);
		shopcar_edit = (ImageView) this.findViewById(R.id.search_img_id);
		shopcar_totalprice = (TextView) this.findViewById(R.id.shopcar_totalprice);
		layout_pay = (LinearLayout) this.findViewById(R.id.layout_pay);
		// The user id for every request is read once here and reused by all three network tasks.
		uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		sqliteHelper = new ShopcarSqliteHelper(this);
		show_noData = (RelativeLayout) this.findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) this.findViewById(R.id.show_noNetwork);
		update_data = (TextView) this.findViewById(R.id.update_data);
		// Resets the static state carried over from any earlier instance of this screen.
		flag = true;
		isAllSelect = false;
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int pontion, long arg3) {
			// Hands the current cache to the details screen through the shared constant before
			// leaving.
			Constant.cacheShopcarlist = Constant.cacheOrderlist;
			Intent intent = new Intent(MyShopCarActivity.this, GoodsInfoActivity.class);
			if(isNetworkConnected(getApplicationContext())){
				// The tapped position indexes the server list field; the size check stops a stale
				// position from going out of bounds.
				if(list != null && list.size() > pontion){
					intent.putExtra("type", "1");
					intent.putExtra("goods_id", list.get(pontion).getId());
					MyShopCarActivity.this.startActivity(intent);
				}
			}else{
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};
	
	/**
	 * Custom delete-confirmation dialog: confirming starts deleteCart and then closes; cancelling
	 * only closes, and touches outside are ignored.
	 */
	public void delDialog() {
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.del_dialog,null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout layout_cancl = (LinearLayout) view.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(getString(R.string.dia_order));
		dialog.setContentView(view);
		layout_cancl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		layout_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				deleteCart();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dia_goods));
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteCart();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	Handler handler = new Handler() {		//刷新列表及处理请求结果
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 12:
				if (manager == null) {		//页面已关闭，不再建适配器
					break;
				}
				// The worker posts an ArrayList, so this cast holds for messages from
				// getShopcarlist.
				list = (ArrayList<Order>) msg.obj;
				// Empty cart: an empty adapter replaces the old rows, the pay, delete and
				// select-all controls are disabled, and the no-data view is shown.
				if(list == null || list.size() == 0){
					if(adapter != null) adapter.unregisterBoradcastReceiver();	//旧适配器不再收广播
					adapter = new ShopcarAdapter(MyShopCarActivity.this, new ArrayList<Order>(), "3");
					myShopcar_lv_id.setAdapter(adapter);
					layout_pay.setEnabled(false);
					shopcar_edit.setEnabled(false);
					img_shopcar_select.setEnabled(false);
					show_noData.setVisibility(View.VISIBLE);
				}else if(list != null && list.size() > 0){
					show_noData.setVisibility(View.GONE);
					layout_pay.setEnabled(true);
					shopcar_edit.setEnabled(true);
					img_shopcar_select.setEnabled(true);
					// A non-empty result is saved to SQLite so onResume can rebuild the list from
					// it without a network call.
					sqliteHelper.addOrderList(list);
					if(adapter != null) adapter.unregisterBoradcastReceiver();	//旧适配器不再收广播
					adapter = new ShopcarAdapter(MyShopCarActivity.this, list, "3");
					myShopcar_lv_id.setAdapter(adapter);
					// Makes the server list the shared cache that selection, deletion and checkout
					// read.
					Constant.cacheOrderlist=list;
				}
				stopProgressDialog();
				break;
			case 13:
				// Only "1" counts as success; "2", null and any other value show the same failure
				// toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.do_succeed));
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.do_fial));
				}else{
					showToast(getString(R.string.do_fial));
				}
				break;
			case 14:
				if ("1".equals(delCallback)) {
					// Deleted items may have been part of the total, so it is zeroed before the
					// list reloads.
					count = 0.0;
					shopcar_totalprice.setText(""+ subTwoNum(count));
					showToast(getString(R.string.do_succeed));
					if(isNetworkConnected(getApplicationContext())){
						getShopcarlist();	//删除商品成功重新获取购物车列表
					}else{
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("2".equals(delCallback)) {
					showToast(getString(R.string.do_fial));
				}else{
					showToast(getString(R.string.do_fial));
				}
				break;
			case 0:
				// Sent from the offline refresh path so the progress dialog stays visible for 500
				// ms before it closes.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				},500);
				break;
			}
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		if(adapter != null) adapter.unregisterBoradcastReceiver();
		// Nulling manager is the signal that getShopcarlist and Handler case 12 check, so a late
		// result does not build an adapter for a closed screen.
		manager = null;
	};
	
	@Override
	protected void onStop(){
		super.onStop();
		// Tells onResume that the screen is coming back from another screen rather than being
		// first shown.
		flag = false;
	}
	
	/** 移除未选中的商品，并根据选中商品确定claim*/
	public void setOrderList(){
		// Starts as "2" and becomes "1" if any item left in the list has nature "1".
		claim = "2";
		if(Constant.cacheOrderlist.size() > 0){
			for (Iterator<Order> iterator = Constant.cacheOrderlist.iterator(); iterator.hasNext();) { 
				Order order = iterator.next();
				List<Order> list = order.getOrderList();
				for(Iterator<Order> iterator1 = list.iterator();iterator1.hasNext();){
					Order order1 = iterator1.next();
					if(order1 == null || !order1.getIsselect()){
						// Subtracts the removed item from its shop total, e.g. total "30.0" minus
						// price "5.0" times count "2" leaves "20.0".
						if(!"".equals(order1.getPrice()) & !"".equals(order1.getCount())){
							order.setTotalPrice(Double.parseDouble(order.getTotalPrice()) - (Double.parseDouble(order1.getPrice()) * Integer.parseInt(order1.getCount())) + "");
						}
						iterator1.remove();
						// A shop entry whose item list is now empty is dropped, so the shared
						// cache keeps only selected items for the order screen.
						if(list == null || list.size() < 1){
							iterator.remove(); 
						}
					}else{
						if(order1.getNature() != null){
							if("1".equals(order1.getNature())){
								claim = "1";
							}
						}
							
					}
				}
			}
		}
	}
	
	/** 生成待删除商品的JSON数组*/
	public void setDelJs(){
		// Builds an array of {"id": ...} for each selected item; an empty array means nothing is
		// selected, which onClick checks.
		delJs = new JSONArray();
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			for (int j = 0; j < Constant.cacheOrderlist.get(i).getOrderList().size(); j++) {
				if(Constant.cacheOrderlist.get(i).getOrderList().get(j).getIsselect()){
					if(!"".equals(Constant.cacheOrderlist.get(i).getOrderList().get(j).getPrice())){
						delCount = delCount + Double.parseDouble(Constant.cacheOrderlist.get(i).getOrderList().get(j).getPrice());
					}
					JSONObject jso = new JSONObject();
					try {
						jso.put("id", Constant.cacheOrderlist.get(i).getOrderList().get(j).getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					delJs.put(jso);
				}
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		// The cache is reloaded from SQLite on each resume, and the icon and total are reset to
		// the unselected state.
		Constant.cacheOrderlist = sqliteHelper.getOrder();
		img_shopcar_select.setImageResource(R.drawable.circle1_cart);
		// False only after onStop, so the first resume after onCreate keeps the adapter built from
		// the network result.
		if(!flag){
			if(sqliteHelper.getOrder().size() > 0){
				if(adapter != null) adapter.unregisterBoradcastReceiver();	//旧适配器不再收广播
				adapter = new ShopcarAdapter(MyShopCarActivity.this, Constant.cacheOrderlist, "3");
				myShopcar_lv_id.setAdapter(adapter);
				isAllSelect = true;
			}
		}
		count = 0.0;
		shopcar_totalprice.setText(""+ subTwoNum(count));
	};
	
	/** 判断购物车列表中是否有被勾选的商品*/
	private void checkListSize(){
		// The break leaves only the inner loop; the outer loop keeps scanning, but isSelect cannot
		// turn false again.
		isSelect = false;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			for (int j = 0; j < Constant.cacheOrderlist.get(i).getOrderList().size(); j++) {
				if(Constant.cacheOrderlist.get(i).getOrderList().get(j).getIsselect()){
					isSelect = true;
					break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.update_data:
			startProgressDialog();
			if(isNetworkConnected(getApplicationContext())){
				show_noNetwork.setVisibility(View.GONE);
				layout_pay.setEnabled(true);
				shopcar_edit.setEnabled(true);
				img_shopcar_select.setEnabled(true);
				getShopcarlist();
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
				layout_pay.setEnabled(false);
				shopcar_edit.setEnabled(false);
				img_shopcar_select.setEnabled(false);
				// Offline: the progress dialog opened above closes after the delay set in Handler
				// case 0.
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.back_img_id:
			finish();
			break;
		// This id is bound to shopcar_edit, the delete icon set in initview.
		case R.id.search_img_id:
			// The id array must be built before it is checked and before the dialog's deleteCart
			// sends it.
			setDelJs();
			if(delJs.length() == 0){
				showToast(getString(R.string.select_goods_delete));
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.img_shopcar_select:
			// Mode "1" rebuilds the list all selected and totals every shop; mode "2" rebuilds it
			// unselected and zeroes the total.
			isAllSelect = !isAllSelect;
			if(isAllSelect){
				img_shopcar_select.setImageResource(R.drawable.circle2_cart);
				if(adapter != null) adapter.unregisterBoradcastReceiver();	//旧适配器不再收广播
				adapter = new ShopcarAdapter(MyShopCarActivity.this,Constant.cacheOrderlist, "1");
				myShopcar_lv_id.setAdapter(adapter);
				showTotalPrice();
			}else{
				img_shopcar_select.setImageResource(R.drawable.circle1_cart);
				if(adapter != null) adapter.unregisterBoradcastReceiver();	//旧适配器不再收广播
				adapter = new ShopcarAdapter(MyShopCarActivity.this,Constant.cacheOrderlist, "2");
				myShopcar_lv_id.setAdapter(adapter);
				count = 0.0;
				shopcar_totalprice.setText(""+ subTwoNum(count));
			} 
			break;
		case R.id.layout_pay:
			try {
				// Exceptions from parsing prices in setOrderList are caught below, so a bad value
				// just leaves the tap with no effect.
				checkListSize();
				if(!isSelect){
					showToast(getString(R.string.select_goods_pay));
				}else{
					// Prunes the shared cache to the selected items and sets claim before both are
					// passed to the order screen.
					setOrderList();
					it.putExtra("totalPrice", count);
					it.putExtra("fromCart", "1");
					it.putExtra("claim", claim);
					it.setClass(MyShopCarActivity.this, SubmitOrderActivity.class);
					startActivityForResult(it,101);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 200 closes the cart whatever the request code, so the user does not return
		// to a cart that was already ordered.
		if(resultCode == 200){		//订单提交完成，返回后关闭当前页面
			finish();
		}
	}

}
