/*
 * Shows cities in the order of an array of pinyin keys, looking up each display name in the map. A
 * row shows a letter header only when its key's upper-cased first letter differs from the previous
 * key's. The array must therefore already be sorted for the headers to group cities.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.tkw.R;

import java.util.Map;

/**
 * 城市列表的适配器：按拼音排好的顺序显示城市名，首字母变化时显示字母标题
 */
public class ListAdapter extends BaseAdapter {

	private Context mContext;
	/** 排好序的拼音 */
	private String[] stringArr;
	/** 拼音对应的城市名 */
	private Map<String, String> map;
	View.OnClickListener onClickListener;

	public ListAdapter(Context context, String[] stringArr,
			View.OnClickListener onClickListener, Map<String, String> map) {
		this.mContext = context;
		this.stringArr = stringArr;
		this.onClickListener = onClickListener;
		this.map = map;
	}

	@Override
	public int getCount() {
		// The row count is the key array's length, and the map's size plays no part.
		return stringArr.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the city name from the map, not the key itself. A key missing from the map
		// gives null.
		return map.get(stringArr[position]);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.city_list_item, null);
			viewHolder.letter = (TextView) convertView.findViewById(R.id.city_letter_tvid);
			viewHolder.name = (TextView) convertView.findViewById(R.id.city_name_tvid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(map.get(stringArr[position]));
		// 首字母和上一条不同时显示字母标题
		String letter = stringArr[position].substring(0, 1).toUpperCase();
		// Example: the keys "beijing", "baoding" and "chengdu" give the letters B, B and C. Row 0
		// shows B because its previous value is "", row 1 hides its header, and row 2 shows C. An
		// empty key makes substring(0, 1) throw.
		String previous = position == 0 ? "" : stringArr[position - 1]
				.substring(0, 1).toUpperCase();
		if (letter.equals(previous)) {
			// Visibility is set in both branches because a recycled row keeps whatever state the
			// previous row left it in.
			viewHolder.letter.setVisibility(View.GONE);
		} else {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(letter);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView letter;
		private TextView name;
	}
}
