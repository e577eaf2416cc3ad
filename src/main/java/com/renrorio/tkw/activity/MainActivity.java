/*
 * Main tab container hosting five activities, with a marker view that slides above the selected
 * tab. Each composeLayout call inflates a tab indicator and appends its icon to imageList, so
 * indices 0 to 4 follow the order in which init adds the tabs. On every tab change, all icons are
 * reset to their unselected images, the chosen tab's icon is swapped for its selected image, and
 * moveTopSelect animates the marker from the previous tab's centre to the new one. The first
 * marker placement is posted with a 500 ms delay, by which point layout has normally given the tab
 * views their widths.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.tkw.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	public TabHost tabHost;
	/**
	 * The tab the marker currently sits over; the next animation starts from there.
	 */
	public int mCurSelectTabIndex = 0;
	int statusBarHeight;
	public List<ImageView> imageList = new ArrayList<ImageView>();

	/**
	 * Used both as the handler's message code and as the index of the first tab.
	 */
	private final int INIT_SELECT = 0;
	private final int DELAY_TIME = 500;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	private void init() {
		tabHost = getTabHost();

		// 创建tab标签
		tabHost.setup();

		// 添加首页
		Intent menuIntent = new Intent(this, HomeActivity.class);
		// The first tab starts with its selected icon, since onTabChanged has not run yet.
		tabHost.addTab(tabHost
				.newTabSpec("menu_tab")
				.setIndicator(
						composeLayout(R.drawable.tableicon_home2,
								R.string.shouye)).setContent(menuIntent));

		// 添加供求
		Intent productIntent = new Intent(this, GoodsClassActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("product_tab")
				.setIndicator(
						composeLayout(R.drawable.tableicon_class1,
								R.string.gongqiu)).setContent(productIntent));
		
		// 添加资讯
		Intent homeIntent = new Intent(this, InformationActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("home_tab")
				.setIndicator(
						composeLayout(R.drawable.tableicon_study1,
								R.string.zixun)).setContent(homeIntent));

		// 添加商家
		Intent goodcarIntent = new Intent(this, MerchantActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("navigation_tab")
				.setIndicator(
						composeLayout(R.drawable.tableicon_shop1, R.string.shop))
				.setContent(goodcarIntent));

		
		//add more tab....
		Intent moreIntent = new Intent(this, MoreActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("more_tab")
				.setIndicator(
						composeLayout(R.drawable.tableicon_more1, R.string.more))
				.setContent(moreIntent));

		tabHost.setBackgroundResource(R.drawable.tablebar_bg); // 设置背景
		tabHost.setCurrentTab(INIT_SELECT);
		tabHost.setOnTabChangedListener(this);
		// Marker placement is delayed because tab and marker widths are read from laid-out views.
		initCurSelectTab();
	}

	public void initCurSelectTab() {
		Message msg = new Message();
		msg.what = INIT_SELECT;
		initSelectTabHandle.sendMessageDelayed(msg, DELAY_TIME);
	}

	@SuppressLint("HandlerLeak")
	private Handler initSelectTabHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INIT_SELECT:
				moveTopSelect(INIT_SELECT);
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void moveTopSelect(int selectIndex) {
		View topSelect = findViewById(R.id.tab_top_select);

		// Centre of the current tab is its left edge plus half its width. For tabs 144 px wide and
		// a 40 px marker, tab 0 gives startMid 72 and startLeft 52.
		int startMid = tabHost.getTabWidget()
				.getChildAt(mCurSelectTabIndex).getLeft()
				+ tabHost.getTabWidget().getChildAt(mCurSelectTabIndex)
						.getWidth() / 2;

		int startLeft = startMid - topSelect.getWidth() / 2;

		// For tab 2 in the same layout, endMid = 288 + 72 = 360 and endLeft = 340.
		int endMid = tabHost.getTabWidget().getChildAt(selectIndex).getLeft()
				+ tabHost.getTabWidget().getChildAt(selectIndex).getWidth() / 2;

		int endLeft = endMid - topSelect.getWidth() / 2;
		// TranslateAnimation offsets are relative to the view's own position, so the end is
		// reduced by the marker's layout left. With that at 0, the marker moves from 52 to 340 px.
		TranslateAnimation animation = new TranslateAnimation(startLeft,
				endLeft - topSelect.getLeft(), 0, 0);

		animation.setDuration(200);
		// Keeps the marker at its end position after the animation.
		animation.setFillAfter(true);
		topSelect.bringToFront();
		topSelect.startAnimation(animation);
		mCurSelectTabIndex = selectIndex;
	}

	// 添加tab页面
	public View composeLayout(int iconRes, int resid) {

		View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom, null);

		ImageView image = (ImageView) view.findViewById(R.id.tab_img);
		TextView text = (TextView) view.findViewById(R.id.tab_name);

		// The icon's position in imageList must match the tab's position, because onTabChanged
		// addresses icons by index.
		imageList.add(image);

		image.setImageResource(iconRes);
		text.setText(resid);

		return view;
	}

	// tab切换事件监听
	public void onTabChanged(String tabId) {
		// Resets every icon to its unselected image before highlighting the new one.
		imageList.get(0).setImageDrawable(
				getResources().getDrawable(R.drawable.tableicon_home1));
		imageList.get(1).setImageDrawable(
				getResources().getDrawable(R.drawable.tableicon_class1));
		imageList.get(2).setImageDrawable(
				getResources().getDrawable(R.drawable.tableicon_study1));
		imageList.get(3).setImageDrawable(
				getResources().getDrawable(R.drawable.tableicon_shop1));
		imageList.get(4).setImageDrawable(
				getResources().getDrawable(R.drawable.tableicon_more1));

		// Tab tags map to indices: menu_tab 0, product_tab 1, home_tab 2, navigation_tab 3,
		// more_tab 4.
		if (tabId.equalsIgnoreCase("home_tab")) {
			imageList.get(2).setImageDrawable(
					getResources().getDrawable(R.drawable.tableicon_study2)); // 对资讯选中状态图片进行更换
			moveTopSelect(2); // 跳转到3界面，资讯

		} else if (tabId.equalsIgnoreCase("menu_tab")) {

			imageList.get(0).setImageDrawable(
					getResources().getDrawable(R.drawable.tableicon_home2));
			moveTopSelect(0);

		} else if (tabId.equalsIgnoreCase("product_tab")) {

			imageList.get(1).setImageDrawable(
					getResources().getDrawable(R.drawable.tableicon_class2));
			moveTopSelect(1);

		} else if (tabId.equalsIgnoreCase("navigation_tab")) {

			imageList.get(3).setImageDrawable(
					getResources().getDrawable(R.drawable.tableicon_shop2));
			moveTopSelect(3);

		} 
		else if (tabId.equalsIgnoreCase("more_tab")) {

			imageList.get(4).setImageDrawable(
					getResources().getDrawable(R.drawable.tableicon_more2));
			moveTopSelect(4);

		}

	}
}
