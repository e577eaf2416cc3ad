/*
 * Fills a grid of categories, with each cell showing an icon and a name from a ClassBeans entry.
 * Unlike the list adapters beside it, the count is not null-guarded, so the list must exist before
 * the grid asks for its size.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.ClassBeans;

import java.util.List;

/**
 * 商品分类页面的分类网格适配器：图标和名称
 */
public class GoodsClassAdapter extends BaseAdapter {

	private List<ClassBeans> menuList;
	private Context mContext;

	public GoodsClassAdapter(Context context, List<ClassBeans> menuList) {
		this.mContext = context;
		this.menuList = menuList;
	}

	public int getCount() {
		// Throws NullPointerException if the adapter was built with a null list.
		return menuList.size();
	}

	public Object getItem(int arg0) {
		return menuList.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.home_class_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.class_name);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.class_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only null is checked here, so an empty icon string is still handed to FinalBitmap. A
		// null icon shows the nopicture drawable.
		if (menuList.get(position).getIcon() != null) {
			FinalBitmap fb = FinalBitmap.create(mContext);
			fb.display(viewHolder.icon, menuList.get(position).getIcon());
		} else {
			viewHolder.icon.setImageResource(R.drawable.nopicture);
		}
		// A null name leaves the text untouched, so a reused cell keeps the name it showed for an
		// earlier position.
		if (menuList.get(position).getName() != null) {
			viewHolder.name.setText(menuList.get(position).getName());
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView name;
	}
}
