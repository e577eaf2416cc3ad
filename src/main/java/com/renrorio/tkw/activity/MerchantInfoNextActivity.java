/*
 * Shows one merchant's address, phone and intro, fetched by a background POST keyed by the
 * "merchant_id" intent extra. The screen also lets the user dial, navigate, open the merchant's
 * sale listing and toggle a favourite star. onCreate reads the extra, binds views and wires
 * listeners, then, if online, shows a progress dialog and queues getNetData on the thread pool.
 * Worker tasks hand results to the handler under what codes 1000 (merchant bean) and 12 (collect
 * status string), and the handler also reacts to 600 with a delete status. merchantInfoBeans and
 * callback are written by worker threads and read by the handler, and the star icon follows the
 * bean's collect field, where "1" means collected.
 */
package com.renrorio.tkw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.MerchantInfoBean;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MerchantInfoNextActivity extends StsActivity {
	LinearLayout back_img_id;
	TextView merchant_adress, merchant_tel, compaly_intro,look_onsale_tvid;
	ImageView location_imageview, tel_imageview, addcollect_ivid;
	/**
	 * Sent as "id" to the info request and as "type_id" to the collect request, and passed on
	 * unchanged to MerchantInfoActivity.
	 */
	String merchantId;
	/**
	 * Status string from the collect request; each collect run resets it to null first, so a
	 * failed request reports null rather than an older status.
	 */
	String callback;
	/**
	 * Null until the info fetch returns; both the worker and handler case 1000 assign it.
	 */
	MerchantInfoBean merchantInfoBeans;
	ThreadPoolManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info_next);
		manager=ThreadPoolManager.getInstance();
		// Must run before getNetData, whose task reads merchantId when building the request.
		getIntentData();
		init();
		// When offline, no fetch is made and the bean stays null, so the phone button does nothing
		// and the location button shows a toast.
		if(isNetworkConnected(getApplicationContext())){
			startProgressDialog();
			getNetData();
		}else{
			showToast("请检查网络是否正常！");
		}
		

	}

	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		merchant_adress = (TextView) findViewById(R.id.merchant_adress);
		location_imageview = (ImageView) findViewById(R.id.location_imageview);
		merchant_tel = (TextView) findViewById(R.id.merchant_tel);
		tel_imageview = (ImageView) findViewById(R.id.tel_imageview);
		addcollect_ivid = (ImageView) findViewById(R.id.addcollect_ivid);
		compaly_intro = (TextView) findViewById(R.id.compaly_intro);
		look_onsale_tvid=(TextView) findViewById(R.id.look_onsale_tvid);
		// setFlags replaces all of the paint's flags with the underline flag alone, so the text is
		// drawn underlined.
		look_onsale_tvid.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		setEvent();

	}
	/**
	 * A null collect value leaves the star as it is; "1" shows star2 and any other value shows
	 * star1.
	 */
	private void showText(){
		if(merchantInfoBeans!=null&&merchantInfoBeans.getCollect()!=null){
			if(merchantInfoBeans.getCollect().equals("1")){
				addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
			}else{
				addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
			}
		}
		merchant_adress.setText(merchantInfoBeans.getAddress());
		merchant_tel.setText(merchantInfoBeans.getTel());
		compaly_intro.setText(merchantInfoBeans.getIntro());
		
	}

	private void getIntentData() {
		merchantId = getIntent().getStringExtra("merchant_id");

	}

	private void setEvent() {
		location_imageview.setOnClickListener(locationOnClickListener);
		tel_imageview.setOnClickListener(telOnClickListener);
		look_onsale_tvid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MerchantInfoNextActivity.this, MerchantInfoActivity.class);
				intent.putExtra("merchant_id", merchantId);
				startActivity(intent);
				
			}
		});
		back_img_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		addcollect_ivid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty or missing user id shows the login prompt. A bean marked "1" is removed
				// through delcollect using the bean's own id. Otherwise collect() runs, which uses
				// merchantId and so works even before the info has loaded.
				if(isNetworkConnected(getApplicationContext())){
					String uid=SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
					if(uid==null||"".equals(uid)){
						loginAlertDialog();
					}else{
						if(merchantInfoBeans!=null&&merchantInfoBeans.getCollect()!=null&&merchantInfoBeans.getCollect().equals("1")){
							delcollect("1",merchantInfoBeans.getId(), handler);
						}else{
							collect();
						}
					}
				}else{
					showToast(getString(R.string.net_work_not_use));
				}
				
				
			}
		});

	}
	@Override
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getApplicationContext(),
						LoginActivity.class);
				it.putExtra("type", "1");
				startActivity(it);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity, and the view updates below run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The progress dialog is closed whether or not a bean arrived.
			case 1000:
				merchantInfoBeans = (MerchantInfoBean) msg.obj;
				if (merchantInfoBeans != null
						&& !"".equals(merchantInfoBeans)) {
					showText();
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			// Both "1" (added) and "2" (already collected) mark the bean as collected and show the
			// filled star. "3", any other value and null show the failure toast.
			case 12:
				callback = (String) msg.obj;
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					if(merchantInfoBeans!=null){
						merchantInfoBeans.setCollect("1");
					}
					if(merchantInfoBeans!=null&&merchantInfoBeans.getCollect()!=null){
						if(merchantInfoBeans.getCollect().equals("1")){
							addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
						}else{
							addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.merchant_yijing_collect));
					if(merchantInfoBeans!=null){
						merchantInfoBeans.setCollect("1");
					}
					if(merchantInfoBeans!=null&&merchantInfoBeans.getCollect()!=null){
						if(merchantInfoBeans.getCollect().equals("1")){
							addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
						}else{
							addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.collect_fial));
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			// A null status shows nothing. "1" sets collect to "2", so the star switches to the
			// empty icon, and any other status shows the failure toast.
			case 600:
				String delcallback = (String) msg.obj;
				if(delcallback!=null){
					if ("1".equals(delcallback)) {
						showToast(getString(R.string.delcollect_successd));
						if(merchantInfoBeans!=null){
							merchantInfoBeans.setCollect("2");
						}
						if(merchantInfoBeans!=null&&merchantInfoBeans.getCollect()!=null){
							if(merchantInfoBeans.getCollect().equals("1")){
								addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
							}else{
								addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
							}
						}
					} else if ("2".equals(delcallback)) {
						showToast(getString(R.string.delcollect_fial));
					} else {
						showToast(getString(R.string.delcollect_fial));
					}
				}
				
				
				break;
			}
		}

	};

	// 点击导航到该商户的位置
	private View.OnClickListener locationOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Coordinates are passed on as the raw "long_lat" string; a null or empty value shows
			// a toast instead.
			if (merchantInfoBeans != null && !"".equals(merchantInfoBeans.getCoordinates())&&merchantInfoBeans.getCoordinates()!=null) {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						NavigationMerchantActivity.class);
				intent.putExtra("long_lat", merchantInfoBeans.getCoordinates());
				startActivity(intent);
			} else {
				showToast("暂时无法定位该商铺");
			}
		}
	};
	// 点击打电话商户商务号码
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Until the info fetch has produced a bean, taps are ignored.
			if (merchantInfoBeans == null) {	// 商家信息还没取到
				return;
			}
			Intent intent = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + merchantInfoBeans.getTel()));
			startActivity(intent);

		}
	};

	/**
	 * Does nothing when manager is null. Each run always sends what 12, so the handler also hears
	 * about failures.
	 */
	private void collect() {

		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					callback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put(
							"uid",
							SharePerfenceUtil.getUserInfo(
									getApplicationContext()).getId());
					pram.put("type_id", merchantId);
					pram.put("type", "1");
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.collect_url)), pram);
					// A null or empty response, or a JSONException from analyCheck, leaves
					// callback null, which the handler treats as failure.
					if (res != null) {
						try {
							if (!"".equals(res)) {
								callback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 12;
					handler.sendMessage(msg);
				}
			});

		}
	}

	/**
	 * Posts the merchant id plus platform and business ids. The reply is parsed into the shared
	 * bean and sent as what 1000.
	 */
	private void getNetData() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", merchantId);
					// uid is added only when it is non-null, so a guest still gets the merchant
					// data.
					if(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()!=null){
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.subbranch_info_url)),
							pram);
					// If the request or parsing fails, the bean keeps its previous value; on the
					// first load that is null, which leads to the no-data toast.
					if (res != null) {
						try {
							if (!"".equals(res)) {
								merchantInfoBeans = Utils.analyMerchantInfo(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = merchantInfoBeans;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});

		}
	}

}
