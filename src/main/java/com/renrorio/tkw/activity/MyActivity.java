/*
 * Account screen that shows who is logged in and links to collections, the shopping cart and
 * orders. setEvent reads the stored user info to fill the title, and cheakLogin uses the stored
 * name to choose the text of the login/logout label. Clicking that label opens LoginActivity,
 * closes this screen and clears the stored user info.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.LoginInfo;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;

public class MyActivity extends StsActivity {
	LinearLayout back_img_id;
	RelativeLayout layout_my_order,layout_goods_collect,
	layout_my_shopcar;
	TextView page_title,userState;
	ThreadPoolManager manager;
	LoginInfo loginInfo;
	String memberName;

	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Keeps its own task-manager reference; onDestroy sets it back to null.
		manager = ThreadPoolManager.getInstance();
		init();
		if (!isNetworkConnected(getApplicationContext())) {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		userState = (TextView) findViewById(R.id.user_state);
		layout_goods_collect = (RelativeLayout) findViewById(R.id.layout_goods_collect);
		layout_my_shopcar = (RelativeLayout) findViewById(R.id.layout_my_shopcar);
		layout_my_order = (RelativeLayout) findViewById(R.id.layout_my_order);
		setEvent();
	}

	private void setEvent() {
		loginInfo = SharePerfenceUtil.getUserInfo(getApplicationContext());
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(backOnClickListener);
		// Only a null name uses the fallback title; an empty name gives an empty title, while
		// cheakLogin counts empty and null alike.
		if(SharePerfenceUtil.getUserInfo(getApplicationContext()).getName()!=null){
			page_title.setText(SharePerfenceUtil.getUserInfo(getApplicationContext()).getName());
		}else{
			page_title.setText(getString(R.string.more_set_user));
		}
		userState.setOnClickListener(stateOnClickListener);
		layout_goods_collect.setOnClickListener(goodscollectOnClickListener);
		layout_my_shopcar.setOnClickListener(shopcarOnClickListener);
		layout_my_order.setOnClickListener(orderOnClickListener);
		cheakLogin();
	}

	//切换用户
	private OnClickListener stateOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The new screen starts only after this click handler returns, so it reads the user
			// info after setUserInfo has cleared it.
			startActivity(new Intent(MyActivity.this, LoginActivity.class));
			finish();
			SharePerfenceUtil.setUserInfo(getApplicationContext(),null);
		}
	};

	//收藏商品
	private OnClickListener goodscollectOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyActivity.this, CollectListActivity.class);
			// type "2" and a title string tell CollectListActivity what to list.
			intent.putExtra("type", "2");
			intent.putExtra("title", getString(R.string.my_collect_goods));
			startActivity(intent);
		}
	};

	//购物车
	private OnClickListener shopcarOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyActivity.this, MyShopCarActivity.class);
			startActivity(intent);
		}
	};

	//已购信息
	private OnClickListener orderOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(MyActivity.this, MyOrderActivity.class);
			 startActivity(intent);
		}
	};

	
	//监测登录
	private void cheakLogin() {
		memberName = SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
		// Empty or null means not logged in, so the label offers login; otherwise it offers
		// logout.
		if("".equals(memberName)||memberName==null){
			userState.setText(getString(R.string.my_order_login));
		}else{
			userState.setText(getString(R.string.cancel_login));
		}
		
	}

	private OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}
}
