/*
 * Runs the app's home screen: a paged banner with dot indicators, two small ads, a category grid,
 * a merchant list, search, city choice and a pop-up platform ad. When online, worker tasks on
 * ThreadPoolManager fetch each list over HTTP and store it in a field. Each task then sends a
 * message code to the main-thread handler, which binds adapters, builds the banner and queues the
 * SQLite cache writes. When offline, the merchant list and banner are read back from those SQLite
 * caches instead. init must run before any load, because the handler writes to views that init
 * looks up. The carousel is started in onStart and shut down in onStop.
 */
package com.renrorio.tkw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.HomeClassAdapter;
import com.renrorio.tkw.adapter.MerchantListAdapter;
import com.renrorio.tkw.adapter.MypageAdapter;
import com.renrorio.tkw.beans.AdvertisementBean;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.MerchantListBean;
import com.renrorio.tkw.beans.PlatformAdBean;
import com.renrorio.tkw.beans.SearchList;
import com.renrorio.tkw.beans.Version;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.db.HomeSqliteHelper;
import com.renrorio.tkw.db.MerchantSqliteHelper;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ImageUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.UpdateUtil;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.CusGroupListView;
import com.renrorio.tkw.view.MyGridView;
import com.renrorio.tkw.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Implements View.OnClickListener itself so that one onClick can route the two small ads, the
 * pop-up ad and its close button by view id.
 */
public class HomeActivity extends StsActivity implements View.OnClickListener {

	/**
	 * Dot indicators, one per banner ad, rebuilt by setPoint; they stay null until the first
	 * banner is built, which ScrollTask checks before touching them.
	 */
	ImageView[] imageViews;
	private ThreadPoolManager manager;
	private CusGroupListView listView;
	private EditText keyword;
	private String searchName;
	private String userName;
	UpdateUtil updateUtil;
	Version versionBean;
	ImageView imageView;
	private MerchantListAdapter adapter;
	ArrayAdapter<CharSequence> adpter;
	/**
	 * 分类options
	 */
	MyGridView gridview_class;
	HomeClassAdapter homeClassAdapter;
	MyViewPager goods_viewpager;
	ViewGroup group;
	ViewGroup popupView;

	HomeSqliteHelper sqliteHelper;
	MerchantSqliteHelper merchantsqliteHelper;
	/**
	 * Replaced wholesale by the getNetData worker thread and then read on the main thread when
	 * message 1000 arrives; item clicks index into it by list position.
	 */
	List<MerchantListBean> tempMerchantListBeans = new ArrayList<MerchantListBean>();
	/**
	 * Banner pages only; when the server sends more than two ads, the last two are moved out into
	 * smallAdBeans.
	 */
	List<AdvertisementBean> advertisementBeans = new ArrayList<AdvertisementBean>();
	List<AdvertisementBean> smallAdBeans = new ArrayList<AdvertisementBean>();
	/**
	 * The raw ad list as last parsed from the server; if a fetch fails, it keeps its previous
	 * value and that is re-sent with message 11.
	 */
	List<AdvertisementBean> adBeans = new ArrayList<AdvertisementBean>();
	/**
	 * Index of the banner page to show next; ScrollTask advances it and the page listener sets it
	 * to the page the user swiped to.
	 */
	private int currentItem = 0;
	RelativeLayout show_noData, show_noNetwork;
	PopupWindow popupWindow;

	/**
	 * 当前城市名称
	 */
	private String cityName;
	private LinearLayout layout_sercher_city;
	private TextView selectCity;
	ImageView sercher_city_img;
	ImageView home_showad_ivid, home_closead_ivid;
	RelativeLayout home_showad_rlayid;
	/**
	 * Search type sent to SearchActivity; nothing in this class changes it from "0".
	 */
	String type = "0";
	List<SearchList> searchLists;
	WindowManager wm;
	ImageView img_ad1, img_ad2;
	LinearLayout show_img;
	/**
	 * A new executor is created on every onStart and shut down on every onStop, so the carousel
	 * ticks only while the screen is visible.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Position in PlatformAdBeans of the pop-up ad last shown; -1 means none has been shown, and
	 * the click handlers check this before using it.
	 */
	int adindex = -1;
	RelativeLayout layout_title1, layout_title2;
	TextView update_data, cancel;
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	ArrayList<PlatformAdBean> PlatformAdBeans = new ArrayList<PlatformAdBean>();

