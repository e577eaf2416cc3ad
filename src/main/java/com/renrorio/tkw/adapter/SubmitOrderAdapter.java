/*
 * Shows one list row per shop in an order being submitted: the shop name, a two-decimal total, an
 * optional postage note, a nested item list stretched to fit its items, and a remark dialog. A
 * broadcast with action "tkw.submitorder_update" and type "1" stores an amount and a row position
 * in shared fields, then refreshes the list. The next getView call for that row adds the amount to
 * the stored total once and clears the marker. The constructor registers the receiver, so the
 * matching unregister method must be called when the page closes.
 */
package com.renrorio.tkw.adapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.view.CusGroupListView;

import java.math.BigDecimal;
import java.util.List;

public class SubmitOrderAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	List<Order> list;
	/**
	 * Holds the holder of the row most recently bound in getView; setListViewHeight reads its
	 * listView, so it sizes only the row being bound at that moment.
	 */
	ViewHold h = null;
	SubmitOrderItemAdapter adapter;
	/**
	 * "-1" means no price update is pending; otherwise it holds the position, as a string, of the
	 * row whose total must grow by tempprice.
	 */
	String tag = "-1";
	Double count;
	String tempprice;
	int pos = -1;
	public SubmitOrderAdapter(Context mcontext, List<Order> list) {
		this.context = mcontext;
		this.list = list;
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

	public void changeSelectedPosition(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shopcar, null);
			h = new ViewHold();
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			h.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			h.show_current_postage = (TextView) convertView
					.findViewById(R.id.show_current_postage);
			h.listView = (CusGroupListView) convertView
					.findViewById(R.id.shopcar_listView);
			h.layout_shopcar_delete = (LinearLayout) convertView
					.findViewById(R.id.layout_shopcar_delete);
			h.text_showAll = (TextView) convertView
					.findViewById(R.id.text_showAll);
			h.layout_showAll = (LinearLayout) convertView
					.findViewById(R.id.layout_showAll);
			h.remark_tvid = (TextView) convertView
					.findViewById(R.id.remark_tvid);

			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}

		h.layout_showAll.setOnClickListener(this);
		// The position is stored as a string so it can be compared with the position string
		// delivered by the broadcast.
		h.totalPrice.setTag("" + position);
		// Example: a broadcast with tag "2" and money "5.5", on a row whose total is "10", gives
		// count 15.5, which is shown and saved back; tag then returns to "-1" so a later redraw
		// adds nothing.
		if (tag.equals(h.totalPrice.getTag())) {
			count = Double.parseDouble(list.get(position).getTotalPrice());
			count += Double.parseDouble(tempprice);
			h.totalPrice.setText(subTwoNum(count) + "");
			list.get(position).setTotalPrice(count + "");	// 记入店铺总价，只加这一次
			tag = "-1";
		} // 价格更新
		// 商品加载
		if (list.get(position).getOrderList() != null
				&& list.get(position).getOrderList().size() != 0) {
			if (list.get(position).getName() != null) { // 店铺名字
				h.item_name.setText(list.get(position).getName());
			}
			if (list.get(position).getTotalPrice() != null) { // 总价
				// After the update above resets tag, this branch also runs for the same row and
				// reads the new total; while an update is pending for another row, it is skipped.
				if ("-1".equals(tag)) {
					count = Double.parseDouble(list.get(position)
							.getTotalPrice());
					h.totalPrice.setText(subTwoNum(count) + "");
					// 判断是否免运费
					double yunfei = 0;
					// A missing or non-numeric freight leaves yunfei at 0, which hides the postage
					// note.
					if (list.get(position) != null
							&& list.get(position).getFreight() != null) {
						try {
							yunfei = Double.valueOf(list.get(position)
									.getFreight());// 这个是运费。
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (yunfei > 0) {
						h.show_current_postage.setVisibility(View.VISIBLE);
						h.show_current_postage.setText("(+运费：" + yunfei + ")");
					} else {
						h.show_current_postage.setVisibility(View.GONE);
					}
				}
			}
			if (list.get(position).getOrderList() != null
					&& list.get(position).getOrderList().size() != 0) {
				// A new item adapter is built on every bind and kept in the field that
				// setListViewHeight measures, so the height call must come after setAdapter.
				adapter = new SubmitOrderItemAdapter(context, list
						.get(position).getOrderList(), position + "");
				h.listView.setAdapter(adapter);
				setListViewHeight();
			}
		}
		h.remark_tvid.setVisibility(View.VISIBLE);
		h.remark_tvid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle("给该订单添加备注");
				// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
				View view = LayoutInflater.from(context).inflate(
						R.layout.remark_input, null);
				// 设置我们自己定义的布局文件作为弹出框的Content
				final EditText editText = (EditText) view
						.findViewById(R.id.submit_order_input_etid);
				// position is captured from getView, so the list is checked again in case it has
				// shrunk before the dialog opens.
				if(list!=null&&list.size()>position && list.get(position)!=null&&
						list.get(position).getRemark()!=null){
					editText.setText(list.get(position).getRemark());
				}
				builder.setView(view);
				builder.setPositiveButton("立即添加",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								final String remark = (editText.getText()
										.toString());
								// Empty input only shows a toast and leaves the stored remark
								// unchanged.
								if (TextUtils.isEmpty(editText.getText())) {
									showToast("您输入为空");
								} else {
									showToast("添加备注成功");
									if(list!=null&&list.size()>position && list.get(position)!=null){
										list.get(position).setRemark(editText.getText().toString());
										if(Constant.cacheOrderlist!=null&&Constant.cacheOrderlist.size()>0){
											for(int i=0;i<Constant.cacheOrderlist.size();i++){
												// Cached orders are matched by e_uid; only the first
												// match is updated, then the handler returns.
												if(Constant.cacheOrderlist.get(i)!=null&&Constant.cacheOrderlist.get(i).getE_uid()!=null
														&&list.get(position).getE_uid()!=null&&Constant.cacheOrderlist.get(i).getE_uid().equals(list.get(position).getE_uid())){
													Constant.cacheOrderlist.get(i).setRemark(remark);
												    return;
												}
											}
										}
									}
								}
							}
						});
				// 设置一个Negative的按钮
				builder.setNegativeButton("不添加", null);
				// 最后不要忘了创建出整个builder对象
				builder.create().show();

			}
		});
		return convertView;
	}

	///listview effect
	public void setListViewHeight() {
		int n = 0;
		if (adapter != null) {
			// Each child row is inflated afresh and measured with a zero spec, which means
			// unspecified size, so it reports its natural height.
			for (int i = 0; i < adapter.getCount(); i++) {
				// 逐项测量子列表的高度
				View listItem = adapter.getView(i, null, h.listView);
				listItem.measure(0, 0);
				n += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = h.listView
					.getLayoutParams();
			// Example: three children of 100 px with a 2 px divider give 300 + 2 * 2 + 3 = 307.
			params.height = n
					+ (h.listView.getDividerHeight() * (adapter
							.getCount() - 1)) + 3;
			h.listView.setLayoutParams(params);
		} // 请在listadapter为我的adapter赋值之后才使用此方法
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_showAll:
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHold {
		EditText inputremark_etid;
		TextView item_name, totalPrice, text_showAll, show_current_postage,remark_tvid;
		LinearLayout layout_shopcar_delete, layout_showAll;
		CusGroupListView listView;
	}

	
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("tkw.submitorder_update")){
				String type=intent.getStringExtra("type");
				// Only type "1" carries a price change; other types are ignored.
				if("1".equals(type)){
					tempprice=intent.getStringExtra("money");
					tag=intent.getStringExtra("tag");
					notifyDataSetChanged();
				}
			}
		}
	};
	public void registerBoradcastReceiver(){  
		IntentFilter updateIntentFilter=new IntentFilter();
		updateIntentFilter.addAction("tkw.submitorder_update");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// don't reach it; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(broadcastReceiver, updateIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(broadcastReceiver, updateIntentFilter);
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}

	}  
	/** 页面关闭时注销 */
	public void unregisterBoradcastReceiver(){
		// Unregistering a receiver that is not registered, for example by calling this twice,
		// throws IllegalArgumentException.
		context.unregisterReceiver(broadcastReceiver);
	}
	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	//保留两位小数，这里先处理两位小数。
	public Double subTwoNum(Double num){
		// The double goes through its string form, so the BigDecimal holds the printed decimal
		// rather than the binary fraction; 2.675 therefore rounds half-up to 2.68.
		BigDecimal   b   =   new   BigDecimal(""+num);   
		return b.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();   
	}
}
