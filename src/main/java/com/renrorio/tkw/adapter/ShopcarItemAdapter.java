/*
 * Shows one shop's cart items, each with name, price, count, image and a selection mark, and keeps
 * the shared Constant.cacheOrderlist in step with the local list. Toggling selection and changing
 * a quantity both send "tkw.shopcar_update" broadcasts carrying a money delta, which the parent
 * row adapter and any other receivers of that action use to update totals. A quantity change also
 * builds a one-item JSON change list, posts it from a pool thread, and reports the outcome through
 * a Handler as a toast.
 */
package com.renrorio.tkw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:购物车适配器
 */
public class ShopcarItemAdapter extends BaseAdapter {

	Context con;

	List<Order> orderlist;

	ViewHolder h = null;

	/**
	 * Index of the owning shop in Constant.cacheOrderlist, kept as a string and parsed at each
	 * use; it also goes out as the tag of type "1" updates so the parent changes the right row.
	 */
	String position = "-1";

	/**
	 * "1" forces each bound item selected and "2" unselected in the global cache; any other value,
	 * such as the "3" set by a tap, leaves selection alone.
	 */
	public String allSelect;

	JSONArray js = new JSONArray();

	/**
	 * Assigned the same list as orderlist in the constructor, so the gid search when selecting
	 * walks this shop's own items.
	 */
	public List<Order> cacheOrderlist = new ArrayList<Order>();// 缓存订单信息

	/**
	 * Quantity in the open dialog; the buttons and the text watcher write it and submit reads it.
	 */
	int count = 0;

	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	/**
	 * Written by the worker thread; the handler reads this field to choose its toast.
	 */
	String callback;

	public static Boolean flag = true;

	/**
	 * Change list for the last submitted quantity, read by submitShopcarInfo's task when it runs.
	 */
	JSONArray jsChange;

