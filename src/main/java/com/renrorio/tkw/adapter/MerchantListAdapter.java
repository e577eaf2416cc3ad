/*
 * Feeds a ListView with merchant rows from a caller-owned list of MerchantListBean, each showing
 * an icon, company name, phone number and address. Rows are inflated once with their views cached
 * in a ViewHolder tag. setMoreMerchantInfo appends further beans to that same list.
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
import com.renrorio.tkw.beans.MerchantListBean;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {

    private List<MerchantListBean> merchantList;
    private Context mContext;

    public MerchantListAdapter(Context context, List<MerchantListBean> merchantList) {
        this.mContext = context;
        this.merchantList = merchantList;
    }

    /**
     * Adds each bean to the end of the shared list. Nothing is redrawn until notifyDataSetChanged
     * is called.
     */
    public void setMoreMerchantInfo(List<MerchantListBean> moreList) {
        for (MerchantListBean bean : moreList) {
            this.merchantList.add(bean);
        }
    }

    /**
     * Returns the backing list itself, so changes made through it show up in the adapter.
     */
    public List<MerchantListBean> getMerchantInfoList() {
        return this.merchantList;
    }

    public int getCount() {
        return merchantList.size();
    }

    public Object getItem(int position) {
        return merchantList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.merchant_list_item,
                    null);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.merchant_image_view_id);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.merchant_name_id);
            viewHolder.tell = (TextView) convertView
                    .findViewById(R.id.merchant_tell);
            viewHolder.address = (TextView) convertView
                    .findViewById(R.id.merchant_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!"".equals(merchantList) || null != merchantList) {
            // With no icon URL, the nopicture drawable is set so a recycled row never keeps
            // another merchant's image.
            String icon = merchantList.get(position).getIcon();
            if (null != icon && !"".equals(icon)) {
                FinalBitmap fb = FinalBitmap.create(mContext);
                fb.display(viewHolder.icon, icon);
            } else {
                viewHolder.icon.setImageResource(R.drawable.nopicture);
            }
            // getCompany and getAddress must be non-null because toString is called on them. An
            // empty company, phone or address leaves the view's earlier text in place.
            if (!"".equals(merchantList.get(position).getCompany().toString())) {
                String s = merchantList.get(position).getCompany().toString();
                viewHolder.name.setText(s);
            }
            if (!"".equals(merchantList.get(position).getTel())) {
                String s = merchantList.get(position).getTel();
                viewHolder.tell.setText(s);
            }
            if (!"".equals(merchantList.get(position).getAddress().toString())) {
                String s = merchantList.get(position).getAddress().toString();
                viewHolder.address.setText("" + s);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views, which are looked up once when the row is inflated.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView tell;
        private TextView address;
        private TextView content11;
    }
}
