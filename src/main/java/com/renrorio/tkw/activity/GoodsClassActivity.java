/*
 * Shows goods categories in a grid and opens BuyGoodsActivity with the id and name of a tapped
 * category. The list is fetched on the thread pool from the classification endpoint using only the
 * platform id and stored in goodslist. Message 100 then tells the handler to bind a new
 * GoodsClassAdapter or show the no-data panel. The retry text repeats the fetch, and the Back key
 * calls exitSystem instead of finishing the activity.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.GoodsClassAdapter;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 商品分类
 */
public class GoodsClassActivity extends StsActivity {

	LinearLayout back_img_id;
	GridView goodsclass_gridviewid;
	/**
	 * Replaced by the pool thread and read on the main thread by the handler and the grid click;
	 * it starts empty, so a failed first load shows no data.
	 */
	List<ClassBeans> goodslist = new ArrayList<ClassBeans>();
	TextView page_title;
	ThreadPoolManager manager;
	TextView update_data; // 重新获取数据
	RelativeLayout show_noData, show_noNetwork; // 无数据、无网络
	/**
	 * handler传值
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// After an empty response or a JSON error, goodslist keeps its previous contents,
				// so a failed retry still shows the last good list.
				if (goodslist != null && goodslist.size() > 0) {
					show_noData.setVisibility(View.GONE);
					show_noNetwork.setVisibility(View.GONE);
					GoodsClassAdapter adapter = new GoodsClassAdapter(
							GoodsClassActivity.this, goodslist);
					goodsclass_gridviewid.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					show_noNetwork.setVisibility(View.GONE);
				}
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsclass);
		manager = ThreadPoolManager.getInstance();
		findViewById(); // findViewById
		initBaseView(); // init base view
		startProgressDialog(); // 显示加载圈圈
		// Offline, the dialog is closed at once, but initListener still runs, so the retry text
		// works once the network returns.
		if (isNetworkConnected(getApplicationContext())) {
			getGoodsClassList(); // 调用接口
		} else {
			stopProgressDialog();
			show_noNetwork.setVisibility(View.VISIBLE);
		}

		initListener();
	}

	private void initBaseView() {
		page_title.setText(getString(R.string.gongqiu));
		back_img_id.setVisibility(View.GONE);
	}

	private void findViewById() {
		goodsclass_gridviewid = (GridView) findViewById(R.id.goodsclass_gridviewid);
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		update_data = (TextView) findViewById(R.id.update_data);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
	}

	/**
	 * 调用商品分类接口
	 */
	private void getGoodsClassList() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(
							(getString(R.string.ip))
									.concat(getString(R.string.goods_classification_url)),
							map);
					if (res != null && !res.equals("")) {
						try {
							goodslist = Utils.analygetInforClassList(res,
									"goods_classification");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent whether or not the request succeeded, so the handler always stops the
					// progress dialog.
					handler.sendEmptyMessage(100);
				}
			});
		}
	}

	private void initListener() {
		// 重新获取数据
		update_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startProgressDialog();
				if (isNetworkConnected(getApplicationContext())) {
					getGoodsClassList();
				} else {
					stopProgressDialog();
					show_noNetwork.setVisibility(View.VISIBLE);
				}

			}
		});

		goodsclass_gridviewid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while offline.
				if (isNetworkConnected(getApplicationContext())) {
					// 做跳转
					try {
						Intent in = new Intent(getApplicationContext(),
								BuyGoodsActivity.class);
						// A category without a usable id still opens BuyGoodsActivity, only
						// without the id and name extras.
						if (goodslist.get(position) != null
								&& goodslist.get(position).getId() != null
								&& !"".equals(goodslist.get(position).getId())) {
							in.putExtra("id", goodslist.get(position).getId());
							in.putExtra("name", goodslist.get(position).getName());
						}
						startActivity(in);

					} catch (Exception e) {

						// Any exception while building or starting the intent is printed, and the
						// tap has no further effect.
						e.printStackTrace();
					}
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the Back key and calls exitSystem from StsActivity, so the default finish does
		// not run; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
