/*
 * Shows a paged merchant list that is fetched in the background and can be filtered by city,
 * category and sort order. A thread-pool task posts the parameters in currentMap to the server and
 * hands the parsed list to mhandler on the main thread. The arg1 tag tells mhandler whether to
 * replace the list, refresh it or append a page, and the first page is cached in SQLite for
 * offline display. Broadcasts from the area popup set the city filter and restart from page 0.
 * onCreate must run init before getIntentData, because setEvent hides the back button that
 * getIntentData may show again.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.MerchantListAdapter;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.MerchantListBean;
import com.renrorio.tkw.db.MerchantSqliteHelper;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.StringUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class MerchantActivity extends StsActivity implements XListView.IXListViewListener, View.OnClickListener {

    LinearLayout back_img_id;
    XListView listView;
    TextView page_title;
    MerchantSqliteHelper sqliteHelper;
    /**
     * 无数据
     **/
    RelativeLayout show_noData;
    TextView update_data;
    MerchantListAdapter adapter;
    /**
     * 断网
     **/
    RelativeLayout show_noNetwork;
    TextView merchant_city_tvid;
    LinearLayout llay_version_id;
    List<MerchantListBean> tempMerchantListBeans;
    TextView study_zanlue, study_qita;
    /**
     * Request parameters shared by the first load, refresh and load-more; getData replaces it with
     * a fresh map, which drops any filter key it does not re-add.
     */
    Map<String, String> currentMap = new HashMap<String, String>();
    ThreadPoolManager manager;
    /**
     * Zero-based page index sent as now_page; only onLoadMore raises it, while onRefresh and
     * getData reset it to 0.
     */
    private int offset = 0;
    /**
     * Page size sent as page_num on every request.
     */
    private int count = 10;
    String areaType;
    List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
    String orthertype = "";
    String classType = "";
    String merchanttitle = "";
    /**
     * True when the activity was opened without an "id" extra; onKeyDown then exits the app
     * instead of just finishing.
     */
    boolean canbackout = true;
    /**
     * Index of the chosen area entry, handed back to the popup; -1 until an area broadcast
     * supplies one.
     */
    int areachindex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        manager = ThreadPoolManager.getInstance();
        registerBoradcastReceiver();
        init();
        getIntentData();
        getInternetData();
        // Offline, the cached areas and the cached first page are shown instead, and the
        // no-network view appears only when that cache is empty.
        if (isNetworkConnected(getApplicationContext())) {
            startProgressDialog();
            show_noNetwork.setVisibility(RelativeLayout.GONE);
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));
            // The optional keys are added only when non-empty, so an empty order or cid is never
            // sent.
            if (orthertype != null && !orthertype.equals("")) {
                currentMap.put("order", orthertype);
            }
            if (classType != null && !classType.equals("")) {
                currentMap.put("cid", classType);
            }
            // Tag 1 makes mhandler replace the adapter and close the progress dialog.
            fullDate(1, currentMap);
        } else {
            areaClass = sqliteHelper.getArea();
            if (sqliteHelper.getMerchantList().size() > 0) {

                show_noNetwork.setVisibility(RelativeLayout.GONE);
                adapter = new MerchantListAdapter(getApplicationContext(), sqliteHelper.getMerchantList());
                listView.setAdapter(adapter);
            } else {
                show_noNetwork.setVisibility(RelativeLayout.VISIBLE);
            }
            stopProgressDialog();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // An "id" extra means the screen was opened for one category: its id becomes the cid
        // filter, and back navigation finishes only this screen.
        if (intent.hasExtra("id")) {
            canbackout = false;
            classType = intent.getStringExtra("id");
            if (intent.hasExtra("name")) {
                merchanttitle = intent.getStringExtra("name");
            }
            back_img_id.setVisibility(View.VISIBLE);
            back_img_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Falls back to the default title when no non-empty "name" extra was given.
        if (!merchanttitle.equals("")) {
            page_title.setText(merchanttitle);
        } else {
            page_title.setText(getString(R.string.merchant_title));
        }
    }

    /**
     * 注册广播接收者
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.renrorio.yaan.class_merchant");
        myIntentFilter.addAction("com.renrorio.tkw.merchant_show");
        // 只收本应用的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a dynamically registered receiver must state whether other apps may
            // reach it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, myIntentFilter);
        }
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only type "5" broadcasts carry an area choice; they store the area id and popup
            // index, show the name on the city label and reload from page 0.
            if (action.equals("com.renrorio.yaan.class_merchant")) {
                startProgressDialog();
                String name = intent.getStringExtra("name");
                if ("5".equals(intent.getStringExtra("type"))) {
                    Log.i("wowo", "aaa" + intent.getStringExtra("id"));
                    if (isNetworkConnected(getApplicationContext())) {
                        areaType = intent.getStringExtra("id");
                        areachindex = intent.getIntExtra("index", -1);
                        merchant_city_tvid.setText("" + name);
                        getData();
                    } else {
                        showToast(getString(R.string.net_work_not_use));
                        stopProgressDialog();
                    }
                }
            } else if (action.equals("com.renrorio.tkw.merchant_show")) {
                if (intent.hasExtra("type")) {
                    String type = intent.getStringExtra("type");
                    if (type != null && !type.equals("")) {
                        // Types "4" and "5" clear the selected look that the city label gets when
                        // its popup opens.
                        if (type.equals("4") || type.equals("5")) {
                            findViewById(R.id.merchant_city_tvid).setSelected(false);
                        }
                    }
                }
            }
        }
    };

    private void getInternetData() {
        if (isNetworkConnected(getApplicationContext())) {
            // 获取地级市List
            getCityAreaList();
        }
    }


    private void getCityAreaList() {
        if (manager != null) {
            // Runs off the main thread; on a non-empty response the parsed list replaces areaClass
            // and is saved for offline use, while a parse error leaves the old list.
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("type", "2");
                    pram.put("id", "全国");
                    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getAreaList_url)), pram);
                    try {
                        if (res != null && !"".equals(res)) {
                            areaClass = Utils.analygetInforClassList(res, "getAreaList");

                            sqliteHelper.addArea(areaClass);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 页面初始化
     */
    private void init() {
        back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
        page_title = (TextView) findViewById(R.id.page_title);
        listView = (XListView) findViewById(R.id.merchant_listView);

        sqliteHelper = new MerchantSqliteHelper(getApplicationContext());
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        update_data = (TextView) findViewById(R.id.update_data);
        merchant_city_tvid = (TextView) findViewById(R.id.merchant_city_tvid);
        llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
        study_zanlue = (TextView) findViewById(R.id.study_zanlue);
        study_qita = (TextView) findViewById(R.id.study_qita);
        study_zanlue.setSelected(true);
        study_qita.setSelected(false);
        study_zanlue.setOnClickListener(this);
        study_qita.setOnClickListener(this);
        setEvent();
    }

    private void setEvent() {
        merchant_city_tvid.setVisibility(View.VISIBLE);
        // The city label starts unselected; it turns selected only while its area popup is open.
        findViewById(R.id.merchant_city_tvid).setSelected(false);
        // Hidden by default; getIntentData shows it again when a category id is passed in.
        back_img_id.setVisibility(View.GONE);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(listOnItemClickListener);
        update_data.setOnClickListener(updateClickListener);
        merchant_city_tvid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after the area list has loaded from the server or from the
                // cache; until then a toast is shown.
                if (areaClass != null && areaClass.size() > 0) {
                    SubClassPop(merchant_city_tvid, areaClass, "5", areachindex);
                    findViewById(R.id.merchant_city_tvid).setSelected(true);
                } else {
                    showToast("暂无区域数据");
                }
            }
        });
    }

    /**
     * list点击事件
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // List positions run one ahead of adapter indexes and position 0 is ignored, so
            // position 1 opens adapter item 0.
            if ((position - 1) > -1) {
                MerchantListBean merchantListBean = (MerchantListBean) adapter.getItem(position - 1);
                Intent in = new Intent(getApplicationContext(), MerchantDetailsActivity.class);
                in.putExtra("merchant_id", merchantListBean.getId());
                startActivity(in);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
        // Pairs with the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 数据填充
     */
    private void fullDate(final int tag, final Map<String, String> map) {
        // tag is 1 for a first or filtered load, 2 for pull-to-refresh and 3 for load-more. The
        // task reads map when it runs, so keys put into the same instance before then are sent.
        manager.addTask(new Runnable() {

            @Override
            public void run() {

                List<MerchantListBean> merchantListBeans = null;

                try {
                    HttpUtil httpUtil = new HttpUtil();
                    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.enterprise_subbranch_list_url)), map);
                    // Every failure, whether an empty reply, a JSON error or a network exception,
                    // leaves the list null, and a message is still sent so that mhandler can stop
                    // the loading indicators.
                    if (res != null && !"".equals(res)) {
                        try {
                            merchantListBeans = Utils.analyMerchantList(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = mhandler.obtainMessage();
                message.what = 100;
                message.arg1 = tag;
                message.obj = merchantListBeans;
                mhandler.sendMessage(message);
            }
        });
    }

    /**
     * 侦听用户的下拉操作刷新Listview的数据
     */
    @Override
    public void onRefresh() {
        if (isNetworkConnected(getApplicationContext())) {
            // Restarts at page 0 and keeps any order, cid or city keys already in currentMap.
            offset = 0;

            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));

            fullDate(2, currentMap);
        } else {
            listView.stopRefresh();
            showToast(getString(R.string.net_work_not_use));
        }

    }

    @Override
    public void onLoadMore() {
        if (isNetworkConnected(getApplicationContext())) {

            // The index is raised before the request, so after the first page (offset 0) the
            // request asks for now_page 1.
            offset++;

            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("now_page", "" + offset);
            currentMap.put("page_num", "" + count);

            fullDate(3, currentMap);
        } else {
            listView.stopLoadMore();
            showToast(getString(R.string.net_work_not_use));
        }
    }

    /**
     * 数据加载完毕的list 函数
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "1");
        long nowTime = System.currentTimeMillis();
        // Shows the previous update time only if it is more than three minutes old (180000 ms).
        // For example, a stored time 120000 ms ago gets the fixed short label instead.
        if ((nowTime - time) > 3 * 60 * 1000) {
            listView.setRefreshTime(StringUtil.pareHMSData(time));
        } else {
            listView.setRefreshTime("刚刚");
        }
        // Saves the new time afterwards, so the next pull reports this load.
        SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "1");
    }

    /**
     * 修改数据
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    int tag = msg.arg1;
                    List<MerchantListBean> result = (List<MerchantListBean>) msg.obj;
                    // A null list (failed request) and an empty list take the same branch.
                    if (result != null && result.size() != 0) {
                        show_noData.setVisibility(RelativeLayout.GONE);
                        llay_version_id.setVisibility(View.VISIBLE);
                        tempMerchantListBeans = result;
                        // Only full first pages (tags 1 and 2) go to the cache; appended pages do
                        // not.
                        if (tag == 1 || tag == 2) {	// 第一页存入缓存，离线时显示
                            sqliteHelper.addMerchantList(result);
                        }
                        if (tag == 2) {
                            adapter = new MerchantListAdapter(getApplicationContext(), result);
                            listView.setAdapter(adapter);

                            onLoad();
                        } else if (tag == 1) {
                            adapter = new MerchantListAdapter(getApplicationContext(), result);
                            listView.setAdapter(adapter);

                            stopProgressDialog();
                            onLoad();
                        } else if (tag == 3 && adapter != null) {
                            adapter.setMoreMerchantInfo(result);
                            adapter.notifyDataSetChanged();
                            onLoad();
                        } else {

                            try {
                                sqliteHelper.addMerchantList(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // After a refresh or load-more, the current rows stay and a toast
                        // explains; after a first load, the list is cleared and the no-data view
                        // is shown.
                        if (tag == 2) {
                            showToast(getString(R.string.goods_not_data));
                            onLoad();
                        } else if (tag == 3) {
                            showToast(getString(R.string.goods_not_more_data));
                            onLoad();
                        } else {
                            show_noData.setVisibility(RelativeLayout.VISIBLE);
                            llay_version_id.setVisibility(View.GONE);
                            stopProgressDialog();
                            listView.setAdapter(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 没有数据时 点击重新获取数据
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startProgressDialog();
            if (isNetworkConnected(getApplicationContext())) {
                show_noNetwork.setVisibility(RelativeLayout.GONE);
                // Reloads the areas as well, since an earlier offline start may have left
                // areaClass filled only from the cache or empty.
                getCityAreaList();

                currentMap.put("platform_id", getString(R.string.platform_id));
                currentMap.put("now_page", String.valueOf(0));
                currentMap.put("page_num", String.valueOf(count));
                fullDate(1, currentMap);
            } else {
                if (sqliteHelper.getMerchantList().size() > 0) {
                    show_noNetwork.setVisibility(RelativeLayout.GONE);
                    adapter = new MerchantListAdapter(getApplicationContext(), sqliteHelper.getMerchantList());
                    listView.setAdapter(adapter);
                    stopProgressDialog();
                } else {
                    show_noNetwork.setVisibility(RelativeLayout.VISIBLE);
                    // Closes the progress dialog after a 500 ms delay via the handler below,
                    // rather than at once.
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Timer runs the stop call 500 ms after message 0 arrives.
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            stopProgressDialog();
                        }
                    }, 500);
                    break;
            }
        }
    };

    public void getData() {
        offset = 0;
        // A fresh map, so only the filters re-added here (order, cid and city) carry over to this
        // request.
        currentMap = new HashMap<>();
        currentMap.put("platform_id", getString(R.string.platform_id));
        currentMap.put("now_page", "0");
        // Written with the null check second; the order still works because "".equals(null) is
        // false and never throws.
        if (!"".equals(orthertype) && orthertype != null) {
            currentMap.put("order", orthertype);
        }

        if (classType != null && !classType.equals("")) {
            currentMap.put("cid", classType);
        }
        // areaType stays null until an area broadcast sets it, so no city key is sent before then.
        if (!"".equals(areaType) && areaType != null) {
            currentMap.put("city", areaType);
        }
        currentMap.put("page_num", String.valueOf(count));
        fullDate(1, currentMap);
    }

    // 点击返回键事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press: the top-level screen exits the app, and a category screen only
        // closes itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (canbackout) {
                exitSystem();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_zanlue:
                study_zanlue.setSelected(true);
                study_qita.setSelected(false);
                startProgressDialog();
                // The first tab sends no order key and the second sends order "1"; both restart
                // from page 0 with the current category and city.
                orthertype = "";
                getData();
                break;
            case R.id.study_qita:
                study_zanlue.setSelected(false);
                study_qita.setSelected(true);
                startProgressDialog();
                orthertype = "1";
                getData();
                break;
            default:
                break;
        }
    }

}
