/*
 * Shows one merchant's detail screen: its info, up to a page of goods on sale, a few comments and
 * a favourite star. The merchant id comes from the launching intent. When the network is up, three
 * requests run on the shared thread pool. Each worker parses its response into a field of this
 * activity and posts a message code to the main-thread handler, which updates the views. Tapping
 * the star either adds the merchant to favourites through collect() or calls delcollect; the
 * handler rewrites the bean's collect value afterwards, so the next tap makes the other request.
 * init() must run before any request, because every handler case touches views it looks up.
 */
package com.renrorio.tkw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.CommentListAdapter;
import com.renrorio.tkw.adapter.GoodsListAdapter;
import com.renrorio.tkw.beans.Comment;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.beans.MerchantInfoBean;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.CusGroupListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 商家详情界面
 *
 */
public class MerchantDetailsActivity extends StsActivity
{
    /**
     * Filled by getNetData's worker and read on the main thread once message 1000 arrives; its
     * collect value "1" means favourited and decides both the star image and which request a star
     * tap makes.
     */
    MerchantInfoBean merchantInfoBeans;
    /**
     * Filled by getSellData's worker; stays as it was (null on first load) when the response is
     * null, empty or fails to parse, so case 166 and the item click both check it.
     */
    List<GoodsListBean> sellList;
    /**
     * merchantId comes from the "merchant_id" extra and is sent as "e_uid", "type_id" or "id"
     * depending on the request; callback holds the last collect result code and is reset to null
     * at the start of each collect task.
     */
    String merchantId,callback;
    /**
     * Filled by getMerchantCommentData's worker under the same rules as sellList.
     */
    private List<Comment> comments;
    LinearLayout back_img_id;//返回
    ImageView addcollect_ivid;//收藏
    ImageView merchant_img_ivid;//商家图片
    TextView merchant_name;//商家名字
    TextView merchant_adress;//商家地址
    TextView merchant_tel;//商家电话
    TextView compaly_intro;//商家简介
    TextView look_morecomment_tvid;//查看全部评论
    LinearLayout merchant_comment_llayid;//商家评论标题
    CusGroupListView merchant_cglistviewid;//显示商家的评论列表
    LinearLayout merchant_onsale_llayid;//商家销售商品标题
    CusGroupListView merchant_onsale_cggridviewid;//显示商家销售商品
    TextView look_onsale_tvid;//查看所有在售商品
    GoodsListAdapter adapter;
    private CommentListAdapter goodsCommentAdapter;
    RelativeLayout show_noData;//无数据显示
    RelativeLayout show_noNetwork;//无网络
    TextView tryagain_tvid;//重新加载
    /**
     * Looked up in init, but no listener is set on these; taps go through relativelayout1 and
     * relativelayout2.
     */
    ImageView location_imageview,tel_imageview;//导航定位，打电话
    /**
     * Set in onCreate before any request method runs; every loading method queues its work here.
     */
    ThreadPoolManager manager;
    /**
     * relativelayout1 opens navigation and relativelayout2 opens the dialer; relativelayout3 is
     * looked up but gets no listener here.
     */
    RelativeLayout relativelayout1,relativelayout2,relativelayout3;

