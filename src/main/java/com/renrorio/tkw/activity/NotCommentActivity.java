/*
 * Lists the user's paid, used orders whose items still await a review, and opens an order's
 * details when a row is tapped. Each onResume, and each tap on the refresh text, posts the
 * platform, business and user ids to the order-list endpoint on a pooled background thread; the
 * response is parsed there and handed to the UI thread through the handler with code 1000. The
 * handler filters the orders with splitOrder into notcommentOrderList, which both the list adapter
 * and the item click listener index into, so that list is rebuilt before a new adapter is set.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.OrderAdapter;
import com.renrorio.tkw.adapter.OrderItemAdapter;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 待评价订单
 */
public class NotCommentActivity extends StsActivity implements View.OnClickListener {
    ListView myorder_lv_id;
    LinearLayout back_img_id;
    TextView page_title;
    RelativeLayout show_noData;
    RelativeLayout show_noNetwork;
    TextView update_data;
    ThreadPoolManager manager;
    /**
     * Holds the last parsed response; a failed request leaves it unchanged, so a failed refresh
     * shows the previous orders again.
     */
    ArrayList<Order> allOrderList = new ArrayList<Order>();
    /**
     * Filtered items shown in the list; replaced with a fresh list at the start of every request
     * so repeated refreshes do not append duplicates.
     */
    ArrayList<Order> notcommentOrderList = new ArrayList<Order>();
    OrderItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ThreadPoolManager.getInstance();
        setContentView(R.layout.activity_notcomment);
        findViewById();
        initview();
        initlistener();
    }

    // 加载订单数据
    @Override
    protected void onResume() {
        super.onResume();
        try {
            startProgressDialog();
            // Offline, the dialog is stopped at once here, while the refresh button instead delays
            // it through message 0.
            if (isNetworkConnected(getApplicationContext())) {
                show_noNetwork.setVisibility(View.GONE);
                getOrderList();
            } else {
                show_noNetwork.setVisibility(View.VISIBLE);
                stopProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // http请求
    public void getOrderList() {
        notcommentOrderList = new ArrayList<Order>();
        myorder_lv_id.setAdapter(null);	// 旧的行属于刚清空的列表
        manager.addTask(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> pram = new HashMap<String, String>();
                pram.put("platform_id", getString(R.string.platform_id));
                pram.put("business_id", getString(R.string.business_id));
                pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
                String res = httpUtil.doPost(
                        getString(R.string.ip).concat(getString(R.string.getOrderList_url)), pram);
                // A null or empty response, or a JSON error, leaves allOrderList as it was, and
                // message 1000 is still sent so the handler always stops the progress dialog.
                if (res != null) {
                    try {
                        if (!"".equals(res)) {
                            allOrderList = Utils.analygetOrderList(res,
                                    "getOrderList");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.obj = allOrderList;
                msg.what = 1000;
                // The worker thread touches no views; the list travels to the main-thread handler
                // in the message.
                handler.sendMessage(msg);
            }

        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:// 取出总的订单;
                    allOrderList = (ArrayList<Order>) msg.obj;

                    // A null or empty result changes neither the list nor the no-data panel; only
                    // the dialog is stopped.
                    if (allOrderList != null && allOrderList.size() > 0) {
                        splitOrder();
                        if (notcommentOrderList != null && notcommentOrderList.size() > 0) {
                            show_noData.setVisibility(View.GONE);
                            adapter = new OrderItemAdapter(NotCommentActivity.this,
                                    notcommentOrderList, "1");
                            myorder_lv_id.setAdapter(adapter);
                        } else {
                            show_noData.setVisibility(View.VISIBLE);
                            // Empty state: the no-data panel plus an adapter over an empty list.
                            myorder_lv_id.setAdapter(new OrderAdapter(NotCommentActivity.this,
                                    new ArrayList<Order>(), handler));
                        }
                    }
                    stopProgressDialog();
                    break;
                case 0:
                    // Code 0 comes from a refresh tapped while offline; the dialog is closed 500
                    // ms later from the Timer's thread.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            stopProgressDialog();
                        }
                    };
                    timer.schedule(task, 500);
                    break;
                default:
                    break;
            }
        };
    };

    // 把所有的订单分割出来，拿出used为1，pay为1的
    private void splitOrder() {
        // Keeps only items of top-level orders whose pay and used are both "1", and of those only
        // items whose comment is "2", appending them to notcommentOrderList. Example: one such
        // order whose items have comments "1", "2", "2" adds two rows, and an order with pay "0"
        // adds none.
        for (int i = 0; i < allOrderList.size(); i++) {
            Order tempbean = allOrderList.get(i);
            if (tempbean != null && tempbean.getPay() != null
                    && tempbean.getOrderList() != null
                    && tempbean.getUsed() != null) {
                if ("1".equals(tempbean.getPay())
                        && tempbean.getUsed().equals("1")) {
                    ArrayList<Order> templist = (ArrayList<Order>) tempbean.getOrderList();
                    if (templist.size() > 0) {
                        for (int j = 0; j < templist.size(); j++) {
                            if (templist.get(j) != null
                                    && templist.get(j).getComment() != null
                                    && templist.get(j).getComment()
                                    .equals("2")) {
                                notcommentOrderList.add(templist.get(j));
                            }
                        }
                    }
                }
            }

        }
    }

    // 实现监听
    private void initlistener() {
        back_img_id.setOnClickListener(this);
        update_data.setOnClickListener(this);
        myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
    }

    // 初始化界面
    private void initview() {
        back_img_id.setVisibility(View.VISIBLE);
        page_title.setVisibility(View.VISIBLE);
        page_title.setText(R.string.wait_discuss);
    }

    private void findViewById() {
        myorder_lv_id = (ListView) findViewById(R.id.myorder_lv_id);
        back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
        page_title = (TextView) findViewById(R.id.page_title);
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        update_data = (TextView) findViewById(R.id.update_data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
    }

    @Override
    public void onClick(View view) {
        // Clicks on a selected view are ignored.
        if (!view.isSelected()) {
            switch (view.getId()) {
                case R.id.back_img_id:
                    finish();
                    break;
                case R.id.update_data:
                    startProgressDialog();
                    if (isNetworkConnected(getApplicationContext())) {
                        show_noNetwork.setVisibility(View.GONE);
                        getOrderList();
                    } else {
                        show_noNetwork.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // //////////事件监听/////////////////////////////////////////
    // ListView的点击事件监听
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pontion,
                                long id) {
            Log.i("wowo", "1");
            // pontion is a row index into notcommentOrderList, which matches the rows because the
            // adapter was built from that same list.
            if (notcommentOrderList != null
                    && notcommentOrderList.get(pontion) != null
                    && notcommentOrderList.get(pontion).getOrderId() != null) {
                Intent intent = new Intent(NotCommentActivity.this,
                        OrderInfoActivity.class);
                // Opening details needs a network, so offline taps only show a toast.
                if (isNetworkConnected(getApplicationContext())) {
                    intent.putExtra("orderId",
                            notcommentOrderList.get(pontion).getOrderId());
                    NotCommentActivity.this.startActivity(intent);
                } else {
                    showToast(getString(R.string.net_work_not_use));
                }
            }
        }
    };

}
