/*
 * Shows one merchant's goods in a grid, with pull-up paging. onCreate reads the merchant id from
 * the launching intent and binds the views. If the device is online, it queues the first page
 * fetch on the ThreadPoolManager pool. Each background task posts its parsed list to the handler
 * under a message code, and the handler, on the UI thread, rebuilds the grid adapter. Two lists
 * and two page counters are kept side by side, chosen by type "1" or "2", and a footer refresh
 * requests the next page using the matching counter as the page index.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.MerchantGoodsListAdapter;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.pulltoloadmore.PullToRefreshView;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商家信息
 *
 */
public class MerchantInfoActivity extends StsActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener {
    GridView gridviewid;//gridview对象
    ThreadPoolManager manager;
    MerchantGoodsListAdapter adapter;
    String merchant_id;// 上一个页面传递的商家信息
    LinearLayout back_img_id;//返回按钮
    TextView page_title;
    PullToRefreshView mPullToRefreshView;//加载更多
    Boolean flag = false;
    /**
     * Selects which list, counter, request parameter and message codes are used by the fetch,
     * paging and click code.
     */
    String type = "1";//在售1 已卖2
    RelativeLayout show_noData;
    RelativeLayout show_noNetwork;

    /**
     * Result list for type "2", filled by message 12 and extended by message 120.
     */
    List<GoodsListBean> buyList = new ArrayList<GoodsListBean>();