	public ShopcarItemAdapter(Context mcon, List<Order> orderlist,
			String position, String allSelect) {

		this.orderlist = orderlist;
		con = mcon;
		this.position = position;
		this.allSelect = allSelect;
		cacheOrderlist = orderlist;
	}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View conventview, ViewGroup arg2) {

		if (conventview == null) {
			conventview = LayoutInflater.from(con).inflate(
					R.layout.myshopcar_item, null);
			h = new ViewHolder();
			h.goods_price = (TextView) conventview
					.findViewById(R.id.goods_price);
			h.goods_name = (TextView) conventview.findViewById(R.id.goods_name);
			h.goods_image_view_id = (ImageView) conventview
					.findViewById(R.id.goods_image_view_id);
			h.img_select = (ImageView) conventview
					.findViewById(R.id.img_select);
			h.show_update = (LinearLayout) conventview
					.findViewById(R.id.show_update);

			h.goods_count = (LinearLayout) conventview
					.findViewById(R.id.goods_count);

			h.goods_count_edit = (TextView) conventview
					.findViewById(R.id.goods_count_edit);
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}

		// Forcing writes to the global cache, while the icon below reads orderlist.
		if ("1".equals(allSelect)) {
			Constant.cacheOrderlist.get(Integer.parseInt(position))
					.getOrderList().get(pos).setIsselect(true);
		} else if ("2".equals(allSelect)) {
			Constant.cacheOrderlist.get(Integer.parseInt(position))
					.getOrderList().get(pos).setIsselect(false);
		}

		if (orderlist != null && orderlist.size() != 0) {

			if (orderlist.get(pos).getGoodsName() != null) {
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}

			if (orderlist.get(pos).getCount() != null) {
				h.goods_count_edit.setText(orderlist.get(pos).getCount() + "");
			}
			if (orderlist.get(pos).getPrice() != null) {
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}

			String imageUrl = orderlist.get(pos).getIcon();
			if (imageUrl == null || "".equals(imageUrl)) {
				h.goods_image_view_id.setImageResource(R.drawable.nopicture);
			} else {
				FinalBitmap.create(con).display(h.goods_image_view_id, imageUrl);
			}
		}

		if (orderlist.get(pos).getIsselect()) {
			h.img_select.setImageResource(R.drawable.circle2_cart);
		} else {
			h.img_select.setImageResource(R.drawable.circle1_cart);
		}

		setListener(pos);

		return conventview;
	}

	private void setListener(final int pos) {

		// 选中状态的监听
		h.img_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching to "3" stops later binds from overriding the user's choice with the
				// select-all state.
				allSelect = "3";
				Intent it = new Intent();
				it.setAction("tkw.shopcar_update");
				it.putExtra("type", "2");

				// Selecting sends +count × price and deselecting −count × price: count "3" at
				// price "12.5" gives 37.5 or -37.5. The value is put as a double under type "2",
				// and it is left out when count or price is empty.
				if (!orderlist.get(pos).getIsselect()) {
					for (int i = 0; i < cacheOrderlist.size(); i++) {

						if (cacheOrderlist.get(i).getGid()
								.equals(orderlist.get(pos).getGid())) {
							orderlist.get(pos).setIsselect(true);
							notifyDataSetChanged();
							h.img_select
									.setImageResource(R.drawable.circle1_cart);
							int posi = Integer.parseInt(position);
							if (Constant.cacheOrderlist.size() > posi) {
								Constant.cacheOrderlist.get(posi)
										.getOrderList().get(pos).setIsselect(
												true);
							}
						}
					}

					if (!"".equals(orderlist.get(pos).getCount())
							&& !"".equals(orderlist.get(pos).getPrice())) {

						it.putExtra("money",
								Double.parseDouble(orderlist.get(pos)
										.getCount())
										* Double.parseDouble(orderlist
												.get(pos).getPrice()));
					}

				} else {
					h.img_select.setImageResource(R.drawable.circle2_cart);
					orderlist.get(pos).setIsselect(false);

					notifyDataSetChanged();

					Constant.cacheOrderlist
							.get(Integer.parseInt(position)).getOrderList()
							.get(pos).setIsselect(false);
					if (!"".equals(orderlist.get(pos).getCount())
							&& !"".equals(orderlist.get(pos).getPrice())) {

						it.putExtra("money",
								-Double.parseDouble(orderlist.get(pos)
										.getCount())
										* Double.parseDouble(orderlist
												.get(pos).getPrice()));

					}
				}

				// The all-selected state goes out before the money broadcast.
				changeState();
				con.sendBroadcast(it);
			}
		});

		h.goods_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The count string must parse as an int; it seeds the dialog.
				changeNumDialog(pos, Integer.parseInt(orderlist.get(pos)
						.getCount()));
			}
		});
	}

	/**
	 * Counts all items (m) and selected items (n) over every shop in the global cache and
	 * broadcasts type "3" with state true only when they match: 4 items with 3 selected gives
	 * false. An empty cart gives 0 == 0, so true.
	 */
	private void changeState() {
		int m = 0;
		int n = 0;

		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {

			for (int j = 0; j < Constant.cacheOrderlist.get(i).getOrderList()
					.size(); j++) {

				m += 1;
				if (Constant.cacheOrderlist.get(i).getOrderList().get(j)
						.getIsselect()) {
					n += 1;
				}
			}
		}

		Intent it = new Intent();
		it.setAction("tkw.shopcar_update");
		it.putExtra("type", "3");
		if (m == n) {
			it.putExtra("state", true);
		} else {
			it.putExtra("state", false);
		}

		con.sendBroadcast(it);
	}

	// 商品数量的更改
	public void changeNumDialog(final int pos, final int tempCount) {

		// tempCount keeps the old quantity while count follows edits, so on submit their
		// difference becomes the money delta.
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.change_num_dialog, null);
		final Dialog dialog = new Dialog(con, R.style.dialog);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);

		dialog.setCanceledOnTouchOutside(false);

		TextView img_cancl = (TextView) view.findViewById(R.id.img_cancl);
		final ImageView add_iv_id = (ImageView) view.findViewById(R.id.add_iv_id);
		final ImageView plus_iv_id = (ImageView) view.findViewById(R.id.plus_iv_id);
		final EditText et_numbercount_id = (EditText) view
				.findViewById(R.id.et_numbercount_id);
		TextView submit = (TextView) view.findViewById(R.id.submit);

		dialog.setContentView(view);

		et_numbercount_id.setText(tempCount + "");
		count = tempCount;

		img_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty text and values below 1 only show a toast; count 0 just closes the dialog.
				if (!"".equals(et_numbercount_id.getText().toString())) {
					if (Integer.parseInt(et_numbercount_id.getText()
							.toString()) > 0) {

						if (count == 0) {
							dialog.cancel();
						} else {
							// Going from 2 to 5 at price 10 gives mCount 3, a type "1" money extra
							// of "30.0" tagged with this shop's index, and a cached shop total
							// rising from, say, 100 to 130.0.
							int mCount = Integer.parseInt(et_numbercount_id
									.getText().toString() + "")
									- tempCount;

							Log.i("wowo", "mCount"
									+ et_numbercount_id.getText().toString()
									+ "tempCount" + tempCount);

							Intent it = new Intent();
							it.setAction("tkw.shopcar_update");
							it.putExtra("type", "1");
							it.putExtra("tag", position);

							if (!"".equals(orderlist.get(pos).getPrice())) {
								// Put as a string because the parent reads it with getStringExtra
								// and parses it.
								it.putExtra(
										"money",
										mCount
												* Double.parseDouble(orderlist
														.get(pos).getPrice())
												+ "");
							}

							// The new count goes to both the local item and the global cache, and
							// the cached shop total shifts by mCount × price so later parent binds
							// show it.
							orderlist.get(pos).setCount(count + "");

							Constant.cacheOrderlist
									.get(Integer.parseInt(position))
									.getOrderList().get(pos).setCount(count + "");
							if (!"".equals(Constant.cacheOrderlist.get(
									Integer.parseInt(position)).getTotalPrice())
									&& !"".equals(orderlist.get(pos).getPrice())) {
								Constant.cacheOrderlist.get(
										Integer.parseInt(position))
										.setTotalPrice(
												(Double.parseDouble(Constant.cacheOrderlist
														.get(Integer
																.parseInt(position))
														.getTotalPrice())
														+ mCount
														* Double.parseDouble(orderlist
																.get(pos)
																.getPrice()))
														+ "");
							}

							// Only the edited item is sent, as [{"id": ..., "number": count}]; it
							// is built before submitShopcarInfo so the task finds it.
							jsChange = new JSONArray();

							JSONObject jso = new JSONObject();

							try {
								jso.put("id", orderlist.get(pos).getId());
								jso.put("number", orderlist.get(pos).getCount());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							jsChange.put(jso);

							con.sendBroadcast(it);

							// A selected item also changes the selected-goods total, so the same
							// delta goes out again as a double under type "2".
							if (orderlist.get(pos).getIsselect()) {
								Intent intent = new Intent();
								intent.setAction("tkw.shopcar_update");
								intent.putExtra("type", "2");
								intent.putExtra(
										"money",
										mCount
												* Double.parseDouble(orderlist
														.get(pos).getPrice()));
								con.sendBroadcast(intent);
							}
							submitShopcarInfo();
							notifyDataSetChanged();
							dialog.cancel();
						}
					} else {
						showToast("数量不能为负数或0");
					}
				} else {
					showToast("数量不能为空");
				}
			}
		});

		add_iv_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					// add_iv_id raises the count by one and plus_iv_id lowers it; setting the text
					// also runs the watcher, which stores the same value in count.
					count = Integer.valueOf(
							et_numbercount_id.getText().toString().trim()) + 1;

					et_numbercount_id.setText(count + "");
				}
			}
		});

		plus_iv_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					count = Integer.valueOf(
							et_numbercount_id.getText().toString().trim()) - 1;

					et_numbercount_id.setText(count + "");
				}
			}
		});

		et_numbercount_id.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int length) {
				if (!"".equals(et_numbercount_id.getText().toString().trim())) {
					count = Integer.valueOf(
							et_numbercount_id.getText().toString().trim());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int length,
					int after) {

			}

			// At 1 the decreasing button is made unclickable and at 99 the increasing one; any
			// other value enables both.
			public void afterTextChanged(Editable s) {
				if (count == 1) {
					plus_iv_id.setClickable(false);
					add_iv_id.setClickable(true);
				} else if (count == 99) {
					add_iv_id.setClickable(false);
					plus_iv_id.setClickable(true);
				} else {
					add_iv_id.setClickable(true);
					plus_iv_id.setClickable(true);

				}

				if (count <= 99) {

				}
			}

		});

		dialog.show();
	}

	// 提交购物车信息到服务器
	private void submitShopcarInfo() {
		// The post runs on a pool thread, and its parsed result reaches the UI only through
		// handler with what 13.
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				callback = null;

				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", con.getString(R.string.platform_id));
				pram.put("business_id", con.getString(R.string.business_id));
				pram.put("uid",
						SharePerfenceUtil.getUserInfo(con).getId());
				// Sends the platform and business ids from resources, the stored user's id, and
				// the change list as cartInfo.
				pram.put("cartInfo", jsChange.toString());
				String res = httpUtil.doPost(con.getString(R.string.ip)
						.concat(con.getString(R.string.changeCart_url)), pram);

				Log.i("wowo", res + "res" + jsChange);
				try {
					// A null or empty response leaves callback null, which the handler treats as
					// failure.
					if (res != null && !"".equals(res)) {
						callback = Utils.analyCheck(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 13;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 13:
				// Only "1" counts as success; "2", null and any other value show the failure text.
				if ("1".equals(callback)) {
					showToast(con.getString(R.string.do_succeed));
				} else if ("2".equals(callback)) {
					showToast(con.getString(R.string.do_fial));
				} else {
					showToast(con.getString(R.string.do_fial));
				}
				break;
			}
		};

	};

	public void showToast(String str) {
		Toast toast = Toast.makeText(con, str, Toast.LENGTH_LONG);
		toast.show();
	}

	class ViewHolder {
		TextView goods_name;
		TextView goods_price;
		ImageView goods_image_view_id;
		ImageView img_select;
		LinearLayout show_update;
		LinearLayout goods_count;
		TextView goods_count_edit;
		LinearLayout slayout_select;

	}
}
