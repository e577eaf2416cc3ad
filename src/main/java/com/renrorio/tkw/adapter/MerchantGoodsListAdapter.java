/*
 * Binds each GoodsListBean in a caller-supplied list to a grid item that shows an icon, a name and
 * a price split into its whole part and decimal part. Row views are inflated once and then reused
 * through a ViewHold tag.
 */
package com.renrorio.tkw.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.GoodsListBean;

import java.util.List;

public class MerchantGoodsListAdapter extends BaseAdapter {

	List<GoodsListBean> list;
	Activity context;
	
	public MerchantGoodsListAdapter(Activity context,List<GoodsListBean> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View conview, ViewGroup parent) {
		
		ViewHold h;
		// Child views are inflated and looked up only when there is no recycled view; otherwise
		// the cached holder is reused.
		if (conview == null) {
			conview  = LayoutInflater.from(context).inflate(R.layout.goodsgradview_item, null);
			
			h = new ViewHold();
			h.goods_icon_ivid=(ImageView)conview.findViewById(R.id.goods_icon_ivid);
			h.goods_price_tvid=(TextView)conview.findViewById(R.id.goods_price_tvid);
			h.goods_name_tvid=(TextView)conview.findViewById(R.id.goods_name_tvid);
			h.goods_littleprice_tvid=(TextView)conview.findViewById(R.id.goods_littleprice_tvid);
			conview.setTag(h);
		} else {
			h = (ViewHold) conview.getTag();
		}
		
		if (list.get(pos)!= null) {
			
			// An icon URL that is null or empty falls back to the nopicture drawable, which also
			// replaces any image left in a recycled view.
			if (list.get(pos).getIcon()!=null && !list.get(pos).getIcon().equals("")) {
				FinalBitmap.create(context).display(h.goods_icon_ivid, list.get(pos).getIcon());
			}else {
				h.goods_icon_ivid.setImageResource(R.drawable.nopicture);
			}

			if (list.get(pos).getName()!=null) {
				h.goods_name_tvid.setText(list.get(pos).getName());
			}
			
			// Sets the default decimal part, which stays when the price has no dot: for "12" the
			// views read "12" and ".0".
			h.goods_littleprice_tvid.setText(".0");

			if (list.get(pos).getPrice()!=null) {
				h.goods_price_tvid.setVisibility(View.VISIBLE);
				if (list.get(pos).getPrice().equals("")) {
					h.goods_price_tvid.setText("0");
				}
				// integer part and decimal part are shown in separate views
				String price=list.get(pos).getPrice();
				// The price is split only when the dot comes after the first character. "12.50"
				// gives ".50" in the small view and "12" as the whole part. ".5" has its dot at
				// index 0, so it is not split, then fails to parse and shows "0" with ".0".
				if (price.indexOf(".")>0) {
					String littleprice=price.substring(price.indexOf("."),price.length());
					h.goods_littleprice_tvid.setText(littleprice);
					price =  price.substring(0,price.indexOf(".")); 
				}

				// An empty or non-numeric whole part, such as "" from an empty price, throws
				// NumberFormatException, and the price shows "0".
				try {
					int goodsprice = Integer.valueOf(price);
					if (goodsprice >= 0) {	// 不足一元的整数部分是 0
						h.goods_price_tvid.setText(goodsprice + "");
					}
				} catch (NumberFormatException e) {
					h.goods_price_tvid.setText("0");
					e.printStackTrace();
				}


			}else {
				h.goods_price_tvid.setText("0");
			}
		}
		
		return conview;
	}
	
	class ViewHold{
		
		ImageView goods_icon_ivid;
		TextView goods_price_tvid;
		TextView goods_name_tvid;
		TextView goods_littleprice_tvid;
	}

}
