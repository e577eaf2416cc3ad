/*
 * Feeds a ListView with information rows from a caller-owned list of InformationBean, which
 * setMoreInformation can extend. Each row view is inflated once, and its child views are cached in
 * a ViewHolder stored as the view's tag, so later calls reuse them. For each row, getView shows or
 * hides the image given by the bean's path and sets the content text. It then picks one of two
 * layouts by the bean's isnew flag, fills that layout's title and formatted time, and hides the
 * other layout.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.InformationBean;
import com.renrorio.tkw.utils.StringUtil;

import java.util.List;

public class InformationListAdapter extends BaseAdapter {

    /**
     * This is the same list object the caller passed in, so appends and the list returned by
     * getInformationList change the caller's list too.
     */
    private List<InformationBean> informationList;
    private Context mContext;

    public InformationListAdapter(Context context, List<InformationBean> informationList) {
        this.mContext = context;
        this.informationList = informationList;
    }

    /**
     * Appends each bean in order to the shared list without notifying the ListView, so the caller
     * must call notifyDataSetChanged afterwards for the new rows to appear. A null moreList throws
     * NullPointerException in the loop.
     */
    public void setMoreInformation(List<InformationBean> moreList) {
        for (InformationBean bean : moreList) {
            this.informationList.add(bean);
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<InformationBean> getInformationList() {
        return this.informationList;
    }

    public int getCount() {
        return informationList.size();
    }

    public Object getItem(int position) {
        return informationList.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell items apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a new holder. Otherwise the holder saved as the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.activity_information_item,
                    null);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.information_image_view_id);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.information_content);

            viewHolder.information_name_yes = (TextView) convertView
                    .findViewById(R.id.information_name_yes);
            viewHolder.information_time_yes = (TextView) convertView
                    .findViewById(R.id.information_time_yes);

            viewHolder.information_name_no = (TextView) convertView
                    .findViewById(R.id.information_name_no);
            viewHolder.information_time_no = (TextView) convertView
                    .findViewById(R.id.information_time_no);
            viewHolder.new_yes = (LinearLayout) convertView
                    .findViewById(R.id.new_yes);
            viewHolder.new_no = (LinearLayout) convertView
                    .findViewById(R.id.new_no);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!"".equals(informationList) || null != informationList) {
            // The path is the image source. When it is null or empty, the icon view is set to GONE
            // so the row collapses instead of keeping a recycled image.
            String icon = informationList.get(position).getPath();
            if (null != icon && !"".equals(icon)) {
                // Visibility is set back to VISIBLE because a recycled row may have been hidden by
                // an earlier item that had no path.
                viewHolder.icon.setVisibility(View.VISIBLE);
                FinalBitmap fb = FinalBitmap.create(mContext);
                fb.display(viewHolder.icon, icon);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            // getContent() must not be null here, because toString is called on it. An empty
            // string clears the text so a recycled row does not keep the previous item's content.
            if (!"".equals(informationList.get(position).getContent().toString()) && null != informationList.get(position).getContent().toString()) {
                String s = informationList.get(position).getContent().toString();
                viewHolder.content.setText(s);
            } else {
                viewHolder.content.setText("");
            }
            // Only the exact string "1" selects the new-item layout. Any other non-empty value,
            // such as "0", selects the other layout, and an empty isnew leaves both layouts as
            // they were.
            if (!"".equals(informationList.get(position).getIsnew().toString())) {
                if ("1".equals(informationList.get(position).getIsnew())) {
                    viewHolder.new_yes.setVisibility(View.VISIBLE);
                    viewHolder.new_no.setVisibility(View.GONE);
                    if (!"".equals(informationList.get(position).getTitle().toString()) && null != informationList.get(position).getTitle().toString()) {
                        String s = informationList.get(position).getTitle().toString();
                        viewHolder.information_name_yes.setText(s);
                    } else {
                        viewHolder.information_name_yes.setText("");
                    }
                    // The time is skipped when it is empty or the literal text "null"; otherwise
                    // it goes through StringUtil.pareData before display. When skipped, the view
                    // keeps whatever text it already had.
                    if (!"".equals(informationList.get(position).getTime().toString()) && !"null".equals(informationList.get(position).getTime().toString())) {
                        String s = informationList.get(position).getTime().toString();
                        viewHolder.information_time_yes.setText(StringUtil.pareData(s));
                    }
                } else {
                    // Mirrors the branch above for the other layout: new_no is shown, new_yes is
                    // hidden, and the _no title and time views are filled.
                    viewHolder.new_no.setVisibility(View.VISIBLE);
                    viewHolder.new_yes.setVisibility(View.GONE);
                    if (!"".equals(informationList.get(position).getTitle().toString()) && null != informationList.get(position).getTitle().toString()) {
                        String s = informationList.get(position).getTitle().toString();
                        viewHolder.information_name_no.setText(s);
                    } else {
                        viewHolder.information_name_no.setText("");
                    }
                    if (!"".equals(informationList.get(position).getTime().toString()) && !"null".equals(informationList.get(position).getTime().toString())) {
                        String s = informationList.get(position).getTime().toString();
                        viewHolder.information_time_no.setText(StringUtil.pareData(s));
                    }
                }

            }
        }


        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated. new_yes
     * and new_no are the two alternative containers chosen by isnew.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView content;
        private TextView information_name_yes;
        private TextView information_time_yes;
        private TextView information_name_no;
        private TextView information_time_no;
        LinearLayout new_yes;
        LinearLayout new_no;
    }
}
