/*
 * Binds a list of orders to rows that each show the order's name, total, number, an optional
 * freight note and a pay area, with a nested list of that order's items sized to fit all its rows.
 * Row views are reused through a ViewHold kept in each view's tag. The fields h and adapter hold
 * whatever getView last bound, and setListViewHeight reads them. Deleting goes from the delete
 * icon to a confirm dialog, then del runs the request on a ThreadPoolManager task and hands the
 * result to the private handler, which removes the order and refreshes. The caller's Handler
 * receives 600 on confirmation and 601 once the result is handled.
 */
package com.renrorio.tkw.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tkw.R;
import com.renrorio.tkw.activity.OrderInfoActivity;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.beans.PayBean;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.PayUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.CusGroupListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderAdapter extends BaseAdapter {
	Activity context;
	List<Order> list;
	Handler mhandler;
	/**
	 * Holder of the row most recently bound by getView; setListViewHeight works on this holder, so
	 * it must be called while h still points at the current row.
	 */
	ViewHold h = null;
    /**
     * Set by changeSelectedPosition; -1 stands for no selected row.
     */
    int pos = -1;
	public OrderAdapter(Activity context, List<Order> list,Handler mhandler) {
		this.context = context;
		this.list = list;
		this.mhandler = mhandler;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}
	
	/**
	 * Stores the index and asks the list to redraw every visible row.
	 */
	public void changeSelectedPosition(int pos){
		this.pos = pos ;
		notifyDataSetChanged(); 	  
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


	@Override
	public View getView(final int position, View conventview, ViewGroup arg2) {
	
		// A recycled row already carries its ViewHold in its tag, so views are looked up only when
		// a new row is inflated.
		if(conventview == null){
			conventview = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			h = new ViewHold();
			
			h.item_name = (TextView) conventview
					.findViewById(R.id.item_name);
			h.totalPrice = (TextView) conventview
					.findViewById(R.id.totalPrice);
			h.order_deleted = (ImageView) conventview
					.findViewById(R.id.order_deleted);
			h.listView = (CusGroupListView) conventview
					.findViewById(R.id.order_listView);
			h.text_pay = (TextView)conventview.findViewById(R.id.text_pay);
			
			h.order_number = (TextView) conventview.findViewById(R.id.order_number);
			h.show_postage = (TextView)conventview.findViewById(R.id.show_postage);
			h.pay = (LinearLayout)conventview.findViewById(R.id.pay);
			conventview.setTag(h); 
			}else {
			h = (ViewHold) conventview.getTag();
			}
		if(list!=null&&list.size()!=0){
			// Besides a null name, the literal text "null" is also shown as an empty name.
			if(list.get(position).getName()!=null&&!"null".equals(list.get(position).getName())){
				h.item_name.setText(list.get(position).getName());	
			}else{
				h.item_name.setText("");	
			}
			// A null or empty total skips setText, leaving whatever text the view already holds.
			if(list.get(position).getTotalPrice()!=null&&!"".equals(list.get(position).getTotalPrice())){
				h.totalPrice.setText(list.get(position).getTotalPrice());	
			}
			if(list.get(position).getOrderNum()!=null&&!"".equals(list.get(position).getOrderNum())){
				h.order_number.setText(context.getString(R.string.order_number)+list.get(position).getOrderNum());	
			}
			// Nature "1" shows the freight note unless the freight is "0.00" or "0"; for example
			// freight "8.00" shows the note with 8.00, while freight "0" hides it. Any other
			// non-empty nature hides the note.
			if(list.get(position).getNature()!=null&&!"".equals(list.get(position).getNature())){
				 if("1".equals(list.get(position).getNature())){
					 h.show_postage.setVisibility(View.VISIBLE);
					 if("0.00".equals(list.get(position).getFreight())||"0".equals(list.get(position).getFreight())){
						 h.show_postage.setVisibility(View.GONE);
					 }else{
                      h.show_postage.setText("(运费: ￥"+list.get(position).getFreight()+")");
					 }
				 }else{
					 h.show_postage.setVisibility(View.GONE);
				 }
			}
			
			if(list.get(position).getPay()!=null&&!"".equals(list.get(position).getPay())){
				 // Pay "1" hides the pay area; any other non-empty value shows it with its pay
				 // label.
				 if("1".equals(list.get(position).getPay())){
					 h.pay.setVisibility(View.GONE);
					 
				 }else{
					 h.pay.setVisibility(View.VISIBLE);
					 h.text_pay.setText("去支付");
				 }
			}
		}
		// A new item adapter is built on every bind and kept in the adapter field, which
		// setListViewHeight measures; it must run after setAdapter so the nested list is sized to
		// this order's items.
		adapter = new OrderItemAdapter(context, list.get(position).getOrderList(),list.get(position).getPay());
		h.listView.setAdapter(adapter);
		setListViewHeight();
		// Listeners are set again on every bind because the captured position differs each time a
		// row view is reused.
		h.order_deleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginAlertDialog(position);
			}
		});
		
		h.pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only the empty string blocks payment here; a null name passes and is replaced by
				// an empty string before the PayBean is built.
				if(!"".equals(list.get(position).getName())&&!"".equals(list.get(position).getTotalPrice())&&!"".equals(list.get(position).getOrderNum())){
					String order_name = list.get(position).getName();
				   if(order_name==null){
					   order_name="";
					}
					
				PayBean pb = new PayBean(order_name, list.get(position).getTotalPrice(), list.get(position).getOrderNum());
				PayUtil pu = new PayUtil(context, pb);
				pu.zhiFuBaoPay();
				}else{
				 showToast(context.getString(R.string.order_wrong));
					
				}
				}
			
		});
		
		
		// The tapped nested row index is ignored, so every nested row opens the detail screen for
		// the outer order's id.
		h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pontion,long arg3) {
				Intent intent = new Intent(context,OrderInfoActivity.class);
				intent.putExtra("orderId", list.get(position).getOrderId());
				context.startActivity(intent);
				Log.i("wowo","orderId"+list.get(position).getOrderId());
			}
		});
	
		return conventview;
	}
	
	
	OrderItemAdapter adapter;
	// Sizes the nested list so that all of its rows are shown.
	public void setListViewHeight() {
		if(adapter!=null){
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, h.listView); 
			// Zero width and height specs mean UNSPECIFIED, so each row reports its natural
			// height.
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		}
		ViewGroup.LayoutParams params = h.listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1, plus a 3 px margin; for example 3 rows
		// of 100 px and a 2 px divider give 300 + 4 + 3 = 307.
		totalHeight+=h.listView.getDividerHeight()*(adapter.getCount()-1)+3;
		params.height = totalHeight;
		 h.listView.setLayoutParams(params);
		}
	}
	/**
	 * Confirm dialog built from a custom layout that touching outside does not close; the confirm
	 * area starts del for the given position and then closes the dialog.
	 */
	public void delDialog(final int pos) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.del_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout layout_cancl = (LinearLayout) view.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(context.getString(R.string.dia_order));

		dialog.setContentView(view);

		layout_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			  dialog.cancel();
			}
		});
		
		layout_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				del(pos);
			   dialog.cancel();
			}
		});
		
		dialog.show();
	}
	/**
	 * Confirm dialog opened by the delete icon; confirming starts del, closes the dialog and sends
	 * 600 to the caller's handler at once, before the server has answered.
	 */
	public void loginAlertDialog(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dia_order));
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						del(pos);
						dialog.dismiss();
						mhandler.sendEmptyMessage(600);
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	String callback;
	int position;
	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * creates the adapter; del's pool task posts here so list changes and toasts run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
			{	
				String callback = msg.getData().getString("callback");	// 这一次删除的结果
				// A callback other than "1" or "2", including null after an empty response or a
				// JSON error, shows no toast, but 601 is still sent.
				if ("1".equals(callback)) {
					showToast(context.getString(R.string.del_succeed));
					// Removing by object rather than by index stays correct even if rows shifted
					// while the request ran.
					list.remove(msg.obj);	// 删掉的就是这一张订单
					notifyDataSetChanged();
				} else if ("2".equals(callback)) {
					showToast(context.getString(R.string.del_fial));
				}
				mhandler.sendEmptyMessage(601);

			}
			}
		}};
		
		
		ThreadPoolManager manager = ThreadPoolManager.getInstance();
		private void del(final int pos){
			// The order is fetched before the task is queued, so the request and the later removal
			// both use this object even if positions change meanwhile.
			final Order order = list.get(pos);
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					String callback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String,String> pram = new HashMap<String,String>();    
					pram.put("platform_id", context.getString(R.string.platform_id));
					pram.put("business_id", context.getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(context).getId());
					pram.put("orderNum", order.getOrderNum()+"");
					String res = httpUtil.doPost(context.getString(R.string.ip)+context.getString(R.string.deleteOrder_url), pram);
					Log.i("wowo","x"+res);
					// callback stays null when the response is empty or cannot be parsed.
					if(res!=null&&!"".equals(res)){
						try {
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					position =pos;
					Message msg = Message.obtain();
					msg.obj = order;
					// getData creates the Bundle on first use, so the callback can be stored
					// directly.
					msg.getData().putString("callback", callback);
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	   
		public void showToast(String content){
			Toast.makeText(context, content, Toast.LENGTH_LONG).show();
		}

	/**
	 * Per-row view references kept in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHold {
		TextView item_name;
		TextView totalPrice;
		ImageView all_order_select;
		ImageView order_deleted;
		CusGroupListView listView;
		TextView text_pay;
		TextView order_number;
		TextView show_postage;
		LinearLayout pay;
	}
}
