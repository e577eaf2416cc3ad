/*
 * Shows the stored user's saved favourites on one ListView, split into three tabs: merchants,
 * goods and news. onResume and the refresh button clear every list and post a pool task that sends
 * the user id to the collect-list endpoint. The parsed list comes back to the main thread as
 * message 1000. There, splitCollect sorts each entry into a typed list by its type field, and
 * showAdapter binds the list for the current tab. Tab clicks only rebind lists that are already
 * split, with no network call. The selected states of the three tab views, kept in step with
 * selecttype, decide which list an item click indexes.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.CollectListAdapter;
import com.renrorio.tkw.adapter.GoodsListAdapter;
import com.renrorio.tkw.adapter.InformationListAdapter;
import com.renrorio.tkw.adapter.MerchantListAdapter;
import com.renrorio.tkw.beans.CollectListBean;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.beans.InformationBean;
import com.renrorio.tkw.beans.MerchantListBean;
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

public class CollectListActivity extends StsActivity implements
		View.OnClickListener {

	LinearLayout back_img_id;// 返回
	TextView page_title;// 标题
	ListView listView;// 列表
	/**
	 * Raw list as parsed from the server; null until the first fetch, then replaced by every
	 * fetch.
	 */
	List<CollectListBean> collectListBean;// 我的收藏
	/**
	 * These three typed lists are filled only by splitCollect and start empty, so a tab clicked
	 * before any load shows the no-data panel.
	 */
	List<GoodsListBean> goodsListBean = new ArrayList<GoodsListBean>();
	List<MerchantListBean> merchantListBean = new ArrayList<MerchantListBean>();
	List<InformationBean> infoListBean = new ArrayList<InformationBean>();
	/** 信息类型：1为商家信息，2为公求信息，3为商业资讯 */
	String selecttype = "2";
	TextView collect_goods;// 商品
	TextView collect_info;// 资讯
	TextView collect_merchant;// 商家
	CollectListAdapter adapter;// 适配器
	MerchantListAdapter merchantAdapter;
	GoodsListAdapter goodsAdapter;
	InformationListAdapter infoAdapter;
	ThreadPoolManager manager;
	RelativeLayout show_noNetwork;
	TextView update_data;
	RelativeLayout show_noData;
	/**
	 * Row index that message 11 removes from collectListBean after the server reports a successful
	 * delete.
	 */
	int pos;
	/**
	 * Result code written by delete's pool thread and carried in message 11; it is reset to null
	 * first, so a failed or unparsable request sends null, which matches neither the "1" nor the
	 * "2" branch.
	 */
	private String callback;
	LinearLayout layout_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		manager = ThreadPoolManager.getInstance();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the favourites are fetched again each time;
		// offline, only the no-network panel shows and the tab menu is hidden.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			layout_menu.setVisibility(View.VISIBLE);
			startProgressDialog();
			getNetData();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			layout_menu.setVisibility(View.GONE);
		}

	}

	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (ListView) findViewById(R.id.listView_collect);
		collect_goods = (TextView) findViewById(R.id.collect_goods);
		collect_info = (TextView) findViewById(R.id.collect_info);
		collect_merchant = (TextView) findViewById(R.id.collect_merchant);
		// Preselected to agree with the initial selecttype "2", so the first item click indexes
		// goodsListBean.
		collect_goods.setSelected(true);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		setEvent();
	}

	private void setEvent() {
		page_title.setText(getString(R.string.my_collect));
		listView.setOnItemClickListener(listOnItemClickListener);
		back_img_id.setOnClickListener(this);
		collect_goods.setOnClickListener(this);
		collect_merchant.setOnClickListener(this);
		collect_info.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	// listView点击事件
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each branch reads the list bound by showAdapter for the selected tab, so arg2, the
			// row position, indexes the same list the user sees.
			Intent in = null;
			if (collect_merchant.isSelected()) {
				in = new Intent(getApplicationContext(),
						MerchantDetailsActivity.class);
				in.putExtra("merchant_id", merchantListBean.get(arg2)
						.getId());
			} else if (collect_goods.isSelected()) {
				in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.get(arg2).getId());
				in.putExtra("type", "1");
			} else if (collect_info.isSelected()) {
				in = new Intent(getApplicationContext(),
						InformationInfoActivity.class);
				in.putExtra("information_id", infoListBean.get(arg2).getId());
			}
			startActivity(in);
		}
	};

	// 分离出商家、资讯、公求信息
	private void splitCollect() {
		// Only appends to the three typed lists; it relies on getNetData having replaced them with
		// empty lists before the fetch, otherwise entries would appear twice.
		for (int i = 0; i < collectListBean.size(); i++) {
			CollectListBean cBean = new CollectListBean();
			cBean = collectListBean.get(i);
			if (!"".equals(cBean) && cBean != null) {
				// The server fields are reused per type: addr_price becomes a merchant's address,
				// a goods price or a news time, and tel_intro becomes the intro or the news
				// content. Entries of any other type are dropped.
				if ("1".equals(cBean.getType())) {// 商家
					MerchantListBean bean = new MerchantListBean();
					// Appending "" turns each getter's value into a String; a null value becomes
					// the text "null".
					bean.setAddress(cBean.getAddr_price() + "");
					bean.setIcon(cBean.getPath() + "");
					bean.setId(cBean.getId() + "");
					bean.setIntro(cBean.getTel_intro() + "");
					bean.setCompany(cBean.getName() + "");
					merchantListBean.add(bean);
				} else if ("2".equals(cBean.getType())) {// 公求信息
					GoodsListBean bean = new GoodsListBean();
					bean.setDiscount(cBean.getDiscount() + "");
					bean.setIcon(cBean.getPath() + "");
					bean.setPrice(cBean.getAddr_price() + "");
					bean.setOriginalPrice(cBean.getOriginalPrice() + "");
					bean.setId(cBean.getId() + "");
					bean.setIntro(cBean.getTel_intro() + "");
					bean.setName(cBean.getName() + "");

					goodsListBean.add(bean);
				} else if ("3".equals(cBean.getType())) {// 资讯
					InformationBean bean = new InformationBean();
					bean.setContent(cBean.getTel_intro() + "");
					bean.setId(cBean.getId() + "");
					bean.setPath(cBean.getPath() + "");
					bean.setIsnew(cBean.getIsNew() + "");
					bean.setTitle(cBean.getName() + "");
					bean.setTime(cBean.getAddr_price() + "");

					infoListBean.add(bean);
				}
			}
		}
	}

	// 显示适配器
	private void showAdapter(String type) {
		// Builds a new adapter over the current list on every call; a type other than "1", "2" or
		// "3" leaves the existing adapter in place.
		if ("1".equals(type)) {
			merchantAdapter = new MerchantListAdapter(getApplicationContext(),
					merchantListBean);
			listView.setAdapter(merchantAdapter);
		} else if ("2".equals(type)) {
			goodsAdapter = new GoodsListAdapter(getApplicationContext(),
					goodsListBean);
			listView.setAdapter(goodsAdapter);
		} else if ("3".equals(type)) {
			infoAdapter = new InformationListAdapter(getApplicationContext(),
					infoListBean);
			listView.setAdapter(infoAdapter);
		}
	}

	// 联网删除
	private void delete(final String id, final String type) {
		// The dialog is shown before the network check, so the offline branch must stop it again.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				// The request runs on a pool thread and reports only through handler, because
				// views may be touched only on the main thread; nothing is posted once onDestroy
				// has set manager to null.
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id",
								getString(R.string.platform_id));
						pram.put("business_id",
								getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil
								.getUserInfo(getApplicationContext()).getId());
						pram.put("type", "");
						pram.put("id", type);
						String res = httpUtil.doPost(
								getString(R.string.ip).concat(
										getString(R.string.delete_collect_url)),
								pram);
						if (res != null && !"".equals(res)) {
							try {
								callback = Utils.analyCheck(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Message 11 carries the code from Utils.analyCheck: the handler treats
						// "1" as success and "2" as failure.
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 11;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	// 联网取数据
	private void getNetData() {
		// Fresh lists are created before the request, so splitCollect starts from empty ones. If
		// the fetch fails, collectListBean stays this empty list.
		collectListBean = new ArrayList<CollectListBean>();
		goodsListBean = new ArrayList<GoodsListBean>();
		merchantListBean = new ArrayList<MerchantListBean>();
		infoListBean = new ArrayList<InformationBean>();
		listView.setAdapter(null);	// 旧的行属于刚清空的列表
		if (manager != null) {
			// Posts platform_id, business_id and uid. An empty response or a JSON error leaves the
			// empty list in place, so the handler shows the no-data panel.
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							getString(R.string.platform_id));
					pram.put("business_id",
							getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil
							.getUserInfo(getApplicationContext()).getId());
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.collect_list_url)), pram);
					if (res != null && !"".equals(res)) {
						try {
							collectListBean = Utils.analyCollectList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = collectListBean;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}
	}

	// handler机制
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// The same list object the worker assigned, now read on the main thread.
				collectListBean = (List<CollectListBean>) msg.obj;
				if (collectListBean == null
						|| "".equals(collectListBean)
						|| collectListBean.size() == 0) {
					show_noData.setVisibility(View.VISIBLE);
				} else {
					splitCollect();
					// All three lists can still be empty when every entry has an unknown type.
					// Example: two entries of type "4" give three empty lists and the no-data
					// panel.
					if (goodsListBean.size() <= 0 && merchantListBean.size() <= 0
							&& infoListBean.size() <= 0) {
						show_noData.setVisibility(View.VISIBLE);
						listView.setAdapter(null);
					} else {
						show_noData.setVisibility(View.GONE);
						// Rebinds the tab the user last chose, so a refresh keeps the current tab
						// rather than returning to goods.
						showAdapter(selecttype);
					}
					
				}
				stopProgressDialog();
				break;

			case 11:

				String code = (String) msg.obj;
				if ("1".equals(code)) {
					// Removes from the unsplit list and rebinds the ListView to a
					// CollectListAdapter over it; the three typed lists keep the removed entry
					// until the next fetch.
					if (collectListBean != null && collectListBean.size() > 0) {
						collectListBean.remove(pos);
						adapter = new CollectListAdapter(
								getApplicationContext(), collectListBean,
								listView);
						listView.setAdapter(adapter);
					} else {
						showToast(getString(R.string.not_hint_data));
					}

					showToast(getString(R.string.delete_succeed));
				} else if ("2".equals(code)) {
					showToast(getString(R.string.delete_fial));
				}
				stopProgressDialog();
				break;
			// Sent by the refresh button when offline; the dialog is closed 500 ms later from a
			// Timer thread.
			case 0:
				new Timer().schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing manager makes any later getNetData or delete call skip posting its request.
		manager = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Retry from the no-network panel; it repeats onResume's check but shows the dialog first,
		// so the offline path posts message 0 to close it.
		case R.id.update_data: // 更新
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				layout_menu.setVisibility(View.VISIBLE);
				getNetData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				layout_menu.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.back_img_id:
			finish();
			break;
		case R.id.collect_goods: // 商品
			// Each tab sets selecttype and the three selected states together, so later fetches
			// and item clicks follow this tab; an empty list shows the no-data panel, clears the
			// ListView and raises a toast.
			selecttype = "2";
			collect_goods.setSelected(true);
			collect_info.setSelected(false);
			collect_merchant.setSelected(false);
			if (goodsListBean.size() > 0) {
				show_noData.setVisibility(View.GONE);
				showAdapter("2");
			} else {
				show_noData.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
				showToast("暂无此类收藏");
			}

			break;
		case R.id.collect_merchant:// 商家
			selecttype = "1";
			collect_merchant.setSelected(true);
			collect_info.setSelected(false);
			collect_goods.setSelected(false);
			if (merchantListBean.size() > 0) {
				show_noData.setVisibility(View.GONE);
				showAdapter("1");
			} else {
				show_noData.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
				showToast("暂无此类收藏");
			}

			break;
		case R.id.collect_info: // 资讯
			selecttype = "3";
			collect_info.setSelected(true);
			collect_goods.setSelected(false);
			collect_merchant.setSelected(false);
			if (infoListBean.size() > 0) {
				show_noData.setVisibility(View.GONE);
				showAdapter("3");
			} else {
				show_noData.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
				showToast("暂无此类收藏");
			}

			break;

		}

	}
}
