/*
 * Shows SearchList results as rows made of a label and a name, and uses each entry's type to pick
 * a localized prefix for the label. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.SearchList;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	
	
	private Context mContext;
	private List<SearchList> searchList;

	public SearchListAdapter(Context context,
			List<SearchList> searchList) {
		mContext = context;
		this.searchList = searchList;
		
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.search_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.search_content);
			viewHolder.tip = (TextView) convertView.findViewById(R.id.search_content_tip);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Type "1" labels the row as a merchant, "2" as goods and "3" as info, each followed by ":
		// ". Any other type leaves the tip text as the recycled row had it.
		if("1".contains(searchList.get(position).getType())){
			viewHolder.tip.setText(mContext.getString(R.string.merchant_title)+": ");
		}else if("2".contains(searchList.get(position).getType())){
			viewHolder.tip.setText(mContext.getString(R.string.goods_title)+": ");
		}else if("3".contains(searchList.get(position).getType())){
			viewHolder.tip.setText(mContext.getString(R.string.search_info_title)+": ");
		}
		// getName is called on each entry without a null check, so every entry needs a name.
		viewHolder.name.setText(searchList.get(position).getName().toString());
		return convertView;
	}
	
	class ViewHolder{
		private TextView name;
		private TextView tip;
	}
}
