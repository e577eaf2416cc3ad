/*
 * Lists ClassBeans entries as rows of a name and a count, treating a null list as empty. Rows are
 * reused through a ViewHolder tag, and both texts are rewritten on every bind.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.ClassBeans;

import java.util.List;

/**
 * 二级分类（区域）列表的适配器：名称和数量
 */
public class SubAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassBeans> listTem;

	public SubAdapter(Context mContext, List<ClassBeans> listTem) {
		super();
		this.mContext = mContext;
		this.listTem = listTem;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return listTem == null ? 0 : listTem.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listTem.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.sub_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.sub_name_id);
			viewHolder.count = (TextView) convertView.findViewById(R.id.sub_count_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(listTem.get(position).getName());
		// 有数量时才显示
		if (listTem.get(position).getCount() != null) {
			// The count is already a String, so appending "" only yields the same text. The else
			// branch blanks the field so a reused row does not show the count of an earlier entry.
			viewHolder.count.setText(listTem.get(position).getCount() + "");
		} else {
			viewHolder.count.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView count;
	}
}
