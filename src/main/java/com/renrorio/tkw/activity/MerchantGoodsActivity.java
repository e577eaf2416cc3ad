/*
 * Shows one merchant's goods in a list. onCreate reads the merchant id and goods type from the
 * launching intent and sets up the list click listener. When a network is available, it shows a
 * progress dialog and queues a POST on the shared thread pool. The worker parses the JSON reply
 * into beans and passes them to the main-thread handler with code 1000. The handler fills the list
 * or shows a no-data toast. Tapping a row opens the goods detail screen for that item.
 */
package com.renrorio.tkw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.GoodsListAdapter;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 *@Describe 在此类中可以显示出商家的所有商品
 */
public class MerchantGoodsActivity extends StsActivity {
    ListView listView;
    List<GoodsListBean> goodsListBeans;
    String merchant_id;//上一个页面商户传递过来的id
    String type; //商品类型type 1在售 2已卖品
    GoodsListAdapter adapter;
    TextView page_title;
    ImageView back_img_id;
    ThreadPoolManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_goods);
        manager = ThreadPoolManager.getInstance();
        getIntentData();
        init();
        // When offline, no request is queued and no dialog is shown, so the list stays empty with
        // no message.
        if (isNetworkConnected(getApplicationContext())) {
            startProgressDialog();
            getNetData();
        }
    }

    //获取intent数据
    private void getIntentData() {
        type = getIntent().getStringExtra("type");
        merchant_id = getIntent().getStringExtra("merchant_id");
    }

    private void init() {
        listView = (ListView) findViewById(R.id.goods_listView);
        setEvent();
    }

    private void setEvent() {
        listView.setOnItemClickListener(listOnItemClickListener);
    }

    private void getNetData() {
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    // The platform and business ids come from string resources, and the merchant
                    // id from the intent is sent under the key e_uid.
                    pram.put("platform_id", MerchantGoodsActivity.this.getString(R.string.platform_id));
                    pram.put("business_id", MerchantGoodsActivity.this.getString(R.string.business_id));
                    pram.put("e_uid", merchant_id);
                    pram.put("type", type);
                    String res = httpUtil.doPost(MerchantGoodsActivity.this.getString(R.string.ip).concat(MerchantGoodsActivity.this.getString(R.string.goods_list_url)), pram);
                    Log.i("wowo", "r" + merchant_id + "b" + type);
                    Log.i("wowo", "t" + res);
                    // A null or empty reply, or a JSON error, leaves goodsListBeans as it was
                    // (null on the first load), and that value is what the handler receives.
                    if (res != null) {
                        try {
                            if (!"".equals(res)) {
                                goodsListBeans = Utils.analyGoodsList(res);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The message is sent on every path, including failures, so the handler always
                    // runs and the progress dialog is closed.
                    Message msg = Message.obtain();
                    msg.obj = goodsListBeans;
                    msg.what = 1000;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch the list view.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // The field is replaced with the list carried by the message, so row clicks
                    // read the same list the adapter shows.
                    goodsListBeans = (List<GoodsListBean>) msg.obj;
                    if (goodsListBeans != null && !"".equals(goodsListBeans)) {
                        adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans);
                        listView.setAdapter(adapter);
                    } else {
                        showToast(getString(R.string.not_hint_data));
                    }
                    // The dialog is stopped on both branches, whether data arrived or the toast
                    // was shown.
                    stopProgressDialog();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With manager set to null, any later getNetData call skips queuing a request.
        manager = null;
    }

    //listview点击事件
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes the same list that was given to the adapter, so it selects
            // the tapped good.
            if (goodsListBeans.get(position) != null) {
                Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                in.putExtra("goods_id", goodsListBeans.get(position).getId());
                // The type is passed on unchanged, telling the detail screen whether the item is
                // on sale or sold.
                in.putExtra("type", type);
                Log.i("wowo", goodsListBeans.get(position).getId());
                startActivity(in);
            }

        }
    };
}
