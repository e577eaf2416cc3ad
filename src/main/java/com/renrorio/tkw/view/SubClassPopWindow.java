/*
 * A popup for a two-level category picker. The left list shows the categories passed in; tapping
 * one fetches its subcategories over HTTP on a pool thread, and the handler fills the right list
 * on its own thread. Tapping a subcategory broadcasts the choice and starts the hide path. That
 * path plays the up animation, waits on a pool thread, then broadcasts merchant_show and
 * dismisses. chooseindex links the left tap, Constant.chooseindex and the "index" extra of each
 * subcategory broadcast.
 */
package com.renrorio.tkw.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.PopAdapter;
import com.renrorio.tkw.adapter.SubAdapter;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SubClassPopWindow extends PopupWindow {
	private Context mContext;
	private View mMenuView;

	private List<ClassBeans> list;
	private List<ClassBeans> sublist;
	private PopAdapter popAdapter;
	private SubAdapter subAdapter;
	private ListView listView, listItemView;
	String type;

	private int width;
	private int hight;
	private RelativeLayout hidePop;
	int chooseindex = -1;
	View.OnClickListener hideListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setHidePop();
		}
	};
	
	/**
	 * Pool tasks post 100 when a subcategory fetch ends and 211 when the hide delay ends, so the
	 * list and window changes run on the thread this handler is bound to.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// sublist is null after an offline fetch, an empty body or a JSON error, so each
				// of these hides the right list.
				if (sublist != null && sublist.size() > 0) {
					listItemView.setVisibility(View.VISIBLE);
					subAdapter = new SubAdapter(mContext, sublist);
					listItemView.setAdapter(subAdapter);
					listItemView.setOnItemClickListener(itemlistener);
				} else {
					listItemView.setVisibility(View.GONE);	// 不显示上一个分类的
				}
				break;
			case 211:
				Intent it = new Intent();
				it.setAction("com.renrorio.tkw.merchant_show");
				it.putExtra("type", type);
				mContext.sendBroadcast(it);
				SubClassPopWindow.this.dismiss();
				break;
			}
			
		};
	};
	/**
	 * A tap without an id, or while offline, still marks the row selected and updates chooseindex
	 * but fetches nothing, so the right list keeps its earlier content.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (list != null && list.get(position) != null
					&& list.get(position).getId() != null) {
				if (isNetworkConnected(mContext)) {
					getCityAreaList(list.get(position).getId());
				}

			}
			popAdapter.setSelectedPosition(position);
			popAdapter.notifyDataSetInvalidated();
			chooseindex = position;
			Constant.chooseindex = position;

		}
	};
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {

				Intent it = new Intent();
				// The action depends on type: "1" goes to classical, "4" or "5" to class_merchant,
				// and any other value, null included, to classical_goods.
				if ("1".equals(type)) {
					it.setAction("com.renrorio.tkw.classical");

				} else if ("4".equals(type) || "5".equals(type)) {
					it.setAction("com.renrorio.yaan.class_merchant");
				} else {
					it.setAction("tkw.classical_goods");
				}
				it.putExtra("type", type);
				it.putExtra("name", sublist.get(position).getName());
				it.putExtra("id", sublist.get(position).getId());
				it.putExtra("index", chooseindex);
				// Row 0 is sent as index2 -1; for example, tapping the third row sends 2, while
				// tapping the first sends -1.
				if (position == 0) {
					it.putExtra("index2", -1);
				} else {
					it.putExtra("index2", position);
				}
				mContext.sendBroadcast(it);
				// This hide also sends the merchant_show broadcast through message 211, so a
				// subcategory tap yields two broadcasts.
				setHidePop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@SuppressWarnings("deprecation")
	public SubClassPopWindow(Context context, List<ClassBeans> list,
			String type, int chosindex) {
		super(context);
		this.mContext = context;
		this.list = list;
		this.type = type;
		this.chooseindex = chosindex;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();
		mMenuView = inflater.inflate(R.layout.subclass_popwindow, null);
		mMenuView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_down));
		listView = (ListView) mMenuView.findViewById(R.id.list_id);
		hidePop = (RelativeLayout) mMenuView.findViewById(R.id.hidePop);
		hidePop.setOnClickListener(hideListener);
		listItemView = (ListView) mMenuView.findViewById(R.id.item_list_id);
		init();
	}

	private void init() {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Integer math: on a 1000 px tall display the popup is 1000 - 400 = 600 px and the left
		// list 565 px, leaving 35 px.
		params.height = hight - hight * 2 / 5 - 35;
		listView.setLayoutParams(params);
		this.setContentView(mMenuView);

		this.setWidth(width);

		this.setHeight(hight - hight * 2 / 5);

		this.setOutsideTouchable(true);

		this.setFocusable(true);
		// Outside touches and focus are enabled, and the empty ColorDrawable gives the window a
		// background, which PopupWindow uses for dismissing on outside touches.
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
		setEvent();
	}

	private void setEvent() {
		popAdapter = new PopAdapter(mContext, list);
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(listener);
	}

	private ThreadPoolManager manager = ThreadPoolManager.getInstance();

	private void setHidePop() {
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.select_up));
		// Dismiss once the hide animation has had time to play
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				// The sleep runs off the UI thread so the animation keeps drawing; an interrupt
				// only shortens the wait, and 211 is still sent.
				try {
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(211);
			}
		});
	}

	/**
	 * Returns true only when the context is non-null and an active network reports itself
	 * available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	private void getCityAreaList(final String id) {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					// Cleared first so that a failed request ends with the right list hidden
					// rather than showing the last category's items.
					sublist = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id",
							mContext.getString(R.string.business_id));
					pram.put("platform_id",
							mContext.getString(R.string.platform_id));
					// The request type defaults to "2" and becomes "1" only when the popup type is
					// "3".
					pram.put("type", "2");
					if (type != null && type.equals("3"))
					{
						pram.put("type", "1");
					}
					pram.put("id", id);
					String res = httpUtil.doPost(mContext.getString(R.string.ip)
									.concat(mContext.getString(R.string.getAreaList_url)), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								sublist = Utils.analygetInforClassList(res,
										"getAreaList");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent after success and failure alike, so the right list is refreshed or
					// hidden after every fetch.
					handler.sendEmptyMessage(100);
				}
			});
		}
	}
}
