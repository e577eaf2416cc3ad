/*
 * Shows the user's delivery addresses in a list, marks the default one, and lets each row be
 * edited or deleted. Editing starts UpdateAddressActivity with the row's fields as extras.
 * Deleting goes through a confirmation dialog, after which del sends the request on a pool thread
 * and passes the outcome to the handler as message 11. On success, the handler removes that
 * Address from the shared list and refreshes the view. The list given to the constructor is the
 * one that is shown and changed.
 */
package com.renrorio.tkw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tkw.R;
import com.renrorio.tkw.activity.UpdateAddressActivity;
import com.renrorio.tkw.beans.Address;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 收货地址列表适配器
 */
public class MyAddressAdapter extends BaseAdapter {
    List<Address> addresslist;
    LayoutInflater inflater;
    /**
     * A single holder field reused by every getView call; it points at the holder of whichever row
     * was bound last.
     */
    ViewHolder h = null;
    ListView listView;
    String uid;
    Context con;
    String callback;
    int position;
    JSONArray js = new JSONArray();

    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the adapter. Messages sent from del's pool thread are handled on that thread, where
     * the list and views can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 11:
                    String callback = msg.getData().getString("callback");	// 这一次删除的结果
                    // Result "1" removes the row and "2" shows the failure toast. Any other value,
                    // including null when the request gave no response or unparsable JSON, gives
                    // no feedback.
                    if ("1".equals(callback)) {

                        showToast(con.getString(R.string.del_succeed));

                        // Removes by object rather than by index, because positions may shift
                        // between the tap and the reply. List.remove(Object) uses equals, so the
                        // match depends on Address.equals.
                        addresslist.remove(msg.obj);	// 删掉的就是这一条
                        notifyDataSetChanged();

                    } else if ("2".equals(callback)) {

                        showToast(con.getString(R.string.del_fial));

                    }
                    break;
            }
        }
    };
    /**
     * Shared pool that runs the network delete off the calling thread.
     */
    ThreadPoolManager manager = ThreadPoolManager.getInstance();

    public MyAddressAdapter(Context con, List<Address> addresslist,
                            ListView listView, String uid, String is_xiaoquan) {
        this.addresslist = addresslist;
        inflater = LayoutInflater.from(con);
        this.listView = listView;
        this.con = con;
        this.uid = uid;
    }

    @Override
    public int getCount() {
        return addresslist.size();
    }

    @Override
    public Object getItem(int position) {
        return addresslist.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    /**
     * pos is final so the click listeners below can capture it. The listeners are set again on
     * every call, so a recycled row acts on its current item rather than the one it was first
     * built for.
     */
    @Override
    public View getView(final int pos, View conventview, ViewGroup parent) {

        if (conventview == null) {
            conventview = inflater.inflate(R.layout.myaddress_item, null);
            h = new ViewHolder();
            h.address_info = (TextView) conventview
                    .findViewById(R.id.address_info);// 地址
            h.address_del = (ImageView) conventview
                    .findViewById(R.id.address_del);// 删除图标
            h.address_select = (ImageView) conventview
                    .findViewById(R.id.address_select);// 被选中图标
            h.revise = (ImageView) conventview.findViewById(R.id.revise);

            conventview.setTag(h);
        } else {
            h = (ViewHolder) conventview.getTag();
        }

        // address_info is written only when the contact is non-empty. It joins the contact, phone,
        // area and address, with two spaces between each.
        if (addresslist.size() > 0) {
            if (null != addresslist.get(pos).getContact()
                    && !"".equals(addresslist.get(pos).getContact())) {
                h.address_info
                        .setText(addresslist.get(pos).getContact()
                                + "  "
                                + addresslist.get(pos).getTel()
                                + "  "
                                + addresslist.get(pos).getArea()
                                + "  "
                                + addresslist.get(pos).getAddress());
            }
            // Only a def of exactly "1" shows the selected circle; every other value shows the
            // empty circle.
            if ("1".equals(addresslist.get(pos).getDef())) {
                h.address_select.setImageResource(R.drawable.circle2_cart);
            } else
                h.address_select.setImageResource(R.drawable.circle1_cart);
        }
        // Tapping delete asks for confirmation through loginAlertDialog before anything is sent.
        h.address_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loginAlertDialog(pos);
            }
        });
        h.revise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The edit screen receives the row's contact, phone, area, address and id under
                // the keys name, tel, area, info and id.
                Intent it = new Intent();
                it.setClass(con, UpdateAddressActivity.class);
                it.putExtra("name", addresslist.get(pos).getContact());
                it.putExtra("tel", addresslist.get(pos).getTel());
                it.putExtra("area", addresslist.get(pos).getArea());
                it.putExtra("info", addresslist.get(pos).getAddress());
                it.putExtra("id", addresslist.get(pos).getId());
                con.startActivity(it);
            }
        });
        return conventview;
    }

    /**
     * Builds a confirmation dialog from the del_dialog layout with a minimum size of 500 by 200
     * pixels. The sure area calls del and then closes the dialog; the cancel area only closes it.
     */
    public void delDialog(final int pos) {
        final AlertDialog builder = new AlertDialog.Builder(con).create();
        LayoutInflater inflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.del_dialog, null);
        view.setMinimumHeight(200);
        view.setMinimumWidth(500);
        LinearLayout layout_cancl = (LinearLayout) view
                .findViewById(R.id.layout_cancl);
        LinearLayout layout_sure = (LinearLayout) view
                .findViewById(R.id.layout_sure);
        TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
        show_hint.setText(con.getString(R.string.dia_address));
        builder.setView(view);

        layout_cancl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });

        layout_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                del(pos);
                builder.cancel();
            }
        });

        builder.show();
    }

    /**
     * Shows a standard confirmation dialog with the dia_address message. The 确定 button starts the
     * delete for pos, and the 取消 button only closes the dialog.
     */
    public void loginAlertDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage(con.getString(R.string.dia_address));
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(pos);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 删除地址
     */
    private void del(final int pos) {
        // The Address is read now, on the calling thread, and carried in the message. This way the
        // handler removes this exact item even if the list changes while the request runs.
        final Address address = addresslist.get(pos);
        manager.addTask(new Runnable() {

            @Override
            public void run() {
                // Stays null when the response is null or empty or its JSON cannot be parsed; the
                // handler treats that as neither success nor failure.
                String callback = null;
                HttpUtil util = new HttpUtil();
                Map<String, String> pram = new HashMap<String, String>();
                pram.put("platform_id", con.getString(R.string.platform_id));
                pram.put("business_id", con.getString(R.string.business_id));
                pram.put("uid", SharePerfenceUtil.getUserInfo(con).getId());
                pram.put("id", address.getId() + "");
                // The endpoint is the ip resource followed by the deleteAddress_url resource, and
                // the request runs on this pool thread.
                String res = util.doPost(con.getString(R.string.ip)
                        .concat(con.getString(R.string.deleteAddress_url)), pram);
                if (null != res && !"".equals(res)) {
                    try {
                        callback = Utils.analyCheck(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                position = pos;
                // Message.obtain reuses a pooled Message. The result is carried in its data bundle
                // under "callback" and the Address in obj, and what 11 selects the handler case.
                Message msg = Message.obtain();
                msg.obj = address;
                msg.getData().putString("callback", callback);
                msg.what = 11;
                handler.sendMessage(msg);

            }
        });
    }

    /**
     * Shows a long toast in the adapter's context; the handler calls it to report the delete
     * result.
     */
    public void showToast(String content) {
        Toast.makeText(con, content, Toast.LENGTH_LONG).show();
    }

    class ViewHolder {
        TextView address_info;// 地址
        ImageView address_del;// 删除图标
        ImageView address_select;// 选中图标
        ImageView revise;// 修改图标
    }

}
