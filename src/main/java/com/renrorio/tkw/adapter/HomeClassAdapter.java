/*
 * Builds the rows of a home-page category grid from a list of ClassBeans. getCount limits how many
 * rows are shown, so getView is only asked for the first items of the list. Each row shows the
 * bean's icon, loaded through FinalBitmap or replaced by a fallback drawable, plus its name. View
 * holders stored in each row's tag let recycled rows skip repeated view lookups.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.ClassBeans;

import java.util.List;

public class HomeClassAdapter extends BaseAdapter {

    private List<ClassBeans> menuList;

    private Context mContext;
    WindowManager wm;

    /**
     * Stores the caller's list reference itself, so getCount and getView read whatever it holds
     * when they run.
     */
    public HomeClassAdapter(Context context, List<ClassBeans> menuList, WindowManager wm) {
        this.mContext = context;
        this.menuList = menuList;
        this.wm = wm;
    }

    /**
     * For example, 12 beans give a count of 8, while 5 beans give 5.
     */
    public int getCount() {
        Log.i("wowo", menuList.size() + "aa");
        // at most 8 categories are shown on the home page
        if (menuList.size() > 8)
            return 8;
        else
            return menuList.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // With no recycled row, one is inflated and its holder is saved as the tag. A recycled row
        // gets its holder back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.home_class_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.class_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.class_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With no icon, the nopicture drawable is set, which also clears any image left from the
        // recycled row's earlier item.
        if (menuList.get(position).getIcon() != null) {
            FinalBitmap fb = FinalBitmap.create(mContext);
            fb.display(viewHolder.icon, menuList.get(position).getIcon());
        } else {
            viewHolder.icon.setImageResource(R.drawable.nopicture);
        }

        // Name text is set only when the list, the bean and its name are all non-null. Any
        // exception is printed and the row is still returned.
        try {
            if (null != menuList && null != menuList.get(position) && null != menuList.get(position).getName()) {
                String s = menuList.get(position).getName().toString();

                viewHolder.name.setText(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's icon and name views so findViewById runs only when the row is inflated.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView name;
    }
}