	/**
	 * Opens the merchant list for a category; the id and name extras are added only when the
	 * category has a non-empty id, otherwise MerchantActivity starts without them, and nothing
	 * happens while offline.
	 */
	AdapterView.OnItemClickListener gridView_ItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (isNetworkConnected(getApplicationContext())) {
				try {
					Intent in = new Intent(getApplicationContext(),
							MerchantActivity.class);
					if (goodsClass != null
							&& goodsClass.get(position) != null
							&& goodsClass.get(position).getId() != null
							&& !"".equals(goodsClass.get(position).getId())) {
						in.putExtra("id", goodsClass.get(position).getId());
						in.putExtra("name", goodsClass.get(position)
								.getName());
					}
					startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The search icon swaps the city title bar for the search bar.
	 */
	private View.OnClickListener sercherClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			layout_title1.setVisibility(View.GONE);
			layout_title2.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Restores the city title bar and hides the soft keyboard opened by the search box.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			layout_title1.setVisibility(View.VISIBLE);
			layout_title2.setVisibility(View.GONE);
			colseKey();
		}
	};

	/**
	 * 选择当前城市的单击时事件
	 */
	View.OnClickListener selectCityOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (isNetworkConnected(getApplicationContext())) {
				// 拼装城市数据
				Intent intent = new Intent();
				// Passes the currently displayed city name to the picker.
				intent.putExtra(getString(R.string.city_name), selectCity
						.getText().toString());
				intent.setClass(HomeActivity.this, CityActivity.class);
				startActivityForResult(intent, 1); // 请求码参数：1
			} else {
				showToast(getString(R.string.net_work_not_use));
			}

		}
	};
	/**
	 * 更新数据
	 */
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			updateData();
		}
	};

	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position is used directly as an index into tempMerchantListBeans, so the list
			// adapter's rows must stay in that list's order.
			if (tempMerchantListBeans.get(arg2) != null) {
				Intent in = new Intent(getApplicationContext(),
						MerchantDetailsActivity.class);
				in.putExtra("merchant_id", tempMerchantListBeans.get(arg2)
						.getId());
				startActivity(in);
			}
		}
	};
	/**
	 * Every UI update from a worker thread comes through here. The codes are: 11 ads, 21
	 * categories, 1000 merchants, 900 platform ads, 100/190 carousel steps, 0 delayed dialog
	 * close, and 201/202 version results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 900:
				showAdImgView();
				break;
			case 100:
				// Moves the pager to the page ScrollTask chose, then tries the pop-up ad again 200
				// to 999 ms later, since nextInt(800) returns 0..799 and 200 is added.
				goods_viewpager.setCurrentItem(currentItem);
				handler.sendEmptyMessageDelayed(190,
						new Random().nextInt(800) + 200);
				break;
			case 190:
				showAdImgView();
				break;
			case 0:
				// Closes the progress dialog half a second later from a Timer thread rather than
				// at once.
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			case 200:
				break;
			case 201:
				// Sent when the server version equals this app's versionName.
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				break;
			case 202:
				if (versionBean != null && !"".equals(versionBean)
						&& versionBean.getVersion() != null) {
					// The server version differs from the installed versionName, so an UpdateUtil
					// is built with this activity and the version bean.
					if (!getClientVersion().equals(versionBean.getVersion())) {
						updateUtil = new UpdateUtil(HomeActivity.this,
								versionBean);
					} else if (getClientVersion().equals(
							versionBean.getVersion())) {
						showToast(getString(R.string.version_noupdate));
						if (updateUtil != null)
							UpdateUtil.UserCancleDownload();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else {
					showToast(getString(R.string.version_noupdate));
				}
				break;
			case 300:
				// Search results from a worker; a null list shows the no-data toast, and the
				// dialog is closed either way.
				searchLists = (List<SearchList>) msg.obj;
				if (searchLists == null || "".equals(searchLists))
					showToast(getString(R.string.not_aboat_hint_data));
				stopProgressDialog();
				break;
			case 11:
				adBeans = (List<AdvertisementBean>) msg.obj;
				advertisementBeans = new ArrayList<AdvertisementBean>();	// 换掉以前加载的广告
				smallAdBeans = new ArrayList<AdvertisementBean>();
				// Splits the server list. For example, with 5 ads, indices 0..2 become banner
				// pages and indices 3 and 4 fill the two small slots. With 2 or fewer ads, all of
				// them go to the banner and the small-ad strip is hidden.
				if (adBeans.size() > 2) {
					show_img.setVisibility(View.VISIBLE);
					for (int i = 0; i < adBeans.size() - 2; i++) {
						advertisementBeans.add(i, adBeans.get(i));
					}
					smallAdBeans.add(0, adBeans.get(adBeans.size() - 2));
					smallAdBeans.add(1, adBeans.get(adBeans.size() - 1));
				} else {
					advertisementBeans = adBeans;
					show_img.setVisibility(View.GONE);
				}
				if (advertisementBeans != null
						&& advertisementBeans.size() != 0) {
					// A single banner page needs no dot indicator, so the dot row is hidden.
					if (advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					// The cache write runs on the pool and is skipped while Constant.dbadlocked is
					// set.
					if (!Constant.dbadlocked) {
						if (manager != null) {
							manager.addTask(new Runnable() {
								@Override
								public void run() {
									sqliteHelper.addAd(advertisementBeans);
								}
							});
						}
					}
					if (smallAdBeans.size() > 0) {
						// Loads each small ad image with FinalBitmap; a null or empty path falls
						// back to the nopicture drawable.
						String imageUrl = smallAdBeans.get(0).getPath();
						if (imageUrl != null && !"".equals(imageUrl))
							FinalBitmap.create(getApplicationContext()).display(
									img_ad1, imageUrl);
						else {
							img_ad1.setImageResource(R.drawable.nopicture);
						}
						if (smallAdBeans.size() > 1) {
							String image = smallAdBeans.get(1).getPath();
							if (image != null && !"".equals(image))
								FinalBitmap.create(getApplicationContext())
										.display(img_ad2, image);
							else {
								img_ad2.setImageResource(R.drawable.nopicture);
							}
						}
					}
					// The pages must exist before setPoint sizes the dot array to the same
					// advertisementBeans, because the page listener indexes imageViews by page
					// number.
					initviewpage();
					setPoint();
				}
				break;
			case 21:
				// On a failed fetch, this is the previous category list re-sent; an empty list
				// leaves the grid as it was.
				goodsClass = (List<ClassBeans>) msg.obj;
				if (goodsClass.size() > 0) {
					homeClassAdapter = new HomeClassAdapter(
							getApplicationContext(), goodsClass, wm);
					gridview_class.setAdapter(homeClassAdapter);
					gridview_class.setNumColumns(4);
				}
				break;
			case 1000:
				// Only a null list reaches the no-data view; any non-null list, even an empty one,
				// is bound and then queued for the cache unless Constant.dbmerchantlocked is set.
				if (tempMerchantListBeans != null
						&& !"".equals(tempMerchantListBeans)) {
					show_noData.setVisibility(View.GONE);
					adapter = new MerchantListAdapter(getApplicationContext(),
							tempMerchantListBeans);
					listView.setAdapter(adapter);
					if (!Constant.dbmerchantlocked) {
						if (manager != null) {
							manager.addTask(new Runnable() {
								@Override
								public void run() {
									merchantsqliteHelper
											.addMerchantList(tempMerchantListBeans);
								}
							});
						}
					}
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}

				// Closes the dialog opened by getNetData or updateData.
				stopProgressDialog();
				break;

			default:
				break;
			}
		}

		// Runs every carousel step through message 190. It picks a random platform ad, and only an
		// ad whose showonce is "2" is considered. That ad's image is shown only when its path is
		// non-null, but adindex is set for it either way. Nothing happens when the list is empty
		// or SharePerfenceUtil.getShouldAdShow is false.
		private void showAdImgView() {
			// 是否有广告，有就显示，没有跳过
			if (PlatformAdBeans != null && PlatformAdBeans.size() > 0) {
			} else {
				return;
			}
			if (PlatformAdBeans != null && PlatformAdBeans.size() > 0
					&& SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {
				// 随机查找一个广告
				int index = new Random().nextInt(PlatformAdBeans.size());
				if (PlatformAdBeans.get(index).getShowonce() != null
						&& PlatformAdBeans.get(index).getShowonce()
								.equals("2")) {
					if (PlatformAdBeans.get(index).getPath() != null) {
						home_showad_rlayid.setVisibility(View.VISIBLE);
						FinalBitmap.create(HomeActivity.this).display(
								home_showad_ivid,
								PlatformAdBeans.get(index).getPath());
					}
					adindex = index;
				}
			}
		}
	};

	/**
	 * init comes first so that views and DB helpers exist before any worker posts to the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		manager = ThreadPoolManager.getInstance();
		init();

		try {
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				getNetData();
				getImgData();
				getGoodsClassList();
				getPlatformAdNetData();
				// 7*24*60*60*1000 = 604,800,000 ms, one week, which still fits in an int; the
				// version check runs only if that much time has passed since the stored version
				// time.
				if (System.currentTimeMillis()
						- SharePerfenceUtil.getVersionTime(getApplicationContext()) > 7 * 24 * 60 * 60 * 1000) {
					versionUpdate();
				}

			} else {
				try {
					// Offline path: read the SQLite caches written by messages 11 and 1000; a
					// failed read leaves the initial empty lists.
					tempMerchantListBeans = merchantsqliteHelper
							.getMerchantList();
					advertisementBeans = sqliteHelper.getAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The cached list and banner are shown only when both caches are non-empty;
				// otherwise the no-network view is shown.
				if (tempMerchantListBeans.size() > 0
						&& advertisementBeans.size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new MerchantListAdapter(getApplicationContext(),
							tempMerchantListBeans);
					listView.setAdapter(adapter);
					if (advertisementBeans != null
							&& advertisementBeans.size() != 0) {
						if (advertisementBeans.size() == 1) {
							group.setVisibility(View.GONE);
						} else {
							group.setVisibility(View.VISIBLE);
						}
						initviewpage();
						setPoint();
					}
				} else
					show_noNetwork.setVisibility(View.VISIBLE);
				if (goodsClass.size() > 0) {
					homeClassAdapter = new HomeClassAdapter(
							getApplicationContext(), goodsClass, wm);
					gridview_class.setAdapter(homeClassAdapter);
					gridview_class.setNumColumns(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the progress dialog and fetches platform pop-up ads; message 900 is sent even when the
	 * response is null or empty, which keeps the previous PlatformAdBeans.
	 */
	private void getPlatformAdNetData() {
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id",
								getString(R.string.business_id));
						String res = httpUtil.doPost(getString(R.string.ip)
								+ getString(R.string.getPlatformAd_url), pram);
						if (res != null) {
							try {
								if (!"".equals(res))
									PlatformAdBeans = Utils
											.analyPlatformAdBeanList(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(900);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * Looks up every view and creates both SQLite helpers, then calls setEvent, which needs those
	 * views to be non-null.
	 */
	private void init() {
		listView = (CusGroupListView) findViewById(R.id.search_goods_listView);
		keyword = (EditText) findViewById(R.id.merchant_search_id2);
		group = (ViewGroup) findViewById(R.id.home_goods_viewGroup);
		goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
		sqliteHelper = new HomeSqliteHelper(this);
		merchantsqliteHelper = new MerchantSqliteHelper(getApplicationContext());
		gridview_class = (MyGridView) findViewById(R.id.gridview_class);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		img_ad1 = (ImageView) findViewById(R.id.img_ad1);
		img_ad2 = (ImageView) findViewById(R.id.img_ad2);
		update_data = (TextView) findViewById(R.id.update_data);
		show_img = (LinearLayout) findViewById(R.id.show_img);
		update_data.setOnClickListener(updateOnClickListener);

		home_showad_rlayid = (RelativeLayout) findViewById(R.id.home_showad_rlayid);
		home_showad_ivid = (ImageView) findViewById(R.id.home_showad_ivid);
		home_closead_ivid = (ImageView) findViewById(R.id.home_closead_ivid);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		layout_sercher_city = (LinearLayout) findViewById(R.id.layout_sercher_city);
		selectCity = (TextView) findViewById(R.id.sercher_city);
		cancel = (TextView) findViewById(R.id.cancel);
		sercher_city_img = (ImageView) findViewById(R.id.sercher_city_img);

		layout_title1 = (RelativeLayout) findViewById(R.id.layout_title1);
		layout_title2 = (RelativeLayout) findViewById(R.id.layout_title2);
		setEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the banner auto-scroll each time the screen becomes visible.
		showPictByTurns();
	}

	@Override
	public void onStop() {
		// Stops the scheduled ticks so that no ScrollTask is posted while the screen is hidden.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void setEvent() {
		listView.setOnItemClickListener(listOnItemClickListener);
		gridview_class.setOnItemClickListener(gridView_ItemClickListener);
		img_ad1.setOnClickListener(this);
		img_ad2.setOnClickListener(this);
		home_closead_ivid.setOnClickListener(this);
		home_showad_rlayid.setOnClickListener(this);

		selectCity.setVisibility(View.VISIBLE);
		sercher_city_img.setOnClickListener(sercherClickListener);
		cancel.setOnClickListener(cancelClickListener);

		// Shows the stored location's city name, if there is one, as the initial title.
		cityName = SharePerfenceUtil.getLocationInfo(getApplicationContext())
				.getName();
		if (cityName != null) {
			selectCity.setText(cityName);
		}
		// 设置权限
		if ("1".equals(getString(R.string.uses_permission))
				|| "2".equals(getString(R.string.uses_permission))) {
			layout_sercher_city.setEnabled(true);
			layout_sercher_city.setOnClickListener(selectCityOnClick);
		} else {
			layout_sercher_city.setEnabled(false);
		}

		// 重写软键盘搜索事件
		revampSoftKeyboardButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A city chosen in CityActivity is stored in preferences and overrides the located
			// name each time the screen resumes.
			if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
					&& selectCity != null) {
				selectCity.setText(SharePerfenceUtil
						.getChooseTargetCity(getApplicationContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择分类图
	 */
	private void getGoodsClassList() {
		// Fetches categories; if the call fails, the existing goodsClass is sent with message 21
		// unchanged.
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.merchants_classification_url),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res))
								goodsClass = Utils.analygetHomeClassList(
										res, "merchants_classification");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = goodsClass;
					msg.what = 21;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 隐藏弹出窗口
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Plays the select_up animation on the open popup and sends message 211 after 400 ms on a
		// pool thread; popupWindow is cleared at once, so later touches do not repeat this.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupView.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.select_up));
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(211);
				}
			});
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 图片定时轮播
	 */
	public void showPictByTurns() {
		// The first tick comes 1 second after start, then one every 4 seconds; each tick posts a
		// ScrollTask so that the dots and pager change on the main thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔4秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.post(new ScrollTask());	// 小点在主线程更新
			}
		}, 1, 4, TimeUnit.SECONDS);
	}

	private void getNetData() {
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id",
								getString(R.string.business_id));
						// Requests the first page of 10 merchants with order "0".
						pram.put("order", "0");
						pram.put("now_page", "0");
						pram.put("page_num", "10");

						try {
							// Builds "lon,lat". It is sent only when it is not a bare comma,
							// meaning at least one part is non-empty; if reading the location
							// throws, the parameter is left out.
							String coordinates = SharePerfenceUtil
									.getLocationInfo(getApplicationContext())
									.getLon()
									+ ","
									+ SharePerfenceUtil
											.getLocationInfo(
													getApplicationContext())
											.getLat();
							// 如果经纬度都不为空的话就上传经纬度
							if (!",".equals(coordinates))
								pram.put("coordinates", coordinates);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String res = httpUtil
								.doPost(
										getString(R.string.ip)
												+ getString(R.string.enterprise_subbranch_list_url),
										pram);
						// A null or empty response keeps the previous merchant list, which message
						// 1000 then binds again.
						if (res != null) {
							try {
								if (!"".equals(res))
									tempMerchantListBeans = Utils
											.analyMerchantList(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * Same load sequence as onCreate, run from the update button. When offline with an empty
	 * cache, message 0 closes the dialog this method opened.
	 */
	private void updateData() {
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			getNetData();
			getImgData();
			getGoodsClassList();
			getPlatformAdNetData();
			if (System.currentTimeMillis()
					- SharePerfenceUtil.getVersionTime(getApplicationContext()) > 7 * 24 * 60 * 60 * 1000) {
				versionUpdate();
			}
		} else {
			tempMerchantListBeans = merchantsqliteHelper.getMerchantList();
			advertisementBeans = sqliteHelper.getAd();
			if (tempMerchantListBeans.size() > 0
					&& advertisementBeans.size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new MerchantListAdapter(getApplicationContext(),
						tempMerchantListBeans);
				listView.setAdapter(adapter);
				if (advertisementBeans != null
						&& advertisementBeans.size() != 0) {
					if (advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();
					setPoint();
				}
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Reacts only to the Enter key's ACTION_UP, so one press searches once; it returns false so
	 * the key event still reaches the EditText.
	 */
	private void revampSoftKeyboardButton() {
		keyword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						colseKey();
						search();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Empty input shows a toast instead of opening SearchActivity; the box is cleared in both
	 * cases.
	 */
	private void search() {
		// 获取输入框内容
		searchName = keyword.getText().toString();
		if (searchName == null || "".equals(searchName)) {
			showToast("搜索内容不能为空");
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type", type);
			startActivity(intent);
		}
		keyword.setText("");
	}

	/**
	 * Rebuilds one dot per banner ad after removing the old ones, with dot 0 selected and 8 px of
	 * right padding between dots.
	 */
	private void setPoint() {
		group.removeAllViews();	// 换掉以前的小点
		imageViews = new ImageView[advertisementBeans.size()];

		for (int i = 0; i < advertisementBeans.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(0, 0, 8, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.home_img_point_yes);
			} else {
				imageViews[i].setImageResource(R.drawable.home_img_point_no);
			}
			group.addView(imageViews[i]);
		}
	}

	ArrayList<View> viewlist;

	/**
	 * Builds one full-size page per banner ad. Each page is tagged with its cache path,
	 * Constant.IMG_CACHE_PATH plus the md5 of the URL. A bitmap that ImageUtil.loadImage returns
	 * at once is shown immediately; otherwise the nopicture drawable stays until the callback
	 * finds the page by that tag and sets the downloaded bitmap with FIT_XY.
	 */
	private void initviewpage() {

		viewlist = new ArrayList<View>();
		for (int i = 0; i < advertisementBeans.size(); i++) {
			String path = Constant.IMG_CACHE_PATH
					+ ImageUtil.md5(advertisementBeans.get(i).getPath());
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(layout);
			view.setOnClickListener(new ViewOnClick(i));
			view.setTag(path);
			Bitmap map = ImageUtil.loadImage(path,
					advertisementBeans.get(i).getPath(),
					new ImageUtil.ImageCallback() {
						@Override
						public void loadImage(Bitmap b, String imagePath) {
							ImageView iview = (ImageView) view
									.findViewWithTag(path);
							if (b != null) {
								iview.setScaleType(ImageView.ScaleType.FIT_XY);
								iview.setImageBitmap(b);
							}
						}
					});
			if (map != null) {
				view.setImageBitmap(map);
			} else {
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Marks the swiped-to dot, clears the others and stores the page in currentItem,
				// so auto-scroll continues from where the user left it.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[arg0]
							.setImageResource(R.drawable.home_img_point_yes);

					if (arg0 != i) {
						imageViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				currentItem = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Click handler for banner page currentId. A type parsed as 1 opens GoodsInfoActivity, and 2
	 * opens InformationInfoActivity. Any other number, a non-numeric type or a null type leaves id
	 * at 0, and nothing opens.
	 */
	class ViewOnClick implements View.OnClickListener {
		int currentId = -1;

		public ViewOnClick(int id) {
			currentId = id;
		}

		@Override
		public void onClick(View v) {
			if (currentId != -1) {
				Intent in = null;
				int id = 0;
				if (advertisementBeans.get(currentId).getType() != null) {
					try {
						id = Integer.valueOf(advertisementBeans
								.get(currentId).getType());
						Log.i("id", id + "");
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}
				switch (id) {
				case 1:
					in = new Intent(HomeActivity.this, GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", advertisementBeans.get(currentId)
							.getId());
					break;
				case 2:
					in = new Intent(HomeActivity.this,
							InformationInfoActivity.class);
					in.putExtra("information_id", advertisementBeans
							.get(currentId).getId());
					break;

				default:
					break;
				}
				if (in != null)
					startActivity(in);
			}
		}
	}

	/**
	 * Runs on the main thread and is locked on the pager. Example with 3 dots and currentItem 2:
	 * dot 2 is highlighted, 2 is not below 2, so currentItem wraps to 0, and message 100 moves the
	 * pager to page 0, whose listener then highlights dot 0.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (goods_viewpager) {
				if (imageViews == null) {	// 广告还没来
					return;
				}
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[currentItem]
							.setImageResource(R.drawable.home_img_point_yes);

					if (currentItem != i) {
						imageViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				if ((imageViews.length - 1) > currentItem) {
					currentItem++;
				} else {
					currentItem = 0;
				}
				handler.sendEmptyMessage(100);
			}
		}
	}

	/**
	 * Fetches all ads; message 11 splits them into banner and small ads, and on failure it
	 * receives the previous adBeans.
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.advertisement_url), pram);
					if (res != null) {
						try {
							if (!"".equals(res))
								adBeans = Utils.analyAdvertisement(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = adBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 关闭软键盘
	 */
	private void colseKey() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
	}

	/**
	 * Asks the server for the current version and sends 201 when it matches this app's
	 * versionName, 202 when it differs, and 200 when no version was parsed.
	 */
	private void versionUpdate() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil req = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result = req.doPost(getString(R.string.ip)
							+ getString(R.string.get_version_url), pram);
					try {
						versionBean = Utils.analyversion(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (versionBean != null && !"".equals(versionBean)
							&& versionBean.getVersion() != null) {
						if (getClientVersion().equals(versionBean.getVersion())) {
							handler.sendEmptyMessage(201);
						} else {
							handler.sendEmptyMessage(202);
						}
					} else
						handler.sendEmptyMessage(200);
				}

			});
		}
	}

	/**
	 * 获取客户端版本
	 */
	public String getClientVersion() {
		PackageManager packageManager = getPackageManager();

		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	/**
	 * Back always calls exitSystem on the key-down event and consumes the key, so the activity is
	 * never simply finished here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitSystem();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.home_showad_rlayid:
			// Opens the pop-up ad's jumpurl with ACTION_VIEW, but only after an ad has been shown
			// (adindex set) and that ad has a non-empty URL.
			if (adindex != -1 && PlatformAdBeans != null
					&& PlatformAdBeans.size() > adindex
					&& PlatformAdBeans.get(adindex).getJumpurl() != null
					&& !PlatformAdBeans.get(adindex).getJumpurl().equals("")) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(PlatformAdBeans.get(adindex)
							.getJumpurl());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.home_closead_ivid:
			// Hides the pop-up and saves that ad's hour value through saveAdTime; when adindex is
			// still -1, the lookup throws and the catch skips the save.
			home_showad_rlayid.setVisibility(View.GONE);
			try {
				SharePerfenceUtil
						.saveAdTime(getApplicationContext(),
								PlatformAdBeans.get(adindex).getHour());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img_ad1:
			if (smallAdBeans != null && smallAdBeans.size() > 0
					&& smallAdBeans.get(0) != null 
					&& smallAdBeans.get(0).getId() != null) {
				// For the first small ad, type "1" opens the goods page; any other or null type
				// opens the information page with the same id.
				if (smallAdBeans.get(0).getType() != null
						&& "1".equals(smallAdBeans.get(0).getType())) {
					in.setClass(getApplicationContext(), GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", smallAdBeans.get(0).getId());
				} else {
					in.setClass(getApplicationContext(), InformationInfoActivity.class);
					in.putExtra("information_id", smallAdBeans.get(0).getId());
				}
				startActivity(in);
			}
			break;
		case R.id.img_ad2:
			if (smallAdBeans != null && smallAdBeans.size() > 1
					&& smallAdBeans.get(1) != null && smallAdBeans.get(1).getId() != null) {
				// Same routing for the second small ad, used only when smallAdBeans holds two
				// entries.
				if (smallAdBeans.get(1).getType() != null
						&& "1".equals(smallAdBeans.get(1).getType())) {
					in.setClass(getApplicationContext(), GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", smallAdBeans.get(1).getId());
				} else {
					in.setClass(getApplicationContext(), InformationInfoActivity.class);
					in.putExtra("information_id", smallAdBeans.get(1).getId());
				}
				startActivity(in);
			}
			break;

		default:
			break;
		}
	}

}
