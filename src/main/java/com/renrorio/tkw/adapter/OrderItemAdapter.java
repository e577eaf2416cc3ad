/*
 * Binds a list of Order entries to list rows that show each order's name, count, price and icon,
 * plus a comment button. The button's visibility depends on the pay flag given at construction and
 * on each order's comment field. getView reuses recycled rows through a ViewHolder kept in the
 * view tag. Tapping the button starts SendCommentActivity with that row's gid and infoId.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.activity.SendCommentActivity;
import com.renrorio.tkw.beans.MakeOrder;
import com.renrorio.tkw.beans.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {
	
	List<Order> orderlist;
	LayoutInflater inflater;
	Context con;
	String pay;
	public List<MakeOrder> makeOrderlist = new ArrayList<MakeOrder>();

	 /**
	  * A pay value of "1" shows comment buttons; any other value, including null, hides them on
	  * every row.
	  */
	 public OrderItemAdapter(Context con,List<Order> orderlist,String pay) {
	this.orderlist = orderlist;
	inflater = LayoutInflater.from(con);
	this.pay = pay;
	this.con = con;
		}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return orderlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup arg2) {
		
		ViewHolder h;
		if(conventview == null){
			conventview = inflater.inflate(R.layout.myorder_no_item, null);
			h = new ViewHolder();
			
			h.goods_price = (TextView) conventview
					.findViewById(R.id.goods_price);
			h.goods_count = (TextView) conventview
					.findViewById(R.id.goods_count);
			h.goods_name = (TextView) conventview
					.findViewById(R.id.goods_name);
			h.go_comment = (TextView)conventview.findViewById(R.id.go_comment);
			h.goods_image_view_id = (ImageView) conventview.findViewById(R.id.goods_image_view_id);
			conventview.setTag(h);
		}else{
			h=(ViewHolder)conventview.getTag();
		}
		
		// Visibility is set again on each call because a recycled row keeps whatever state it had
		// for its previous order.
		if("1".equals(pay)){
			h.go_comment.setVisibility(View.VISIBLE);
		}else{
			h.go_comment.setVisibility(View.GONE);
		}
		
		if(orderlist!=null&&orderlist.size()!=0){
			// Null or empty fields are not written, so in that case the row keeps the text it
			// already held.
			if(orderlist.get(pos).getGoodsName()!=null&&!"".equals(orderlist.get(pos).getGoodsName())){
				h.goods_name.setText(orderlist.get(pos).getGoodsName());	
			}
			if(orderlist.get(pos).getCount()!=null&&!"".equals(orderlist.get(pos).getCount())){
				h.goods_count.setText("x"+orderlist.get(pos).getCount());	
			}
			// A comment value of "1" hides the button even when pay is "1": for example, pay "1"
			// with comment "1" leaves the button GONE.
			if(orderlist.get(pos).getComment()!=null&&!"".equals(orderlist.get(pos).getComment())){
				if("1".equals(orderlist.get(pos).getComment())){
				h.go_comment.setVisibility(View.GONE);
				}
				h.goods_price.setText(orderlist.get(pos).getPrice());	
			}
			
			if(orderlist.get(pos).getPrice()!=null&&!"".equals(orderlist.get(pos).getPrice())){
				h.goods_price.setText(orderlist.get(pos).getPrice());	
			}
			String imageUrl = orderlist.get(pos).getIcon();
			// A null or empty icon URL shows the nopicture drawable; otherwise FinalBitmap loads
			// the URL into the image view.
			if (imageUrl != null & !"".equals(imageUrl)) {
				FinalBitmap fb = FinalBitmap.create(con);
				fb.display(h.goods_image_view_id, imageUrl);
			} else {
				h.goods_image_view_id.setImageResource(R.drawable.nopicture);
			}
		}
		
		
		
		// The listener is replaced on each bind so that the captured pos matches the order now
		// shown in this row.
		h.go_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("gid", orderlist.get(pos).getGid());
				it.putExtra("infoId", orderlist.get(pos).getInfoId());
				it.setClass(con, SendCommentActivity.class);
				con.startActivity(it);
			}
		});
		return conventview;
	}
	class ViewHolder{
		TextView goods_class,goods_price,goods_count,goods_name,go_comment;
		ImageView goods_image_view_id;
	}
}
