/*
 * Shows one product's detail page: onCreate reads goods_id and type from the launching intent and
 * binds the views. If the device is online, it starts a progress dialog and queues two thread-pool
 * tasks, one posting the parsed product bean and one posting the image list. Each worker writes
 * its result into an activity field and posts it to the handler, which does all UI work on the
 * main thread: code 1000 fills the page through showText, and code 11 builds the image pager and
 * its dots. The collect star and the buy popup both require a stored user id and otherwise open
 * the login prompt, and a retry button reruns both fetches.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.CommentListAdapter;
import com.renrorio.tkw.adapter.MypageAdapter;
import com.renrorio.tkw.beans.Comment;
import com.renrorio.tkw.beans.GoodsInfoBean;
import com.renrorio.tkw.beans.ImgBean;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.db.ShopcarSqliteHelper;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ImageUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.BuyGoodsPopWindow;
import com.renrorio.tkw.view.CusGroupListView;
import com.renrorio.tkw.view.MyViewPager;
import com.renrorio.tkw.view.SharePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoActivity extends StsActivity implements OnClickListener {

	/**
	 * Taken from the loaded bean in showText; null or empty shows the no-comment text instead of
	 * the list.
	 */
	private List<Comment> comments;
	CommentListAdapter goodsCommentAdapter;

	
	/** 图片的集合 */
	List<ImgBean> imgBeans;
	/**
	 * Pages handed to MypageAdapter; recreated on every image load, so a retry replaces the pages
	 * rather than appending to them.
	 */
	ArrayList<View> viewlist;
	/** 小点的布局* */
	ViewGroup group;

	/** 滚动的小图片 */
	ImageView imageView;
	/** 定义一个ImageView的集合数组 */
	ImageView[] imageViews;
	/** 商品id */
	String goods_id;
	/** 多规格的类型判断 */
	String type;
	/** html的获取 */
	String content;
	/**
	 * Written by the getNetData worker and again by case 1000 from the message; the click
	 * listeners read it and mostly do nothing while it is null.
	 */
	GoodsInfoBean goodsInfoBean;
	SharePopWindow pop;
	/**
	 * Reset to null at the start of each collect request, so a null, empty or unparsable response
	 * reaches case 12 as null and falls into the failure toast.
	 */
	String callback;
	String shopCarcallback;
	String reture;
	/**
	 * 连按
	 */
	private long exitTime = 0;
	/**
	 * Grows by one object per setJs call; nothing here clears it.
	 */
	JSONArray js = new JSONArray();
	/** id */
	LinearLayout back_img_id;
	TextView page_title;
	TextView goods_address_tvid;
	TextView goods_time_tvid;
	ImageView goods_share;
	ImageView goods_collect_ivid;
	LinearLayout merchant_img;
	LinearLayout merchant_tel_icon;
	MyViewPager goods_viewpager;
	TextView goods_info_name;
	TextView goods_info_name2;
	TextView goods_info_price;
	TextView goods_collect_tvid;
	TextView gotomerchant_tvid;
	TextView goods_info_attribute;
	CusGroupListView goods_comment_listView;
	RelativeLayout layout_allcomment;
	LinearLayout showcomment;
	TextView show_nocomment;
	/** 折扣 */
	TextView goods_info_discount;
	/** 原价 */
	TextView goods_info_oldPrice;
	/** 有折扣 */
	LinearLayout yes_discount;
	/** 无折扣 */
	LinearLayout no_discount;
	/** 无数据 */
	RelativeLayout show_noData;
	/** 无网络 */
	RelativeLayout show_noNetwork;
	/** 重新获取 */
	TextView update_data;
	/** 数据库 */
	ShopcarSqliteHelper sqliteHelper;
	WebView goods_info_content;
	/** ThreadPool */
	ThreadPoolManager manager;

	
	/**
	 * Main-thread dispatcher for results from pool workers: msg.what picks the branch and msg.obj
	 * carries a payload whose type depends on the code (List<ImgBean> for 11, String for 12, 213
	 * and 600, GoodsInfoBean for 1000).
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A one-shot Timer closes the progress dialog after 500 ms; this code is sent by
				// the retry button when offline, so the dialog it just started is shown briefly
				// and then closed.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);

				break;
			case 11:
				imgBeans = (List<ImgBean>) msg.obj;
				// A null or empty list hides the whole pager; a single image hides the dot row,
				// while e.g. 3 images give 3 dots.
				if (imgBeans == null || imgBeans.size() == 0) {
					goods_viewpager.setVisibility(View.GONE);
				} else {
					if (imgBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					// setPoint rebuilds imageViews, which the page listener registered in
					// initviewpage indexes by page position, so both must be built from the same
					// imgBeans list.
					initviewpage();
					setPoint();
				}
				stopProgressDialog();
				break;
			case 12:// 收藏
				callback = (String) msg.obj;

				// "1" (newly collected) and "2" (already collected) both set the bean's flag to
				// "1" and draw the filled star; "3", null or anything else only shows the failure
				// toast and leaves the flag unchanged.
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					if (goodsInfoBean != null) {
						goodsInfoBean.setCollect("1");
					}
					if (goodsInfoBean != null && goodsInfoBean.getCollect() != null) {
						if (goodsInfoBean.getCollect().equals("1")) {
							goods_collect_ivid.setImageResource(R.drawable.star2_shopinfo);
							goods_collect_tvid.setText(getString(R.string.yicollect));
						} else {
							goods_collect_ivid.setImageResource(R.drawable.star1_shopinfo);
							goods_collect_tvid.setText(getString(R.string.collect));
						}
					}
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.goods_yijing_collect));
					if (goodsInfoBean != null) {
						goodsInfoBean.setCollect("1");
					}
					if (goodsInfoBean != null && goodsInfoBean.getCollect() != null) {
						if (goodsInfoBean.getCollect().equals("1")) {
							goods_collect_ivid.setImageResource(R.drawable.star2_shopinfo);
							goods_collect_tvid.setText(getString(R.string.yicollect));
						} else {
							goods_collect_ivid.setImageResource(R.drawable.star1_shopinfo);
							goods_collect_tvid.setText(getString(R.string.collect));
						}
					}
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.collect_fial));
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 211:
				// Anchors the share popup at the top of goods_two_parent with the popup animation;
				// update() reapplies its state once shown.
				pop.setAnimationStyle(R.style.PopupAnimation);
				pop.showAtLocation((View) findViewById(R.id.goods_two_parent), Gravity.TOP, 0, 0);
				pop.update();
				break;
			case 213:
				shopCarcallback = (String) msg.obj;
				// "1" and "3" both report success and "2" reports failure; any other value shows
				// no toast, but the dialog is still closed.
				if ("1".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_successd));
				} else if ("2".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_fial));
				} else if ("3".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_successd));
				}

				stopProgressDialog();
				break;
			case 1000:// 网络数据
				goodsInfoBean = (GoodsInfoBean) msg.obj;
				// Null means the request failed and no earlier bean was held, so the no-data layer
				// is shown.
				if (goodsInfoBean == null || "".equals(goodsInfoBean)) {
					show_noData.setVisibility(View.VISIBLE);
					showToast(getString(R.string.not_hint_data));
				} else {
					show_noData.setVisibility(View.GONE);
					// showText dereferences the bean freely and depends on this non-null check.
					showText();
				}

				stopProgressDialog();
				break;
			case 600:// 公共返回的值
				String delcallback = (String) msg.obj;
				// "1" means the cancel succeeded, so the flag becomes "2" and the star is drawn
				// empty; other non-null values toast failure, and null does nothing.
				if (delcallback != null) {
					if ("1".equals(delcallback)) {// 取消成功
						if (goodsInfoBean != null) {
							goodsInfoBean.setCollect("2");
						}
						if (goodsInfoBean != null && goodsInfoBean.getCollect() != null) {
							if (goodsInfoBean.getCollect().equals("1")) {// 已经收藏
								goods_collect_ivid.setImageResource(R.drawable.star2_shopinfo);
								goods_collect_tvid.setText(getString(R.string.yicollect));
							} else {
								goods_collect_ivid.setImageResource(R.drawable.star1_shopinfo);
								goods_collect_tvid.setText(getString(R.string.collect));
							}
						}
						showToast(getString(R.string.delcollect_successd));
					} else if ("2".equals(delcallback)) {
						showToast(getString(R.string.delcollect_fial));
					} else {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because its findViewById calls look views up in it;
		// getIntentData runs before the fetches because they send goods_id and type.
		setContentView(R.layout.goods_info);
		manager = ThreadPoolManager.getInstance();
		getIntentData();
		init();
		// Offline: both fetches are skipped, share and collect are disabled, and the no-network
		// layer with its retry button is shown.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			goods_share.setEnabled(true);
			goods_collect_ivid.setEnabled(true);
			// One dialog covers both fetches; whichever result (1000 or 11) arrives first closes
			// it.
			startProgressDialog();
			getNetData();
			getImgData();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			goods_share.setEnabled(false);
			goods_collect_ivid.setEnabled(false);
		}

	}

	/**
	 * 设置显示默认图片
	 */
	private void setNoImg() {
		// Builds a one-page pager showing the nopicture drawable, replacing any earlier pages.
		viewlist = new ArrayList<View>();
		ImageView view = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setScaleType(ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
	}

	/** 获取上个页面传过来的数据
	 *  */
	private void getIntentData() {
		// Either value may be null if the caller omits it; both are sent as request parameters as
		// they are.
		goods_id = getIntent().getStringExtra("goods_id");
		type = getIntent().getStringExtra("type");
	}

	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		goods_address_tvid = (TextView) findViewById(R.id.goods_address_tvid);
		goods_time_tvid = (TextView) findViewById(R.id.goods_time_tvid);
		goods_share = (ImageView) findViewById(R.id.goods_share);
		goods_collect_ivid = (ImageView) findViewById(R.id.goods_collect_ivid);
		/** 初始化线程池 */
		manager = ThreadPoolManager.getInstance();
		group = (ViewGroup) findViewById(R.id.goods_viewGroup);
		merchant_img = (LinearLayout) findViewById(R.id.merchant_img);
		merchant_tel_icon = (LinearLayout) findViewById(R.id.merchant_tel_icon);
		goods_viewpager = (MyViewPager) findViewById(R.id.goods_viewpager);
		goods_info_name = (TextView) findViewById(R.id.goods_info_name);
		goods_info_name2 = (TextView) findViewById(R.id.goods_info_name2);
		goods_info_price = (TextView) findViewById(R.id.goods_info_price);
		goods_collect_tvid = (TextView) findViewById(R.id.goods_collect_tvid);
		gotomerchant_tvid = (TextView) findViewById(R.id.gotomerchant_tvid);
		goods_info_attribute = (TextView) findViewById(R.id.goods_info_attribute);
		goods_comment_listView = (CusGroupListView) findViewById(R.id.goods_comment_listView);
		layout_allcomment = (RelativeLayout) findViewById(R.id.layout_allcomment);
		showcomment = (LinearLayout) findViewById(R.id.showcomment);
		show_nocomment = (TextView) findViewById(R.id.show_nocomment);

		goods_info_discount = (TextView) findViewById(R.id.goods_info_discount);
		goods_info_oldPrice = (TextView) findViewById(R.id.goods_info_oldPrice);
		yes_discount = (LinearLayout) findViewById(R.id.yes_discount);
		no_discount = (LinearLayout) findViewById(R.id.no_discount);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		update_data = (TextView) findViewById(R.id.update_data);
		sqliteHelper = new ShopcarSqliteHelper(this);
		goods_info_content = (WebView) findViewById(R.id.goods_info_content);
		// Runs last because it configures and wires the views looked up above.
		setEvent();

	}

	/**
	 * 将数据显示在UI上
	 * */

	private void showText() {
		// Collect flag "1" draws the filled star and any other value the empty one; a null flag
		// leaves the layout's default look.
		if (goodsInfoBean != null && goodsInfoBean.getCollect() != null) {// 判断
																			// 是否收藏
			if (goodsInfoBean.getCollect().equals("1")) {// 已经收藏
				goods_collect_ivid.setImageResource(R.drawable.star2_shopinfo);
				goods_collect_tvid.setText(getString(R.string.yicollect));
			} else {// 没有收藏
				goods_collect_ivid.setImageResource(R.drawable.star1_shopinfo);
				goods_collect_tvid.setText(getString(R.string.collect));
			}
		}

		// 用WebView显示商品详情
		if (goodsInfoBean.getDetails() != null) {
			// The details HTML is rendered with a null base URL, so relative URLs inside it have
			// no base to resolve against.
			goods_info_content.loadDataWithBaseURL(null, goodsInfoBean.getDetails(), "text/html", "utf-8", null);
		}
		// Plain string concatenation, so a null price would print as "￥null".
		goods_info_price.setText("￥" + goodsInfoBean.getPrice());
		// The collect listener is attached only here, so collecting is impossible until a bean has
		// loaded; collect() relies on this when it reads e_uid.
		goods_collect_ivid.setOnClickListener(collectOnClickListener);
		if (goodsInfoBean.getAddress() != null) {
			goods_address_tvid.setText(getString(R.string.goods_address) + goodsInfoBean.getAddress());
		}
		if (goodsInfoBean.getPeriod() != null) {
			goods_time_tvid.setText(getString(R.string.goods_time) + goodsInfoBean.getPeriod());
		}
		goods_info_attribute.setText(goodsInfoBean.getAttribute());
		comments = goodsInfoBean.getCommentList();
		// "10.0" (full price in 折 notation) or null shows the plain name row; any other value,
		// e.g. "8.5", shows the discount row with "8.5折" and the original price. The comparison is
		// textual, so "10" or "10.00" take the discount branch.
		if ("10.0".equals(goodsInfoBean.getDiscount()) || goodsInfoBean.getDiscount() == null) {
			goods_info_name.setText(goodsInfoBean.getName());
			no_discount.setVisibility(View.VISIBLE);
			yes_discount.setVisibility(View.GONE);
		} else {
			no_discount.setVisibility(View.GONE);
			yes_discount.setVisibility(View.VISIBLE);
			goods_info_name2.setText(goodsInfoBean.getName());
			goods_info_discount.setText(goodsInfoBean.getDiscount() + "折");
			goods_info_oldPrice.setText(goodsInfoBean.getOriginalPrice());
		}
		if (comments == null || comments.size() == 0) {
			show_nocomment.setVisibility(View.VISIBLE);
			showcomment.setVisibility(View.GONE);
		} else {
			show_nocomment.setVisibility(View.GONE);
			showcomment.setVisibility(View.VISIBLE);
			// A new adapter is created on each load, so reloaded comments replace the old list.
			goodsCommentAdapter = new CommentListAdapter(GoodsInfoActivity.this, comments);
			goods_comment_listView.setAdapter(goodsCommentAdapter);
		}

	}

	/**
	 * 添加View的相应事件、
	 */

	private void setEvent() {
		// The share icon is set but the button stays GONE; the enable toggles in onCreate and the
		// retry path don't make it visible.
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(getString(R.string.goods_info_title));
		goods_share.setVisibility(View.GONE);
		goods_share.setImageResource(R.drawable.share_goodsinfo);
		goods_collect_ivid.setVisibility(View.VISIBLE);
		merchant_img.setOnClickListener(merchantOnClickListener);
		merchant_tel_icon.setOnClickListener(telOnClickListener);
		back_img_id.setOnClickListener(backOnClickListener);
		// These two views route to this activity's onClick switch, while the others get dedicated
		// listeners.
		layout_allcomment.setOnClickListener(this);
		update_data.setOnClickListener(this);
		show_noData.setVisibility(View.GONE);
		show_noNetwork.setVisibility(View.GONE);
		gotomerchant_tvid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the merchant page only when the bean and its e_uid exist; taps before
				// loading do nothing.
				if (goodsInfoBean != null && goodsInfoBean.getE_uid() != null) {
					Intent intent = new Intent(GoodsInfoActivity.this, MerchantDetailsActivity.class);
					intent.putExtra("merchant_id", goodsInfoBean.getE_uid());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 
	 * 收藏
	 */

	private void collect() {
		if (manager != null) {
			// The request sends business and platform ids, the stored user id, the goods id as
			// type_id with type "2", and the merchant e_uid; the caller has already checked that
			// the user id is non-empty.
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					callback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type_id", goods_id);
					pram.put("type", "2");
					pram.put("e_uid", goodsInfoBean.getE_uid());
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_url)), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								callback = Utils.analyCheck(res);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A message is posted even on failure, so case 12 always reports an outcome.
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = callback;
					msg.what = 12;
					handler.sendMessage(msg);

				}
			});
		}
	}

	/** 小点 */
	private void setPoint() {
		group.removeAllViews();	// 重新加载时换掉旧的小点
		// One dot per image, the first marked active, each with 10 px of horizontal padding.
		imageViews = new ImageView[imgBeans.size()];
		for (int i = 0; i < imgBeans.size(); i++) {
			imageView = new ImageView(GoodsInfoActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setPadding(10, 0, 10, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.img_point_yes);
			} else {
				imageViews[i].setImageResource(R.drawable.img_point_no);
			}
			group.addView(imageViews[i]);
		}
	}

	/** 展示图片 */
	private void initviewpage() {
		goods_viewpager.setVisibility(View.VISIBLE);

		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {
			// The cache file name is the md5 of the remote path under IMG_CACHE_PATH, so the same
			// image path maps to the same file on every load.
			final String path = Constant.IMG_CACHE_PATH + ImageUtil.md5(imgBeans.get(i).getPath());

			final ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setScaleType(ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			// 设置Tag
			view.setTag(path);
			/** 从本地加载图片 */
			Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(), new ImageUtil.ImageCallback() {
				@Override
				public void loadImage(Bitmap bitmap, String imagePath) {
					// findViewWithTag called on the view itself returns that view when its tag
					// equals path, so the bitmap lands on the page that requested it; a null
					// bitmap keeps the placeholder.
					ImageView iview = (ImageView) view.findViewWithTag(path);
					if (bitmap != null) {
						iview.setScaleType(ScaleType.FIT_XY);
						iview.setImageBitmap(bitmap);
					}
				}
			});
			// A bitmap returned synchronously is shown at once; otherwise the placeholder stays
			// until the callback supplies one.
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

				// Marks the selected dot active and clears the rest; e.g. with 3 dots and page 1
				// selected, dot 1 shows img_point_yes and dots 0 and 2 show img_point_no.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[arg0].setImageResource(R.drawable.img_point_yes);
					if (arg0 != i) {
						imageViews[i].setImageResource(R.drawable.img_point_no);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 获取网络数据 */
	private void getNetData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", goods_id);
					pram.put("type", type);
					// The uid is added only when a user id is stored, so guest requests leave it
					// out.
					if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null) {
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
					Log.i("wowo", "res" + res);
					// On a null, empty or unparsable response the field keeps what it held, so a
					// failed retry reposts the previous bean; only a failure with no earlier load
					// posts null.
					if (res != null) {
						try {
							if (!"".equals(res)) {
								goodsInfoBean = Utils.analyGoodsInfo(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = goodsInfoBean;
					msg.what = 1000;
					handler.sendMessage(msg);

				}
			});
		}
	}

	/** 获取网络图片 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// Images are requested with type "2" and the goods id as type_id, the same
					// pairing the collect request uses.
					pram.put("type", "2");
					pram.put("type_id", goods_id);
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.get_fiel_url)), pram);
					Log.i("wowo", "b" + res);
					// As with the bean, a failed response reposts the previous image list, or null
					// when none was loaded.
					if (res != null) {
						try {
							if (!"".equals(res)) {
								imgBeans = Utils.analyImgBean(res);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);

				}
			});
		}
	}

	/**
	 * 返回键
	 */
	private OnClickListener backOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			GoodsInfoActivity.this.finish();
		}
	};

	/**
	 * 去商家
	 */
	private OnClickListener merchantOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the buy popup for the loaded bean; without a non-empty stored user id it shows
			// the login prompt instead.
			if (goodsInfoBean == null || "".equals(goodsInfoBean)) {
				return;
			}
			if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null && !"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId())) {
				try {
					// Icon fallback order: the bean's icon, then the first image's path, else an
					// empty string.
					String icon = "";
					if (goodsInfoBean.getIcon() != null) {
						icon = goodsInfoBean.getIcon();
					} else if (imgBeans != null && imgBeans.size() > 0 && imgBeans.get(0) != null && imgBeans.get(0).getPath() != null) {
						icon = imgBeans.get(0).getPath();
					}
					BuyGoodsPopWindow window = new BuyGoodsPopWindow(GoodsInfoActivity.this, goodsInfoBean, icon);
					window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loginAlertDialog();
			}
		}
	};

	/**
	 * 收藏
	 */
	private OnClickListener collectOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
			if (uid != null && !"".equals(uid)) {
				// A collect flag of "1" calls delcollect with "2" and the bean's id, passing this
				// activity's handler; anything else starts collect().
				if (goodsInfoBean != null && goodsInfoBean.getCollect() != null && goodsInfoBean.getCollect().equals("1")) {// 说明已经收藏
					delcollect("2", goodsInfoBean.getId(), handler);
				} else {
					try {
						collect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				loginAlertDialog();
			}
		}
	};

	/**
	 *  提示登陆
	 */
	@Override
	public void loginAlertDialog() {
		// The positive button opens LoginActivity with type "1" on top of this page, and the
		// negative button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getApplicationContext(), LoginActivity.class);
				it.putExtra("type", "1");
				startActivity(it);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 拨打电话
	 */
	private OnClickListener telOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (goodsInfoBean != null && !"".equals(goodsInfoBean) && goodsInfoBean.getTel() != null) {
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + goodsInfoBean.getTel()));
				startActivity(intent);
			}
		}
	};

	/**
	 * jsonArray
	 * */
	private void setJs() {
		try {
			// Builds one line object (e_uid, gid, number "1") and appends it to js; does nothing
			// while no bean is loaded.
			JSONObject jso = new JSONObject();
			if (goodsInfoBean != null && !"".equals(goodsInfoBean)) {
				jso.put("e_uid", goodsInfoBean.getE_uid());
				jso.put("gid", goodsInfoBean.getId());
				jso.put("number", "1");
				js.put(jso);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With manager null, later getNetData, getImgData and collect calls submit nothing; tasks
		// already queued still run and post to the handler.
		manager = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_data:
			// The dialog starts before the connectivity check so both branches close it: online
			// through the fetch results, offline through message 0.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				goods_share.setEnabled(true);
				goods_collect_ivid.setEnabled(true);
				getNetData();
				getImgData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				goods_share.setEnabled(false);
				goods_collect_ivid.setEnabled(false);
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.layout_allcomment:// 查看所有评论
			Intent intent = new Intent();
			// The full comment list is opened for the current goods_id.
			intent.putExtra("goods_id", goods_id);
			intent.setClass(getApplicationContext(), GoodsCommentListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