    /**
     * 主线程中的Handler实例
     * 实现子线程与主线程中的UI更新和同步。
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Built in a field initializer, so the handler is bound to the thread that creates the
            // activity, and every case below runs there. Worker threads only post codes: 0 no
            // network, 155 comments, 166 goods, 12 add favourite, 1000 merchant info, 600 remove
            // favourite.
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Sent by onCreate and by the retry button when there is no network.
                case 0:
                    // A fresh Timer is created on each such message, and the dialog is stopped 500
                    // ms later.
                    new Timer().schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            stopProgressDialog();
                        }
                    }, 500);
                    break;
                case  155:
                    // An empty list is treated like a failed load and hides the comment header;
                    // the adapter is rebuilt each time, so a retry replaces the old rows.
                    if(comments != null && comments.size() != 0){
                        merchant_comment_llayid.setVisibility(View.VISIBLE);
                        goodsCommentAdapter = new CommentListAdapter(MerchantDetailsActivity.this,comments);
                        merchant_cglistviewid.setAdapter(goodsCommentAdapter);
                    }else{
                        merchant_comment_llayid.setVisibility(View.GONE);
                    }
                    // The result cases 155, 166, 12 and 1000 each call this, because the
                    // concurrent requests can finish in any order.
                    stopProgressDialog();
                    break;
                case 166://销售商品列表
                    // Same rule as the comments: the goods header is shown only when at least one
                    // item was parsed.
                    if (sellList != null && sellList.size() > 0)
                    {
                        merchant_onsale_llayid.setVisibility(View.VISIBLE);
                        adapter = new GoodsListAdapter(MerchantDetailsActivity.this, sellList);
                        merchant_onsale_cggridviewid.setAdapter(adapter);
                    }
                    else
                    {
                        merchant_onsale_llayid.setVisibility(View.GONE);
                    }
                    stopProgressDialog();
                    break;
                // Result of collect(). "1" (added) and "2" (already a favourite) both mark the
                // bean as collected; "3", any other code, and null from a failed request all show
                // the failure toast. "1".equals is used so a null code does not throw.
                case 12:
                    callback = (String) msg.obj;
                    if("1".equals(callback)){
                        showToast(getString(R.string.collect_successd));
                        if(merchantInfoBeans != null){
                            // Setting "1" here makes the next star tap take the delcollect branch
                            // in setEvent.
                            merchantInfoBeans.setCollect("1");//重新设置收藏状态
                        }
                        // Because collect was just set to "1", this picks star2 whenever the bean
                        // exists; with no bean loaded, the star image is left unchanged.
                        if(merchantInfoBeans != null && merchantInfoBeans.getCollect() != null ){
                            if(merchantInfoBeans.getCollect().equals("1")){
                                addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
                            }else {
                                addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
                            }
                        }
                    }else if("2".equals(callback)){
                        showToast(getString(R.string.merchant_yijing_collect));
                        if(merchantInfoBeans != null){
                            merchantInfoBeans.setCollect("1");//重新设置收藏状态
                        }
                        if(merchantInfoBeans != null && merchantInfoBeans.getCollect() != null ){
                            if(merchantInfoBeans.getCollect().equals("1")){
                                addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
                            }else {
                                addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
                            }
                        }
                    }else if("3".equals(callback)){
                        showToast(getString(R.string.collect_fial));
                    } else {
                        showToast(getString(R.string.collect_fial));
                    }
                    stopProgressDialog();//取消加载进度条
                    break;
                // Merchant info from getNetData; msg.obj is the field's value at send time.
                case 1000://商家信息
                    // On a failed request this is whatever the field already held: null on the
                    // first load, or the previous bean on a retry.
                    merchantInfoBeans = (MerchantInfoBean) msg.obj;
                    if (merchantInfoBeans != null && !"".equals(merchantInfoBeans))
                    {
                        show_noData.setVisibility(View.GONE);
                        /* 给该页赋值 */
                        showText();
                    }
                    else {
                        // Reached when no bean exists, so the empty-data overlay replaces the
                        // page.
                        show_noData.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.not_hint_data));
                    }
                    stopProgressDialog();//取消加载进度条
                    break;
                // Result code of a remove-favourite request. A null code is ignored without a
                // toast, and no progress dialog is stopped in this case.
                case 600://删除收藏
                    String delcallback = (String) msg.obj;
                    if(delcallback != null){
                        if("1".equals(delcallback)){
                            showToast(getString(R.string.delcollect_successd));
                            if(merchantInfoBeans != null){
                                // Any value other than "1" counts as not collected, so after "2"
                                // the star shows the outline and the next tap calls collect().
                                merchantInfoBeans.setCollect("2");//重新设置收藏状态
                            }

                            if(merchantInfoBeans != null && merchantInfoBeans.getCollect() != null ){
                                if(merchantInfoBeans.getCollect().equals("1")){
                                    addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);
                                }else {
                                    addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
                                }
                            }
                        }else if("2".equals(delcallback)){
                            // Codes other than "1" mean the favourite was not removed, so the bean
                            // and star keep their state.
                            showToast(getString(R.string.delcollect_fial));

                        }else {
                            showToast(getString(R.string.delcollect_fial));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantdetails);
        // The pool must be set before the request methods run, and getIntentData must run before
        // them too, because every request sends merchantId.
        manager = ThreadPoolManager.getInstance();
        getIntentData();
        init();
        // Only the launch path and the retry button start the three loads; nothing reloads them on
        // resume.
        if (isNetworkConnected(getApplicationContext()))// 有网络可用
        {
            show_noNetwork.setVisibility(View.GONE);
            // One dialog covers all three requests started below.
            startProgressDialog();//加载进度条
            getNetData();
            getSellData();
            getMerchantCommentData();
        }
        else
        {
            show_noNetwork.setVisibility(View.VISIBLE);
            // Sends code 0 so the handler stops the progress dialog 500 ms later even though no
            // request was started.
            handler.sendEmptyMessage(0);
            showToast("请检查网络是否正常！");
        }
    }

    /**
     * 初始化UI，并且给UI设置监听事件
     */
    private void init()
    {
        // Each cast must match the view type in activity_merchantdetails, or a ClassCastException
        // is thrown here.
        back_img_id = (LinearLayout) findViewById(R.id.back_llay_id);
        addcollect_ivid = (ImageView) findViewById(R.id.addcollect_ivid);
        merchant_img_ivid = (ImageView) findViewById(R.id.merchant_img_ivid);
        merchant_name = (TextView) findViewById(R.id.merchant_name);
        relativelayout1 = (RelativeLayout) findViewById(R.id.relativelayout1);
        merchant_adress = (TextView) findViewById(R.id.merchant_adress);
        relativelayout2 = (RelativeLayout) findViewById(R.id.relativelayout2);
        merchant_tel = (TextView) findViewById(R.id.merchant_tel);
        relativelayout3 = (RelativeLayout) findViewById(R.id.relativelayout3);
        compaly_intro = (TextView) findViewById(R.id.merchant_details);
        merchant_comment_llayid = (LinearLayout) findViewById(R.id.merchant_comment_llayid);
        merchant_cglistviewid = (CusGroupListView) findViewById(R.id.merchant_cglistviewid);
        look_morecomment_tvid = (TextView) findViewById(R.id.look_morecomment_tvid);
        merchant_onsale_llayid = (LinearLayout) findViewById(R.id.merchant_onsale_llayid);
        merchant_onsale_cggridviewid = (CusGroupListView) findViewById(R.id.merchant_onsale_cggridviewid);
        look_onsale_tvid = (TextView) findViewById(R.id.look_onsale_tvid);
        location_imageview = (ImageView) findViewById(R.id.location_imageview);
        tel_imageview = (ImageView) findViewById(R.id.tel_imageview);
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        tryagain_tvid = (TextView) findViewById(R.id.tryagain_tvid);
        // Both section headers stay hidden until their data arrives and proves non-empty.
        merchant_comment_llayid.setVisibility(View.GONE);
        merchant_onsale_llayid.setVisibility(View.GONE);
        // Called last, because it attaches listeners to the views looked up above.
        setEvent();
    }

    private void showText()
    {
        // Same star rule as the handler: collect "1" gives the filled star, and any other non-null
        // value gives the outline.
        if(merchantInfoBeans != null && merchantInfoBeans.getCollect() != null){
            if(merchantInfoBeans.getCollect().equals("1")){
                addcollect_ivid.setImageResource(R.drawable.star2_shopinfo);//收藏变色
            }else {
                addcollect_ivid.setImageResource(R.drawable.star1_shopinfo);
            }
        }
        //商家详情
        if(merchantInfoBeans.getAddress() != null){merchant_adress.setText(merchantInfoBeans.getAddress());}//地址
        // A null field leaves whatever text the layout already had. Like the address line above,
        // these lines dereference the bean without a null check, so callers reach here only after
        // case 1000 has seen a non-null bean.
        if(merchantInfoBeans.getTel() != null){merchant_tel.setText(merchantInfoBeans.getTel());}//电话
        if(merchantInfoBeans.getIntro() !=null){compaly_intro.setText(merchantInfoBeans.getIntro());}//简介
        if(merchantInfoBeans.getCompany() !=null){merchant_name.setText(merchantInfoBeans.getCompany());}
        // Only icon values beginning with "http" are loaded; a missing or relative value hides the
        // image entirely.
        if(merchantInfoBeans.getIcon() != null && merchantInfoBeans.getIcon().startsWith("http")){
            merchant_img_ivid.setVisibility(View.VISIBLE);
            // The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) merchant_img_ivid.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The height is three quarters of the screen width: a 1080 px wide display gives 1080
            // * 3 / 4 = 810 px. Multiplying first keeps the integer division from reducing 3 / 4
            // to 0.
            params.height = getWindowManager().getDefaultDisplay().getWidth() *3 / 4;
            merchant_img_ivid.setLayoutParams(params);
            // FinalBitmap fetches the URL and displays the result in the view.
            FinalBitmap.create(this).display(merchant_img_ivid, merchantInfoBeans.getIcon());
        }else{
            merchant_img_ivid.setVisibility(View.GONE);
        }
    }
    /**
     * 启动一个线程请求商家在售商品列表数据
     */
    private void getSellData()
    {
        if(manager != null){
            manager.addTask(new Runnable()
            {
                @Override
                public void run()
                {

                    // Asks for page "0" with page_num "4" of the goods list for this merchant
                    // under type "1"; how many items appear depends on what analyGoodsList
                    // returns.
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("e_uid", merchantId);
                    pram.put("type", "1");
                    pram.put("now_page", "0");
                    pram.put("page_num", "4");
                    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
                    // A null or empty response, or a JSONException, leaves sellList as it was.
                    if(res != null){
                        try
                        {
                            if (!"".equals(res))
                            {
                                sellList = Utils.analyGoodsList(res);
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Always sent, even after a failure, so the handler still settles the header
                    // visibility and stops the dialog.
                    handler.sendEmptyMessage(166);
                }
            });
        }
    }

    /**
     * 请求商家评论列表数据
     */
    private void getMerchantCommentData(){
        // Same pattern as getSellData, but with page_num "3" and the merchant id sent as type_id,
        // which selects this merchant's comments.
        manager.addTask(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> pram = new HashMap<String, String>();
                pram.put("platform_id", getString(R.string.platform_id));
                pram.put("business_id", getString(R.string.business_id));
                pram.put("type","1");
                pram.put("type_id", merchantId);
                pram.put("now_page", "0");
                pram.put("page_num", "3");
                String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.comment_list_url)), pram);
                if(res != null){
                    try {
                        if(!"".equals(res)){
                            comments = Utils.analyCommentList(res);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Always sent, so a failed load still hides the comment header.
                handler.sendEmptyMessage(155);
            }
        });
    }

    private void getIntentData()
    {
        // Null if the launching intent has no "merchant_id" extra; the requests then send null for
        // the id.
        merchantId = getIntent().getStringExtra("merchant_id");
    }

    /**
     *给UI组件设置事件
     */
    private void setEvent()
    {
        // Both overlays start hidden; onCreate then shows the no-network one if needed.
        show_noData.setVisibility(View.GONE);
        show_noNetwork.setVisibility(View.GONE);
        // The retry button repeats onCreate's network check and all three loads.
        tryagain_tvid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (isNetworkConnected(getApplicationContext()))// 有网络可用
                {
                    show_noNetwork.setVisibility(View.GONE);
                    startProgressDialog();//加载进度条
                    getNetData();
                    getSellData();
                    getMerchantCommentData();
                }
                else
                {
                    show_noNetwork.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(0);
                    showToast("请检查网络是否正常！");
                }
            }
        });

        relativelayout1.setOnClickListener(locationOnClickListener);//定位
        relativelayout2.setOnClickListener(telOnClickListener);//打电话

        // Opens the full list of goods on sale, passing the same merchant id.
        look_onsale_tvid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(MerchantDetailsActivity.this, MerchantInfoActivity.class);
                intent.putExtra("merchant_id", merchantId);
                startActivity(intent);
            }
        });
        //查看全部评论
        look_morecomment_tvid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // type "1" matches the type value the comment request sends for a merchant.
                Intent intent = new Intent(MerchantDetailsActivity.this, GoodsCommentListActivity.class);
                intent.putExtra("merchant_id", merchantId);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        back_img_id.setOnClickListener(new View.OnClickListener()//返回
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        // Favourite toggle: needs the network and a logged-in user; otherwise it shows a toast or
        // the login prompt.
        addcollect_ivid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isNetworkConnected(getApplicationContext())){
                    //先判断有没有登陆
                    String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
                    // An empty or null uid counts as not logged in; checking "".equals first is
                    // harmless with null, since it just returns false.
                    if ( !"".equals(uid) && uid != null)
                    {
                        // Already collected, so delcollect is called with the loaded bean's own id
                        // (not merchantId) and this activity's handler. Any other collect value,
                        // or no bean yet, falls through to collect().
                        if (merchantInfoBeans != null && merchantInfoBeans.getCollect() != null && merchantInfoBeans.getCollect().equals("1"))
                        {
                            //已经收藏，删除收藏
                            delcollect("1", merchantInfoBeans.getId(), handler);
                        }
                        else
                        {
                            //添加收藏
                            collect();
                        }
                    }
                    else
                    {
                        loginAlertDialog();
                    }
                }else{
                    showToast(getString(R.string.net_work_not_use));
                }

            }
        });
        //商家销售商品列表
        merchant_onsale_cggridviewid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {//进入商品详情
                // arg2 is the tapped position; it indexes sellList because case 166 built the
                // adapter from that same list.
                if (sellList != null && sellList.size() > 0&&sellList.get(arg2) != null && sellList.get(arg2).getId() != null)
                {
                    //传递商品ID,进入商品详情
                    Intent in = new Intent(MerchantDetailsActivity.this, GoodsInfoActivity.class);
                    // The goods id and type "1" are the extras GoodsInfoActivity is started with.
                    in.putExtra("goods_id", sellList.get(arg2).getId());
                    in.putExtra("type", "1");
                    startActivity(in);
                }
            }
        });
    }

    /**
     *定位
     */
    private android.view.View.OnClickListener locationOnClickListener = new android.view.View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // An empty or null coordinates string shows the toast instead; "".equals(null) is
            // false, so the null test still runs after it.
            if(merchantInfoBeans != null && !"".equals(merchantInfoBeans.getCoordinates()) && merchantInfoBeans.getCoordinates() != null){
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),NavigationMerchantActivity.class);
                // The coordinates string is passed unparsed under "long_lat".
                intent.putExtra("long_lat",merchantInfoBeans.getCoordinates());
                startActivity(intent);
            }else{
                showToast("暂时无法定位该商家");
            }
        }
    };

    /**
     * 打电话
     */
    private android.view.View.OnClickListener telOnClickListener = new android.view.View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Before merchant info has loaded there is no number, so the tap does nothing.
            if (merchantInfoBeans == null) {
                return;
            }
            Intent intent = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            intent.setAction(Intent.ACTION_DIAL); // 这里是ACTION_DIAL
            intent.setData(Uri.parse("tel:" + merchantInfoBeans.getTel())); // 电话号码，直接往Intent里面传就可以了
            startActivity(intent);
        }
    };

    /**
     * 检查登陆提示框
     */
    @Override
    public void loginAlertDialog() {
        // Shown when the favourite star is tapped without a stored user id.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未登录，现在去登录吗？");
        builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens login with type "1"; this screen stays on the back stack underneath.
                Intent it = new Intent(getApplicationContext() , LoginActivity.class);
                it.putExtra("type","1");
                startActivity(it);
            }
        });
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The "later" button only closes the dialog; nothing is retried afterwards.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 启动一个线程访问收藏接口
     */
    private void collect()
    {
        if(manager != null){
            manager.addTask(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reset first, so a failed request reports null (a failure toast) instead of
                    // the previous result.
                    callback = null;
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("platform_id", getString(R.string.platform_id));
                    // The same stored user id that the star listener checked before calling this
                    // method.
                    pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
                    pram.put("type_id", merchantId);
                    pram.put("type", "1");
                    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_url)), pram);
                    if(res != null){
                        try
                        {
                            if (!"".equals(res))
                            {
                                // analyCheck turns the response into the code that case 12
                                // compares against "1", "2" and "3".
                                callback = Utils.analyCheck(res);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.obj = callback;
                    msg.what = 12;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 启动一个线程请求数据
     */
    private void getNetData()
    {
        //子线程不能更新UI
        if(manager != null){
            manager.addTask(new Runnable()
            {
                @Override
                public void run()
                {

                    // The uid is added only when a user id is stored, so a logged-in user's
                    // request also carries the user, whose reply can include the collect state.
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("id", merchantId);
                    if(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null){
                        pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());//用户ID
                    }
                    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.subbranch_info_url)), pram);
                    if (res != null)
                    {
                        try
                        {
                            if (!"".equals(res))
                            {
                                // On success this replaces the field before the message is built.
                                merchantInfoBeans = Utils.analyMerchantInfo(res);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Sends the field itself, so a failed reload resends the previously loaded
                    // bean, and a failed first load sends null.
                    Message msg = Message.obtain();
                    msg.obj = merchantInfoBeans;
                    msg.what = 1000;
                    handler.sendMessage(msg);
                }
            });
        }
    }
}
