/*
 * Popup listing ClassBeans rows through SubAdapter, optionally scrolled to a given index. Tapping
 * a row broadcasts an Intent that carries the construction-time type together with the chosen
 * row's name, id and position, then closes the popup. The broadcast action depends on type.
 */
package com.renrorio.tkw.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrorio.tkw.adapter.SubAdapter;
import com.renrorio.tkw.beans.ClassBeans;

import java.util.List;

/**
 * 分类菜单：一级分类列表，点击后广播所选分类
 */
public class ClassPopWindow extends PopupWindow {
	private Context mContext;
	private List<ClassBeans> list;
	String type;

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent it = new Intent();
			// "1" maps to com.renrorio.tkw.classical, "4" or "5" to
			// com.renrorio.yaan.class_merchant, and anything else, null included, to
			// tkw.classical_goods. For example, type "5" goes to class_merchant.
			if ("1".equals(type)) {
				it.setAction("com.renrorio.tkw.classical");
			} else if ("4".equals(type) || "5".equals(type)) {
				it.setAction("com.renrorio.yaan.class_merchant");
			} else {
				it.setAction("tkw.classical_goods");
			}
			it.putExtra("type", type);
			it.putExtra("name", list.get(position).getName());
			it.putExtra("id", list.get(position).getId());
			// index is put as an int, so a receiver must read it with getIntExtra.
			it.putExtra("index", position);
			mContext.sendBroadcast(it);
			dismiss();
		}
	};

	public ClassPopWindow(Context context, List<ClassBeans> list,
			String type, int index) {
		super(context);
		this.mContext = context;
		this.list = list;
		this.type = type;

		ListView listView = new ListView(context);
		listView.setAdapter(new SubAdapter(context, list));
		listView.setOnItemClickListener(listener);
		// 定位到当前选中的一项
		if (index >= 0) {
			// Only a non-negative index is applied; -1, for example, leaves the list at its top.
			listView.setSelection(index);
		}
		this.setContentView(listView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Focusable together with a background drawable lets the back key close the popup.
		this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
