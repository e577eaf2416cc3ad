/*
 * Shows a shopping cart as one row per shop, each row holding a shop name, a running total and a
 * nested list of that shop's items driven by a ShopcarItemAdapter. The constructor registers two
 * broadcast receivers, so unregisterBoradcastReceiver must be called once the adapter is no longer
 * used. An update of type "1" stores a price delta and a target row index in fields, then the
 * rebind adds that delta to the matching row's total. A delete broadcast removes a shop from the
 * list and rebuilds the item list for the row chosen with changeSelectedPosition.
 */
package com.renrorio.tkw.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tkw.R;
import com.renrorio.tkw.activity.GoodsInfoActivity;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.view.CusGroupListView;

import java.math.BigDecimal;
import java.util.List;

public class ShopcarAdapter extends BaseAdapter {

	Context context;

	List<Order> list;

	/**
	 * Holder of the row bound most recently; setListViewHeight and the delete receiver act on this
	 * one row's nested list.
	 */
	ViewHold h = null;

	ShopcarItemAdapter adapter;

	Double count = 0.0;

	/**
	 * Row index, as a string, from the last type "1" update; "-1" means none has arrived yet.
	 */
	String tag = "-1";

	String allSelect;

	String tempprice;

	/**
	 * Set by changeSelectedPosition; the delete receiver uses it to pick which shop's items to
	 * show again.
	 */
	int pos = -1;

	public ShopcarAdapter(Context context, List<Order> list, String allSelect) {
		this.context = context;
		this.list = list;
		this.allSelect = allSelect;
		registerBoradcastReceiver();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void changeSelectedPosition(int po) {
		this.pos = po;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shopcar,
					null);
			h = new ViewHold();
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			h.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);

			h.listView = (CusGroupListView) convertView
					.findViewById(R.id.shopcar_listView);
			h.layout_shopcar_delete = (LinearLayout) convertView
					.findViewById(R.id.layout_shopcar_delete);
			h.text_showAll = (TextView) convertView.findViewById(R.id.text_showAll);

			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}

		boolean recycled = !(position + "").equals(h.totalPrice.getTag());	// 这一行刚才显示的是别的店铺
		// Records which row this view now shows, both for the recycle check on the next bind and
		// for matching the update tag.
		h.totalPrice.setTag(position + "");
		// Only the row named by the last update gets the delta: a shown "100.0" plus tempprice
		// "-15.5" becomes 84.5. A stored total price, when present, replaces this sum just below.
		if (tag.equals(h.totalPrice.getTag())) {
			count = Double.parseDouble(h.totalPrice.getText().toString());
			count += Double.parseDouble(tempprice);
			h.totalPrice.setText(subTwoNum(count) + "");
		}

		if (list.get(position).getOrderList() != null
				&& list.get(position).getOrderList().size() != 0) {

			if (list.get(position).getName() != null) {
				h.item_name.setText(list.get(position).getName());
			}
			if (list.get(position).getTotalPrice() != null) {	// 数量修改后的总价已记在列表里
				count = Double.parseDouble(list.get(position).getTotalPrice());
				h.totalPrice.setText(subTwoNum(count) + "");
			}

			if (list.get(position).getOrderList() != null
					&& list.get(position).getOrderList().size() != 0) {
				// The item adapter is rebuilt only before any update has arrived or when this view
				// last showed a different shop, so a rebind for a price change keeps the existing
				// item views.
				if ("-1".equals(tag) || recycled) {
					adapter = new ShopcarItemAdapter(context, list.get(position)
							.getOrderList(), position + "", allSelect);
					h.listView.setAdapter(adapter);
					setListViewHeight();
				}
			}
		}

		h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int pontion,
					long itemId) {

				Intent intent = new Intent(context, GoodsInfoActivity.class);
				// position is this shop's row and pontion the tapped item inside it; that item's
				// goods id is sent with type "1".
				if (list != null && list.size() > position) {
					intent.putExtra("type", "1");
					intent.putExtra("goods_id", list.get(position).getOrderList()
							.get(pontion).getGid());
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	/**
	 * Sizes the nested list to show every item at once: each item view is built and measured
	 * unconstrained, then height = sum of heights + divider × (items − 1) + 3. Three 100 px items
	 * with a 1 px divider give 305. It reads adapter and h, so it must run right after the latest
	 * bind sets them.
	 */
	public void setListViewHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, h.listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = h.listView.getLayoutParams();
			params.height = totalHeight
					+ (h.listView.getDividerHeight() * (adapter.getCount() - 1))
					+ 3;
			h.listView.setLayoutParams(params);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("tkw.shopcar_update");
		IntentFilter delIntentFilter = new IntentFilter();
		delIntentFilter.addAction("tkw.shopcar_del");
		// 只收本应用的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			context.registerReceiver(delBroadcastReceiver, delIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mBroadcastReceiver, myIntentFilter);
			context.registerReceiver(delBroadcastReceiver, delIntentFilter);
		}
	}

	/** 适配器被替换或页面关闭时注销 */
	public void unregisterBoradcastReceiver() {
		context.unregisterReceiver(mBroadcastReceiver);
		context.unregisterReceiver(delBroadcastReceiver);
	}

	private BroadcastReceiver delBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("tkw.shopcar_del")) {
				String id = intent.getStringExtra("id");

				if (list != null && list.size() > 0) {
					// The "id" extra is used as an index into the shop list; text that is not a
					// number throws NumberFormatException.
					list.remove(Integer.parseInt(id));
					adapter = new ShopcarItemAdapter(context, list.get(pos)
							.getOrderList(), pos + "", allSelect);
					h.listView.setAdapter(adapter);
				} else {
					showToast(context.getString(R.string.not_hint_data));
				}
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("tkw.shopcar_update")) {
				String type = intent.getStringExtra("type");
				// Only type "1" is acted on; the types "2" and "3" that the item adapter sends on
				// this action are ignored here.
				if ("1".equals(type)) {

					tempprice = intent.getStringExtra("money");
					tag = intent.getStringExtra("tag");

					ShopcarAdapter.this.notifyDataSetChanged();
				}
			}
		};
	};

	/**
	 * 价格小数点位数处理
	 */
	public Double subTwoNum(Double s) {
		// Rounds half up to two places, so 12.345 becomes 12.35. Building from the string form
		// keeps 2.675 exact so it gives 2.68, where the binary double's exact value would round to
		// 2.67.
		BigDecimal bd = new BigDecimal(s + "");
		bd = bd.setScale(2, bd.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public void showToast(String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}

	class ViewHold {
		TextView item_name;
		TextView totalPrice;
		com.renrorio.tkw.view.CusGroupListView listView;
		LinearLayout layout_shopcar_delete;
		TextView text_showAll;
	}
}
