/*
 * Binds GoodsListBean items to goods_list_item rows, keeping each row's child views in a
 * ViewHolder stored as the row's tag so recycled rows skip the lookups. The list given to the
 * constructor is kept by reference, and setMoreGoods appends to it in place before notifying the
 * list view. Each row shows an icon, a name, a price, an optional discount with the original
 * price, and an optional juli value.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.GoodsListBean;

import java.util.List;

/**
 * 商品列表的适配器：图标、名称、价格、折扣和原价、距离
 */
public class GoodsListAdapter extends BaseAdapter {

	private List<GoodsListBean> goodsList;
	private Context mContext;

	public GoodsListAdapter(Context context, List<GoodsListBean> goodsList) {
		this.mContext = context;
		this.goodsList = goodsList;
	}

	/**
	 * 加载更多：追加到列表后面
	 */
	public void setMoreGoods(List<GoodsListBean> moreList) {
		for (GoodsListBean bean : moreList) {
			this.goodsList.add(bean);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list is reported as empty.
		return goodsList == null ? 0 : goodsList.size();
	}

	public Object getItem(int position) {
		return goodsList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.goods_list_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.goods_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.goods_item_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.goods_item_price);
			viewHolder.discountLayout = (LinearLayout) convertView.findViewById(R.id.goods_item_discount_llay);
			viewHolder.discount = (TextView) convertView.findViewById(R.id.goods_item_discount);
			viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.goods_item_oldprice);
			viewHolder.juli = (TextView) convertView.findViewById(R.id.goods_item_juli);
			// 原价加删除线
			viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The holder is attached to the row, so the getTag branch below returns these same
			// views when the row is recycled.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GoodsListBean bean = goodsList.get(position);
		String icon = bean.getIcon();
		// A null or empty icon sets the placeholder explicitly, which also replaces any image left
		// on a recycled row.
		if (icon != null && !"".equals(icon)) {
			FinalBitmap fb = FinalBitmap.create(mContext);
			fb.display(viewHolder.icon, icon);
		} else {
			viewHolder.icon.setImageResource(R.drawable.nopicture);
		}
		// A null name shows as empty text and a null price as "￥0".
		viewHolder.name.setText(bean.getName() == null ? "" : bean.getName());
		viewHolder.price.setText("￥" + (bean.getPrice() == null ? "0" : bean.getPrice()));
		// 有折扣时显示折扣和原价
		String discount = bean.getDiscount();
		// The discount block is shown only for a non-empty value other than the exact string
		// "10.0". For example, "8.5" shows "8.5折" together with the struck-through original price.
		if (discount != null && !"".equals(discount) && !"10.0".equals(discount)) {
			viewHolder.discountLayout.setVisibility(View.VISIBLE);
			viewHolder.discount.setText(discount + "折");
			viewHolder.oldPrice.setText("￥" + bean.getOriginalPrice());
		} else {
			// Views are recycled, so each branch sets visibility explicitly; otherwise a row could
			// keep the state of an earlier item.
			viewHolder.discountLayout.setVisibility(View.GONE);
		}
		// 距离
		if (bean.getJuli() > 0) {
			// Only a positive juli is shown, as the value followed by "km"; zero or negative hides
			// the field.
			viewHolder.juli.setVisibility(View.VISIBLE);
			viewHolder.juli.setText(bean.getJuli() + "km");
		} else {
			viewHolder.juli.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView price;
		private LinearLayout discountLayout;
		private TextView discount;
		private TextView oldPrice;
		private TextView juli;
	}
}
