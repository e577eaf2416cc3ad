/*
 * Shows a paged list of goods fetched over HTTP, filtered by the category id from the intent, a
 * city picked from a popup, and one of two sort orders chosen by tabs. Request parameters are
 * gathered in the shared currentMap, and fullDate copies that map and posts it on a thread pool.
 * mhandler gets the parsed page back on the UI thread with a tag: 1 for a fresh load, 2 for
 * pull-to-refresh, 3 for the next page. The city list is loaded into areaClass, and a chosen city
 * comes back as a "tkw.classical_goods" broadcast that reloads through getData. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.renrorio.tkw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.GoodsListAdapter;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.GoodsListBean;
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

public class BuyGoodsActivity extends StsActivity implements XListView.IXListViewListener,View.OnClickListener{
	
	LinearLayout back_img_id;
	XListView listView;
	/**
	 * Static, so it is shared by every instance of this activity. It is replaced on a fresh load
	 * or refresh and appended to on load-more.
	 */
	static GoodsListAdapter adapter;
	
	TextView page_title;		//页面标题
	String title;
	/**
	 * Sent as "type" in every goods request and passed as "type" to GoodsInfoActivity.
	 */
	String buyType = "1";
	String classType = "";		//分类的id
	String title_classType = "";//分类的名称
	/**
	 * City id taken from the city broadcast. While it is empty, no "city" parameter is sent.
	 */
	String areaType = "";
	/**
	 * Set to "0" or "1" by the two tabs and sent as "order".
	 */
	String otherType = "0";//排序
	/**
	 * Built as "lon,lat". It is left out of the request only when it is exactly ",", meaning both
	 * parts were empty strings.
	 */
	String coordinates = "";
	/**
	 * Page index sent as now_page. Refresh and getData reset it to 0, and each load-more raises it
	 * first, so after two load-mores now_page is "2".
	 */
	private int offset = 0;
	/**
	 * Page size, sent as page_num.
	 */
	private int count = 10;
	List<GoodsListBean> tempgoodsListBeans;
	
	TextView update_data;
	List<ClassBeans> other;//排序类型列表
	
	RelativeLayout show_noData;//为空数据显示提示布局
	RelativeLayout show_noNetwork;//没有网络的提示布局
	LinearLayout llay_version_id;//显示商品列表的布局，在获取数据成功时，显示改布局
	TextView study_zanlue;
	TextView study_qita;
	TextView merchant_city_tvid;//显示城市字段的文本
	ThreadPoolManager manager;
	
	boolean isBuyData,isSellData;
	/**
	 * Keys stay in this map between requests unless getData replaces it. For example, a "city" put
	 * by an earlier call is still sent on a later refresh.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();//当前页面获取参数

	/**
	 * Starts empty, so the city label shows a toast until getCityAreaList has stored a parsed list
	 * here from its worker thread.
	 */
	List<ClassBeans> areaClass =new ArrayList<ClassBeans>();//城市集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		// manager must be set before any fetch, because both getCityAreaList and fullDate queue
		// their work on it.
		manager=ThreadPoolManager.getInstance();
		// Intent extras must be read before initView, which copies title_classType into the page
		// title.
		getIntentData();
		initView();
		initClass();
		registerBoradcastReceiver();
		// When offline, only the no-network layout is shown; its update_data button later retries
		// through onClick.
		if(isNetworkConnected(getApplicationContext())){
			startProgressDialog();
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("now_page","0");
			currentMap.put("page_num",String.valueOf(count));
			currentMap.put("order", otherType);
			// Any exception while reading the saved location leaves coordinates unchanged and
			// keeps it out of the request.
			try {
				//获取定位信息
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
						+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if(!",".equals(coordinates)){
					currentMap.put("coordinates", coordinates);} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cid is sent only when the intent carried an "id" extra. No "city" is sent on this
			// first load.
			if(classType != null && !"".equals(classType)) {currentMap.put("cid", classType);} 
			fullDate(1,currentMap);
		}else{
			show_noNetwork.setVisibility(View.VISIBLE);
			stopProgressDialog();
		}
	}
	
	/**
	 * Missing extras keep the defaults of "", which leaves the page title empty.
	 */
	private void getIntentData(){
		Intent in = getIntent();
		if(in.hasExtra("id"))
			classType = getIntent().getStringExtra("id");
		if(in.hasExtra("name"))
			title_classType =  getIntent().getStringExtra("name");
	}
	
	/**
	 * Fills other from the orderlist string array, one entry per string, each holding only a name.
	 */
	private void initClass(){
		other = new ArrayList<ClassBeans>();
		String[] cl = getResources().getStringArray(R.array.orderlist);
		for(int i = 0 ; i < cl.length; i++){
			ClassBeans temp = new ClassBeans();
			temp.setName(cl[i]);
			other.add(temp);
		}
	}
	
	private void initView(){
		back_img_id = (LinearLayout)findViewById(R.id.back_img_id);
		listView =(XListView)findViewById(R.id.goods_listView);
		page_title = (TextView)findViewById(R.id.page_title);
		show_noData=(RelativeLayout)findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout)findViewById(R.id.show_noNetwork);
		update_data = (TextView)findViewById(R.id.update_data);
		llay_version_id = (LinearLayout)findViewById(R.id.llay_version_id);
		if(title_classType != null){
			page_title.setText(title_classType);
		}
		merchant_city_tvid = (TextView)findViewById(R.id.merchant_city_tvid);
		setEvent();
	}
	
	private void setEvent(){
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);
		back_img_id.setOnClickListener(this);
		merchant_city_tvid.setOnClickListener(this);
		update_data.setOnClickListener(this);
		merchant_city_tvid.setVisibility(View.VISIBLE);
		
		study_zanlue= (TextView)findViewById(R.id.study_zanlue);
		study_qita=(TextView)findViewById(R.id.study_qita);
		// The first tab starts selected, which matches the default otherType of "0".
		study_zanlue.setSelected(true);
		study_qita.setSelected(false);
		study_zanlue.setOnClickListener(this);
		study_qita.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Setting manager to null makes later
		// getCityAreaList calls skip adding tasks.
		unregisterReceiver(broadcastReceiver);
		manager=null;
	}
	
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one ahead of adapter indexes, so position 0 is ignored and
			// position 3 opens adapter item 2.
			if(position-1 > -1){
				GoodsListBean goodsListBean = (GoodsListBean) adapter.getItem(position-1);
				Intent in = new Intent(BuyGoodsActivity.this.getApplicationContext(), GoodsInfoActivity.class);//GoodsInfoActivity
				in.putExtra("goods_id", goodsListBean.getId());
				in.putExtra("type", buyType);
				startActivity(in);
			}
		}
	};
	
	private void fullDate(final int tag,final Map<String, String> map){
		// The copy keeps later main-thread edits to currentMap from changing a request that is
		// already running.
		final Map<String, String> pram = new HashMap<String, String>(map);	// 请求用自己的一份参数
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				// The list stays null when the POST fails, the response is empty, or parsing
				// throws. The message below is still sent in every case, so the handler can end
				// the loading state.
				List<GoodsListBean> goodsListBeans = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
				    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
					if(res != null && !"".equals(res)){
						try {
							goodsListBeans = Utils.analyGoodsList(res);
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
				message.obj = goodsListBeans;
				mhandler.sendMessage(message);
			}
		});
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 100:
				int tag = msg.arg1;
				List<GoodsListBean> result = (List<GoodsListBean>)msg.obj;
				// A null or empty list takes the else branch.
				if(result != null && result.size() != 0){
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					tempgoodsListBeans = result;
					// Refresh replaces the whole list with page 0.
					if(tag == 2){
						adapter = new GoodsListAdapter(getApplicationContext(), result);
						listView.setAdapter(adapter);
						onLoad();
					}else if(tag == 1){
						if(result.size() != 0 && result != null){
							adapter = new GoodsListAdapter(getApplicationContext(), result);
							listView.setAdapter(adapter);
							stopProgressDialog();
							onLoad();
						} else{
							adapter = new GoodsListAdapter(getApplicationContext(), null);
							listView.setAdapter(adapter);
						}
					}else if(tag == 3){//加载更多
						if(adapter != null){
							adapter.setMoreGoods(result);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					}
				}else{
					// When nothing comes back, refresh and load-more keep the current list and
					// only show a toast. A fresh load instead shows the no-data layout and removes
					// the adapter.
					if(tag == 2){
						showToast(getString(R.string.goods_not_data));
						onLoad();
					}else if(tag == 3){
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					}else{
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {//下拉刷新
		if(isNetworkConnected(getApplicationContext())){
			offset = 0;
			if(!"".equals(buyType) && buyType != null){
				currentMap.put("type", buyType);
			}
			if(!"".equals(classType) && classType != null){
				currentMap.put("cid", classType);
			}
			if(!"".equals(areaType) && areaType != null){
				currentMap.put("city", areaType);
			}
			//获取定位信息
			try {
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
						+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if(!",".equals(coordinates)){
					currentMap.put("coordinates", coordinates);} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!"".equals(otherType) && otherType != null){
				currentMap.put("order", otherType);
			}
			
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("now_page",String.valueOf(0));
			currentMap.put("page_num",String.valueOf(count));
			fullDate(2,currentMap);
		}else{
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {//加载更多
		if(isNetworkConnected(getApplicationContext())){
			if(!"".equals(buyType) && buyType != null){
				currentMap.put("type", buyType);
			}
			if(!"".equals(classType) && classType != null){
				currentMap.put("cid", classType);
			}
			if(!"".equals(areaType) && areaType != null){
				currentMap.put("city", areaType);
			}
			//获取定位信息
			try {
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
						+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if(!",".equals(coordinates)){
					currentMap.put("coordinates", coordinates);} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!"".equals(otherType) && otherType != null){
				currentMap.put("order", otherType);
			}
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("now_page",""+offset);
			currentMap.put("page_num", ""+count);
			fullDate(3,currentMap);
		}else{
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	/**
	 * Compares now with the last update time saved under key "2". If more than 180000 ms (three
	 * minutes) have passed, it shows that earlier time formatted; otherwise it shows "刚刚". It then
	 * saves the current time.
	 */
	private void onLoad() { // 停止刷新或加载更多
		listView.stopRefresh();
		listView.stopLoadMore();

		long time = SharePerfenceUtil.getUpdateTime(this.getApplicationContext(),"2");
		long nowTime = System.currentTimeMillis();
		if(nowTime - time > 180000){
		  listView.setRefreshTime(StringUtil.pareHMSData(time));
		}else{
		  listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(),"2");
	}
	
	/**
	 * The flagged overload is used only on API 33 and above, where RECEIVER_NOT_EXPORTED is
	 * defined; older versions use the two-argument form.
	 */
	public void registerBoradcastReceiver() {
	      IntentFilter myIntentFilter = new IntentFilter();
	      myIntentFilter.addAction("tkw.classical_goods");
	      myIntentFilter.addAction("com.renrorio.tkw.merchant_show");
	      // 只收本应用的广播
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	  registerReceiver(broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
	      } else {
	    	  registerReceiver(broadcastReceiver, myIntentFilter);
	      }
	}
	
	/**
	 * Handles two actions. A city choice reloads the list, and "merchant_show" with type "2" or
	 * "3" clears the selected state that the city label gets when its popup opens.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
    	  String action=intent.getAction();
    	  if(action.equals("tkw.classical_goods")){
    		  // The progress dialog starts before the type is checked.
    		  startProgressDialog();
    		  String name = intent.getStringExtra("name");
    		  String type=intent.getStringExtra("type");
    		  // Only type "3" is acted on. When online, it stores the city id and its popup index,
    		  // shows the name, and reloads from page 0.
    		  if("3".equals(type)){//城市
    			  if(isNetworkConnected(getApplicationContext())){
    				  areaType = intent.getStringExtra("id");
    				  areaindex = intent.getIntExtra("index",-1);
    				  merchant_city_tvid.setText(""+name);
    				  getData();
    			  }else{
    				  showToast(getString(R.string.net_work_not_use));
    				  stopProgressDialog();
    			  }
    		  }
		}else if(action.equals("com.renrorio.tkw.merchant_show")){
			if(intent.hasExtra("type")){
				String type = intent.getStringExtra("type");
				if(type != null && !(type.equals("")) && (type.equals("2") || type.equals("3"))){
					merchant_city_tvid.setSelected(false);
				}
			}
		}
    }};
    
    /**
     * Unlike onRefresh, this starts from a new map, so keys left over from earlier requests are
     * dropped. The load then uses tag 1, which rebuilds the adapter or shows the no-data layout.
     * It is called for a city choice, a tab switch and a retry.
     */
    public void getData(){
    	offset = 0;
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("now_page", "0");
		if(!"".equals(buyType) && buyType != null){
			currentMap.put("type", buyType);
		}
		if(!"".equals(classType) && classType != null){
			currentMap.put("cid", classType);
		}
		if(!"".equals(areaType) && areaType != null){
			currentMap.put("city", areaType);
		}
		//获取定位信息
		try {
			coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
					+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
			if(!",".equals(coordinates)){
				currentMap.put("coordinates", coordinates);} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!"".equals(otherType) && otherType != null){
			currentMap.put("order", otherType);
		}
		currentMap.put("page_num", String.valueOf(count));
		fullDate(1,currentMap);
    }
    
    /**
	 * 获取区域列表
	 * */
	private void getCityAreaList(){
		// After onDestroy, manager is null and no task is queued.
		if(manager!=null)
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("type", "1");
				pram.put("id", "全国");
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getAreaList_url)), pram);
				if(res != null && !"".equals(res)){
					try {
						// A failed or empty response leaves the previous areaClass in place.
						areaClass = Utils.analygetInforClassList(res,"getAreaList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
				
				
			}
		});
	}

	/**
	 * -1 means no city has been chosen yet. It is also the fallback when the broadcast has no
	 * "index", and it is passed to SubClassPop when the city label is clicked.
	 */
	int areaindex=-1;
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		 // The retry loads both the city list and page 0. When offline, it shows the no-network
		 // layout and lets handler close the dialog.
		 case R.id.update_data://数据异常刷新
			 startProgressDialog();
			 if(isNetworkConnected(getApplicationContext())){
				 getCityAreaList();
				 show_noNetwork.setVisibility(View.GONE);
				 getData();
			 }else{
				 show_noNetwork.setVisibility(View.VISIBLE);
				 handler.sendEmptyMessage(0);
			 }
			 break;
		 // Each tab sets its order and reloads from page 0 through getData.
		 case R.id.study_zanlue:
					study_zanlue.setSelected(true);
					study_qita.setSelected(false);
					startProgressDialog();
					otherType = "0";
					getData();
			 break;
		 case R.id.study_qita:
				study_zanlue.setSelected(false);
				study_qita.setSelected(true);
				startProgressDialog();
				otherType = "1";
				getData();
			 break;
		 case R.id.back_img_id:
			 finish();
			 break;
		 case R.id.merchant_city_tvid:
			 // The popup opens only once a city list has been loaded.
			 if(areaClass != null && areaClass.size() > 0){
				 SubClassPop(merchant_city_tvid,areaClass,"3",areaindex);
				 findViewById(R.id.merchant_city_tvid).setSelected(true);
			}else{
				showToast("暂无区域数据");
			}
			 break;
		}
	}
	
	/**
	 * For message 0, closes the progress dialog 500 ms later by way of a new Timer. Any other
	 * message is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;

			default:
				break;
			}
		};
	};
	
}
