/*
 * Lists the goods of one order, each row showing name, count, price and icon, and lets the user
 * change a row's count through a dialog. getView binds each row from orderlist and hooks the count
 * area to changeDialog. On confirm, changeDialog writes the new count into orderlist and into the
 * matching entry of Constant.cacheOrderlist, redraws the list and sends a "tkw.submitorder_update"
 * broadcast carrying the money difference. The position string given to the constructor is both
 * the index into Constant.cacheOrderlist and the broadcast's "tag" extra. The count field is
 * shared by the plus, minus and text handlers of the open dialog.
 */
package com.renrorio.tkw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SubmitOrderItemAdapter extends BaseAdapter {
	List<Order> orderlist;
	Context con;
	ViewHolder h = null;
	/**
	 * Holds the last number read from the dialog's edit box; afterTextChanged uses it to set which
	 * of the plus and minus buttons can be clicked.
	 */
	int count = 0;
	LayoutInflater inflater;
	JSONArray js = new JSONArray();
	/**
	 * position is kept as text and parsed with Integer.parseInt only when indexing
	 * Constant.cacheOrderlist.
	 */
	String position, uid;
	public List<Order> cacheOrderlist = new ArrayList<Order>();
	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	public SubmitOrderItemAdapter(Context mcon, List<Order> orderlist,
			String position) {
		this.orderlist = orderlist;
		this.con = mcon;
		this.position = position;
		// The user id is read once from stored user info when the adapter is built.
		uid = SharePerfenceUtil.getUserInfo(con).getId();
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
	public View getView(final int pos, View conventview, ViewGroup parent) {
		if (conventview == null) {
			inflater = LayoutInflater.from(con);
			conventview = inflater.inflate(R.layout.submitorder_item, null);
			h = new ViewHolder();
			h.goods_price = (TextView) conventview
					.findViewById(R.id.goods_price);
			h.goods_count = (LinearLayout) conventview
					.findViewById(R.id.goods_count);
			h.goods_count_edit = (TextView) conventview
					.findViewById(R.id.goods_count_edit);
			h.goods_name = (TextView) conventview.findViewById(R.id.goods_name);
			h.goods_image_view_id = (ImageView) conventview
					.findViewById(R.id.goods_image_view_id);
			h.show_update = (LinearLayout) conventview
					.findViewById(R.id.show_update);
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}

		if (orderlist != null && orderlist.size() != 0) {
			// Name, count and price are set only when non-null and non-empty; otherwise the view
			// keeps whatever text it already had.
			if (orderlist.get(pos).getGoodsName() != null
					&& !"".equals(orderlist.get(pos).getGoodsName())) {
				// 名字
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}
			if (orderlist.get(pos).getCount() != null
					&& !"".equals(orderlist.get(pos).getCount())) {
				// 数量
				h.goods_count_edit.setText(orderlist.get(pos).getCount());
			}

			if (orderlist.get(pos).getPrice() != null
					&& !"".equals(orderlist.get(pos).getPrice())) {
				// 金额
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}

			String imageUrl = orderlist.get(pos).getIcon();
			// Rows with no icon URL get the nopicture drawable explicitly, so a recycled row does
			// not keep another row's image; otherwise FinalBitmap loads the URL into the view.
			if (imageUrl != null && !"".equals(imageUrl)) {
				FinalBitmap.create(con).display(h.goods_image_view_id, imageUrl);
			} else {
				h.goods_image_view_id.setImageResource(R.drawable.nopicture);
			}
		}


		// The listener is set on every bind so that it captures this row's pos; the row's current
		// count string is parsed to become the dialog's starting value.
		h.goods_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeDialog(pos, Integer.parseInt(orderlist.get(pos)
						.getCount()));
			}
		});
		return conventview;
	}

	/**
	 * tempCount is the count before editing; it is kept so the price change can be computed on
	 * confirm.
	 */
	public void changeDialog(final int pos, final int tempCount) {
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(con.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.change_num_dialog, null);
		final Dialog dialog = new Dialog(con, R.style.dialog);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		dialog.setCanceledOnTouchOutside(false);
		TextView img_cancl;
		final ImageView add_iv_id, plus_iv_id;
		final EditText et_numbercount_id;
		TextView submit;
		img_cancl = (TextView) view.findViewById(R.id.img_cancl);
		add_iv_id = (ImageView) view.findViewById(R.id.add_iv_id);
		plus_iv_id = (ImageView) view.findViewById(R.id.plus_iv_id);
		et_numbercount_id = (EditText) view
				.findViewById(R.id.et_numbercount_id);
		submit = (TextView) view.findViewById(R.id.submit);
		dialog.setContentView(view);

		et_numbercount_id.setText("" + tempCount);
		img_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only non-empty, positive input is accepted. For example, with tempCount 2, a new
				// value of 5 and price "3.5", mCount is 3 and money is "10.5"; lowering the count
				// to 1 gives mCount -1 and money "-3.5".
				if (!"".equals(et_numbercount_id.getText().toString())) {
					if (Integer.parseInt(et_numbercount_id.getText()
							.toString()) > 0) {
						int mCount = Integer.parseInt(et_numbercount_id
								.getText().toString()) - tempCount;
						Intent it = new Intent();
						it.setAction("tkw.submitorder_update");
						it.setPackage(con.getPackageName());
						it.putExtra("type", "1");
						it.putExtra("tag", position);
						it.putExtra("money", mCount * Double.parseDouble(orderlist.get(pos)
								.getPrice()) + "");

						orderlist.get(pos).setCount(
								et_numbercount_id.getText().toString());
						// position is parsed as an integer here; a NumberFormatException is
						// printed, and the orderlist change made above still stands.
						try {
							Constant.cacheOrderlist
							.get(Integer.parseInt(position))
							.getOrderList()
							.get(pos)
							.setCount(
									et_numbercount_id.getText().toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// The list is redrawn with the new count before the broadcast goes out and
						// the dialog closes.
						notifyDataSetChanged();
						con.sendBroadcast(it);
						dialog.cancel();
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
					// Plus and minus read the box, step it by one and write it back; the text
					// watcher then picks up the new value into count. No bound is enforced in
					// these handlers.
					count = Integer.valueOf(et_numbercount_id.getText()
							.toString().trim()) + 1;
					et_numbercount_id.setText(count + "");
				}
			}
		});
		// 减
		plus_iv_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					count = Integer.valueOf(et_numbercount_id.getText()
							.toString().trim()) - 1;
					et_numbercount_id.setText(count + "");
				}
			}
		});
		// 编辑框修改
		et_numbercount_id.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (!"".equals(et_numbercount_id.getText().toString().trim())) {
					count = Integer.valueOf(et_numbercount_id.getText()
							.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// At 1 the minus button is made unclickable, at 99 the plus button, and otherwise
				// both are clickable. Outside 1 to 99 an order_limit toast is shown. When the box
				// is emptied, count keeps its previous value.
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
				if (count > 99 || count < 1) {
					Toast.makeText(con, con.getString(R.string.order_limit),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();

	}

	public void showToast(String content) {
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * Caches the views found once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView goods_price, goods_name, goods_count_edit;
		LinearLayout show_update, goods_count;
		ImageView goods_image_view_id;
	}

}
