/*
 * Lists ClassBeans as rows showing a name and a count, and highlights the one row whose index
 * equals selectedPosition with the subclass background color. Row views are reused through a
 * ViewHolder kept in each view's tag. setSelectedPosition only stores the index, so the caller
 * must refresh the list for the highlight to move.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.ClassBeans;

import java.util.List;

public class PopAdapter extends BaseAdapter{
	
	private Context mContext;
	private List <ClassBeans>listTem;
	/**
	 * -1 matches no row index, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public PopAdapter(Context mContext, List<ClassBeans> listTem) {
		super();
		this.mContext = mContext;
		this.listTem = listTem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return listTem==null?0:listTem.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.subclass_popitem, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_id);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.count_id);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.colorlayout);
			viewHolder.menu_arrow = (ImageView) convertView.findViewById(R.id.menu_arrow);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(listTem.get(position).getName());
		// Appending "" makes the count a String, so setText takes it as text and never as a string
		// resource id.
		viewHolder.countText.setText(listTem.get(position).getCount()+"");
		
		if(selectedPosition== position){
			viewHolder.relativeLayout.setBackgroundResource(R.color.subclass_bg);
		}else{
			// Resource 0 clears the background, which a recycled row needs if it was highlighted
			// before.
			viewHolder.relativeLayout.setBackgroundResource(0);
		}
		
			 viewHolder.menu_arrow.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	
	  class ViewHolder{
		private TextView name;
		private TextView countText;
		private RelativeLayout relativeLayout;
		private ImageView menu_arrow;
	}

}
