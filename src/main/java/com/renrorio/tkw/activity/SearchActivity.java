/*
 * Shows search results for a name and type passed in the launching intent. onCreate reads those
 * extras, binds the views and listeners, then shows a progress dialog and queues a background task
 * on the thread pool that posts the query and parses the JSON reply into searchLists. The task
 * hands the list to the main-thread handler under message code 1000, which fills the list view or
 * shows the no-data layout and dismisses the dialog. Tapping a row opens a merchant, goods or
 * information page, chosen by the row's type.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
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
import com.renrorio.tkw.adapter.SearchListAdapter;
import com.renrorio.tkw.beans.SearchList;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchActivity extends StsActivity {
	private TextView title;
	private LinearLayout backImage;
	// 网络获取
	ThreadPoolManager manager;
	ListView listView;
	RelativeLayout show_noData;
	// 适配器
	SearchListAdapter adapter;
	// 数据
	List<SearchList> searchLists;

	String name;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.search_list);
		// Extras must be read before the network task is queued, because the task reads name and
		// type.
		getIntentData();
		init();
		getdataformnet();
	}

	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("name")) {
			name = in.getStringExtra("name");
		}
		if (in.hasExtra("type")) {
			type = in.getStringExtra("type");
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (LinearLayout) findViewById(R.id.back_img_id);
		listView = (ListView) findViewById(R.id.listView_search);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.search_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			if (searchLists.get(arg2) != null) {
				Intent in = new Intent();
				// The row type is tested with "1".contains(...), so "1" matches here, and an empty
				// type string would also land in this branch because every string contains the
				// empty string.
				if ("1".contains(searchLists.get(arg2).getType())) {
					in.setClass(getApplicationContext(), MerchantInfoActivity.class);
					in.putExtra("merchant_id", searchLists.get(arg2).getId());
				} else if ("2".contains(searchLists.get(arg2).getType())) {
					in.setClass(getApplicationContext(), GoodsInfoActivity.class);
					in.putExtra("goods_id", searchLists.get(arg2).getId());
					in.putExtra("type", "1");
				} else if ("3".contains(searchLists.get(arg2).getType())) {
					in.setClass(getApplicationContext(), InformationInfoActivity.class);
					in.putExtra("information_id", searchLists.get(arg2).getId());
				}
				startActivity(in);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread, so the list view and dialog can be touched here although the
		// data came from a pool thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				searchLists = (List<SearchList>) msg.obj;
				Log.i("wowo", "wowo" + searchLists);
				// A null list (request failed or unparsed) and an empty list both show the no-data
				// layout.
				if (searchLists != null && searchLists.size() > 0) {
					adapter = new SearchListAdapter(getApplicationContext(), searchLists);
					listView.setAdapter(adapter);
					show_noData.setVisibility(View.GONE);
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				stopProgressDialog();
			}

		};
	};

	private void getdataformnet() {
		startProgressDialog();
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The name extra must have been supplied, since it is trimmed here before being
				// sent.
				pram.put("name", name.trim());
				pram.put("type", type);
				String t = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.search_url)), pram);
				// A null, empty or literal "null" reply is skipped, leaving searchLists as it was,
				// which is null on the first load.
				if (t != null && !"".equals(t) && !"null".equals(t)) {
					try {
						searchLists = Utils.analySearchList(t);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is sent even when the request or parsing failed, so the progress
				// dialog is always dismissed.
				Message msg = Message.obtain();
				msg.obj = searchLists;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});

	}
}