    /**
     * Result list for type "1", filled by message 11 and extended by message 110; it is also the
     * list the grid clicks index into.
     */
    List<GoodsListBean> sellList = new ArrayList<GoodsListBean>();
    /**
     * Number of pages held in buyList; getMoreNetData sends it as the next now_page value.
     */
    int buycount = 0;
    /**
     * Same as buycount but for sellList.
     */
    int sellcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_info);
        // Must be set before getSellData, which does nothing while manager is null.
        manager = ThreadPoolManager.getInstance();
        // Reads merchant_id before any fetch is queued, since the task sends it as e_uid.
        getIntentData();
        // Binds views first; show_noNetwork and show_noData are used below and by the handler, and
        // would be null without this.
        init();
        if (isNetworkConnected(getApplicationContext())) {
            // The dialog is dismissed by handler case 11 or 12 once the first page arrives.
            startProgressDialog();
            show_noNetwork.setVisibility(View.GONE);
            getSellData();
        } else {
            show_noNetwork.setVisibility(View.VISIBLE);
        }
    }

    // 获取商家传递过来的参数
    private void getIntentData() {
        merchant_id = getIntent().getStringExtra("merchant_id");
    }

    private void init() {
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullrefviewid);
        gridviewid = (GridView) findViewById(R.id.gridviewid);
        setEvent();
    }

    private void setEvent() {
        gridviewid.setOnItemClickListener(listOnItemClickListener);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Starts on the type "1" list, so the first fetch, paging and clicks all use sellList.
        type = "1";
        back_img_id.setOnClickListener(this);
    }

    /**
     * Queues a fetch of page 0 for the current type. If the reply is null or empty, or JSON
     * parsing fails, sellList keeps its old contents but a message is still sent, so the handler
     * always stops the progress dialog.
     */
    private void getSellData() {
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", MerchantInfoActivity.this.getString(R.string.platform_id));
                    pram.put("business_id", MerchantInfoActivity.this.getString(R.string.business_id));
                    pram.put("e_uid", merchant_id);
                    pram.put("type", type);
                    // The first page is page "0" with 10 items. The handler then sets the counter
                    // to 1, so the next request asks for page "1".
                    pram.put("now_page", "0");
                    pram.put("page_num", "10");
                    // The endpoint is the ip string resource with goods_list_url appended; the
                    // same URL serves both types and every page.
                    String res = httpUtil.doPost(MerchantInfoActivity.this.getString(R.string.ip).concat(MerchantInfoActivity.this.getString(R.string.goods_list_url)), pram);
                    Log.i("wowo", "r" + merchant_id + "b" + type);
                    Log.i("wowo", "t" + res);
                    if (res != null) {
                        try {
                            if (!"".equals(res)) {
                                sellList = Utils.analyGoodsList(res);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = Message.obtain();
                    msg.obj = sellList;
                    // Code 11 means a fresh first page for type "1"; msg.obj carries the list.
                    msg.what = 11;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Same steps as getSellData, but stores into buyList and replies with code 12.
     */
    private void getBuyData() {
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", MerchantInfoActivity.this.getString(R.string.platform_id));
                    pram.put("business_id", MerchantInfoActivity.this.getString(R.string.business_id));
                    pram.put("e_uid", merchant_id);
                    pram.put("type", type);
                    pram.put("now_page", "0");
                    pram.put("page_num", "10");
                    String res = httpUtil.doPost(MerchantInfoActivity.this.getString(R.string.ip).concat(MerchantInfoActivity.this.getString(R.string.goods_list_url)), pram);
                    Log.i("wowo", "r" + merchant_id + "b" + type);
                    Log.i("wowo", "t" + res);
                    if (res != null) {
                        try {
                            if (!"".equals(res)) {
                                buyList = Utils.analyGoodsList(res);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = Message.obtain();
                    msg.obj = buyList;
                    msg.what = 12;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Created as a field while the activity is constructed on the UI thread, so handleMessage runs
     * there. Codes: 11/12 are first pages, 110/120 are appended pages, 300 means no more data or a
     * failed request.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    sellList = (List<GoodsListBean>) msg.obj;
                    if (sellList != null && sellList.size() > 0) {
                        // Resets the counter to exactly one page, so loading a first page again
                        // does not keep an old count.
                        sellcount = 0;
                        sellcount++;
                        show_noData.setVisibility(View.GONE);
                        // A new adapter is built over the list each time rather than refreshing
                        // the old one.
                        adapter = new MerchantGoodsListAdapter(MerchantInfoActivity.this, sellList);
                        gridviewid.setAdapter(adapter);
                    } else {
                        // An empty or null first page shows the no-data panel and leaves the
                        // counter unchanged.
                        show_noData.setVisibility(View.VISIBLE);
                    }
                    stopProgressDialog();
                    break;
                case 12:
                    buyList = (List<GoodsListBean>) msg.obj;
                    if (buyList != null && buyList.size() > 0) {
                        buycount = 0;
                        buycount++;
                        show_noData.setVisibility(View.GONE);
                        adapter = new MerchantGoodsListAdapter(MerchantInfoActivity.this, buyList);
                        gridviewid.setAdapter(adapter);
                    } else {
                        show_noData.setVisibility(View.VISIBLE);
                    }
                    stopProgressDialog();
                    break;
                case 110:
                    if (sellList != null && !"".equals(sellList)) {
                        // Appends the new page on the UI thread and moves the counter on by one,
                        // so it keeps matching the number of pages held.
                        sellList.addAll((List<GoodsListBean>) msg.obj);	// 新的一页在主线程加入
                        sellcount++;
                        show_noData.setVisibility(View.GONE);
                        adapter = new MerchantGoodsListAdapter(MerchantInfoActivity.this, sellList);
                        gridviewid.setAdapter(adapter);
                    } else {
                        show_noData.setVisibility(View.VISIBLE);
                    }
                    // Hides the loading footer 500 ms after the grid is refilled.
                    mPullToRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                    }, 500);
                    break;
                case 120:
                    if (buyList != null && !"".equals(buyList)) {
                        buyList.addAll((List<GoodsListBean>) msg.obj);	// 新的一页在主线程加入
                        buycount++;
                        show_noData.setVisibility(View.GONE);
                        adapter = new MerchantGoodsListAdapter(MerchantInfoActivity.this, buyList);
                        gridviewid.setAdapter(adapter);
                    } else {
                        show_noData.setVisibility(View.VISIBLE);
                    }

                    mPullToRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                    }, 500);
                    break;
                case 300:
                    // Reached when a later page comes back empty or the request threw; it closes
                    // the footer at once.
                    showToast(getString(R.string.goods_not_more_data));
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img_id:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cleared, any later call to getSellData or getMoreNetData skips queuing a task.
        manager = null;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (type.equals("1")) {
            if (sellList != null && sellList.size() > sellcount * 10 - 1) {
                if (isNetworkConnected(MerchantInfoActivity.this)) {
                    getMoreNetData();
                } else {
                    // With no network, the footer is closed right away so it does not stay
                    // spinning.
                    showToast(getString(R.string.net_work_not_use));
                    mPullToRefreshView.onFooterRefreshComplete();
                }
            } else {
                showToast(getString(R.string.loadmore_nomore));
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                }, 500);
            }
        } else if (type.equals("2")) {
            if (buyList != null && buyList.size() > buycount * 10 - 1) {
                if (isNetworkConnected(MerchantInfoActivity.this)) {
                    getMoreNetData();
                } else {
                    showToast(getString(R.string.net_work_not_use));
                }
            } else {
                showToast(getString(R.string.loadmore_nomore));
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                }, 500);
            }
        }


    }

    /**
     * Fetches the page whose index equals the current counter, for example now_page "1" after one
     * page. The whole task is inside try, so any exception still sends 300 and closes the footer.
     */
    private void getMoreNetData() {
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpUtil httpUtil = new HttpUtil();
                        Map<String, String> pram = new HashMap<String, String>();
                        pram.put("platform_id",
                                MerchantInfoActivity.this.getString(R.string.platform_id));
                        pram.put("business_id",
                                MerchantInfoActivity.this.getString(R.string.business_id));
                        pram.put("e_uid", merchant_id);
                        pram.put("type", type);
                        pram.put("page_num", "10");
                        // A null or unknown type falls back to the sell counter.
                        if (type != null && type.equals("2")) {
                            pram.put("now_page", buycount + "");
                        } else {
                            pram.put("now_page", sellcount + "");
                        }
                        String res = httpUtil.doPost(
                                MerchantInfoActivity.this.getString(R.string.ip).concat(
                                        MerchantInfoActivity.this
                                                .getString(R.string.goods_list_url)), pram);
                        List<GoodsListBean> temp = new ArrayList<GoodsListBean>();
                        // A null or empty page means the list is finished and is reported as 300
                        // rather than appended.
                        temp = Utils.analyGoodsList(res);
                        if (temp == null || temp.size() == 0) {
                            handler.sendEmptyMessage(300);
                        } else {
                            if (type.equals("2")) {
                                // The reply code is picked from type again when the result
                                // arrives, so it follows the current type at that moment.
                                Message.obtain(handler, 120, temp).sendToTarget();
                            } else if (type.equals("1")) {
                                Message.obtain(handler, 110, temp).sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(300);	// 收起“正在加载”
                    }
                }
            });
        }
    }

    /**
     * Opens the goods detail for the tapped cell. position indexes the list matching type, which
     * lines up because the adapter was built from that same list. If the entry or its id is null,
     * the detail is started without a goods_id.
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MerchantInfoActivity.this, GoodsInfoActivity.class);
            if (type != null && type.equals("1")) {
                if (sellList != null && sellList.size() > 0) {
                    if (sellList.get(position) != null && sellList.get(position).getId() != null) {
                        intent.putExtra("goods_id", sellList.get(position).getId());
                    }
                }
            } else {
                if (buyList != null && buyList.size() > 0) {
                    if (buyList.get(position) != null && buyList.get(position).getId() != null) {
                        intent.putExtra("goods_id", buyList.get(position).getId());
                    }
                }
            }
            // The type is always passed along, even when no goods_id was set.
            intent.putExtra("type", type);
            startActivity(intent);
        }
    };

    // 返回上一界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the key-down of Back and consumes it; every other key goes to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
