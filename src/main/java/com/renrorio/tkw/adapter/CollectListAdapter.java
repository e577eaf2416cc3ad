/*
 * Feeds a list view with favourite entries, one row per CollectListBean showing only its name. The
 * list is held by reference, so changes to it appear once the view is refreshed. Row views are
 * reused through a ViewHolder stored as the row's tag.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.CollectListBean;

import java.util.List;

/**
 * 我的收藏列表的适配器：名称
 */
public class CollectListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CollectListBean> collectList;
	ListView listView;

	public CollectListAdapter(Context context, List<CollectListBean> collectList,
			ListView listView) {
		this.mContext = context;
		this.collectList = collectList;
		this.listView = listView;
	}

	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return collectList == null ? 0 : collectList.size();
	}

	public Object getItem(int position) {
		return collectList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new row inflates the layout and caches its name view in a holder, so later reuses of
		// this row skip the findViewById lookup.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.collect_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.collect_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(collectList.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		private TextView name;
	}
}
