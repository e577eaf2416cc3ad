/*
 * Shows one information item, chosen by the id in the launching intent, with its title, text and
 * time, an image pager with page dots, and a star that adds the item to or removes it from the
 * user's collection. onCreate and the refresh button both read the id and then queue the detail
 * and image-list requests on the shared thread pool. Worker threads store their results in fields
 * (informationInfoBean, imgBeans, callback) and post them to handler with a code: 1000 for detail,
 * 11 for images, 12 for add-collect. The handler runs on the UI thread and is the only place views
 * are updated from those results.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.MypageAdapter;
import com.renrorio.tkw.beans.ImgBean;
import com.renrorio.tkw.beans.InformationBean;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ImageUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.StringUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 资讯详情
 */
public class InformationInfoActivity extends StsActivity {

	LinearLayout back_img_id, layout_show_img;
	ImageView imageView;
	TextView page_title;
	TextView comment;
	ImageView information_collect;
	TextView information_info_name, update_data, information_info_content,
			information_info_time;
	MyViewPager information_viewpager;// ViewPager
	/**
	 * Taken from the intent extra "information_id" and sent as id or type_id in every request, so
	 * getIntentData must run before any fetch.
	 */
	String information_id;
	ArrayList<View> viewlist;
	/**
	 * Written by the image worker and then reassigned by the handler from msg.obj; its size sets
	 * both the pager page count and the dot count.
	 */
	List<ImgBean> imgBeans;
	ViewGroup group; // 小圆点容器
	RelativeLayout show_noNetwork;
	ThreadPoolManager manager;

	/**
	 * Set by the detail worker; its collect flag "1" means collected, and the star icon is always
	 * redrawn from that flag.
	 */
	InformationBean informationInfoBean;

	
	/**
	 * Add-collect result code, cleared to null at the start of each request so an empty or
	 * unparsable reply reaches the handler as null.
	 */
	String callback;
	String reture;
	String content;

	

	
	/**
	 * One dot per image, indexed the same as pager positions.
	 */
	ImageView[] imageViews; // 小圆点图片的集合

	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 11:// 图片
				imgBeans = (List<ImgBean>) msg.obj;
				// No images hides both pager and dots; a single image keeps the pager but hides
				// the dots, since there is nothing to switch between.
				if (imgBeans == null || imgBeans.size() == 0) {
					information_viewpager.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
				} else {
					if (imgBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					// setPoint runs right after in the same message, so imageViews is filled
					// before the page listener set here can fire.
					initviewpage();
					setPoint();
				}
				stopProgressDialog();
				break;
			case 12:
				callback = (String) msg.obj;
				// "1" (added) and "2" (already collected) both mark the bean collected and show
				// the filled star; "3", null or any other code only shows the failure toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					if (informationInfoBean != null) {
						informationInfoBean.setCollect("1");
					}
					if (informationInfoBean != null
							&& informationInfoBean.getCollect() != null) {

						if (informationInfoBean.getCollect().equals("1")) {
							information_collect
									.setImageResource(R.drawable.star2_shopinfo);
						} else {
							information_collect
									.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.information_yijing_collect));
					if (informationInfoBean != null) {
						informationInfoBean.setCollect("1");
					}
					if (informationInfoBean != null
							&& informationInfoBean.getCollect() != null) {
						if (informationInfoBean.getCollect().equals("1")) {
							information_collect
									.setImageResource(R.drawable.star2_shopinfo);
						} else {
							information_collect
									.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.collect_fial));
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 600:
				// Reply to a removal; "1" sets the flag to "2", which the icon check below turns
				// into the empty star, and other codes only toast.
				String delcallback = (String) msg.obj;
				if (delcallback != null) {
					if ("1".equals(delcallback)) {
						showToast(getString(R.string.delcollect_successd));
						if (informationInfoBean != null) {
							informationInfoBean.setCollect("2");
						}
						if (informationInfoBean != null
								&& informationInfoBean.getCollect() != null) {

							if (informationInfoBean.getCollect().equals("1")) {
								information_collect
										.setImageResource(R.drawable.star2_shopinfo);
							} else {
								information_collect
										.setImageResource(R.drawable.star1_shopinfo);
							}
						}
					} else if ("2".equals(delcallback)) {
						showToast(getString(R.string.delcollect_fial));
					} else {
						showToast(getString(R.string.delcollect_fial));
					}
				}

				break;
			case 1000:
				informationInfoBean = (InformationBean) msg.obj;
				// A null bean, as sent after a failed first load, shows the no-data toast instead
				// of filling the text views.
				if (informationInfoBean == null
						|| "".equals(informationInfoBean)) {

					showToast(getString(R.string.not_hint_data));
				} else {
					showText();
				}

				stopProgressDialog();
				break;
			case 0:
				// Sent by refresh when offline: the progress dialog is closed after 500 ms from a
				// Timer thread, then control falls into default and breaks.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_info);
		manager = ThreadPoolManager.getInstance();
		// Views must be bound before the branch below, which shows or hides show_noNetwork and
		// enables the star.
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			information_collect.setEnabled(true);
			// Reads information_id before the two requests that send it.
			getIntentData();
			getNetData();
			getImgData();
		} else {
			// Offline, nothing is requested and the star cannot be tapped; the refresh button
			// retries.
			information_collect.setEnabled(false);
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}

	private void getIntentData() {
		information_id = getIntent().getStringExtra("information_id");
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		information_collect = (ImageView) findViewById(R.id.search_img_id);

		manager = ThreadPoolManager.getInstance();
		group = (ViewGroup) findViewById(R.id.information_viewGroup);
		information_viewpager = (MyViewPager) findViewById(R.id.information_viewpager);
		information_info_name = (TextView) findViewById(R.id.information_info_name);
		information_info_content = (TextView) findViewById(R.id.information_info_content);
		information_info_time = (TextView) findViewById(R.id.information_info_attribute);
		layout_show_img = (LinearLayout) findViewById(R.id.layout_show_img);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		setEvent();
	}

	/**
	 * 显示事件
	 */
	private void showText() {
		// The star is reset to empty first, so only a flag of exactly "1" shows it filled; null or
		// any other value shows empty.
		information_collect.setVisibility(View.VISIBLE);
		information_collect.setImageResource(R.drawable.star1_shopinfo);

		if (informationInfoBean != null
				&& informationInfoBean.getCollect() != null) {
			if (informationInfoBean.getCollect().equals("1")) {
				information_collect.setImageResource(R.drawable.star2_shopinfo);
			}
		}
		information_info_name.setText(informationInfoBean.getTitle());
		// Content gets a four-space prefix as a first-line indent.
		information_info_content.setText("    "
				+ informationInfoBean.getContent());
		information_info_time.setText(StringUtil.pareData(informationInfoBean
				.getTime()));
	}

	/**
	 * 监听事件
	 */
	private void setEvent() {
		// The pager stays hidden until the image reply (code 11) decides whether there are images.
		information_viewpager.setVisibility(View.GONE);
		back_img_id.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
		page_title.setText(getString(R.string.information_info_title));
		information_collect.setOnClickListener(collectOnClickListener);
	}

	/**
	 * 添加收藏
	 */
	private void addcollect() {

		// Posts the user id, the item id and type "3" to the collect url and hands the parsed code
		// to the handler as message 12; it reads the saved user id, so callers check login first.
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					callback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));

					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					pram.put("type_id", information_id);
					pram.put("type", "3");

					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.collect_url)), pram);
					Log.i("wowo",
							"uid"
									+ SharePerfenceUtil
											.getUserInfo(
													getApplicationContext())
											.getId());
					Log.i("wowo", "res" + res);

					// A null or empty reply, or a JSON error, leaves callback null.
					if (null != res && !"".equals(res)) {
						try {
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 12;
					handler.sendMessage(msg);
				}
			});

		}

	}

	/**
	 * 请您登录账号
	 */
	@Override
	public void loginAlertDialog() {
		// "Go now" opens LoginActivity on top of this screen; "later" only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(it);
			}
		});

		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 收藏事件
	 */
	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// No saved user id (null or empty) asks the user to log in instead of sending
			// anything.
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext())
					.getId();
			if ("".equals(uid) || uid == null) {
				loginAlertDialog();
			} else {

				if (informationInfoBean != null
						&& informationInfoBean.getCollect() != null) {
					{
						// A collected item ("1") is removed via delcollect with type "3"; any
						// other flag, or no bean or flag yet, sends an add request.
						if (informationInfoBean.getCollect().equals("1")) {
							delcollect("3", informationInfoBean.getId(), handler);
						} else {
							addcollect();
						}

					}
				} else {
					addcollect();
				}

			}
		}
	};
	/**
	 * 设置小圆点
	 */
	private void setPoint() {
		// 设置小圆点
		imageViews = new ImageView[imgBeans.size()];
		// Dot 0 starts selected to match the pager's first page; each dot gets 10 px of horizontal
		// padding.
		for (int i = 0; i < imgBeans.size(); i++) {

			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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

	/**
	 * 初始化ViewPager
	 */
	private void initviewpage() {
		information_viewpager.setVisibility(View.VISIBLE);
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {
			// Cache file path is IMG_CACHE_PATH plus the md5 of the image url; the same path is
			// set as the view's tag so the async callback can find this view.
			final String path = Constant.IMG_CACHE_PATH
					+ ImageUtil.md5(imgBeans.get(i).getPath());
			final ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			view.setTag(path);
			// A non-null return is shown at once; otherwise the nopicture placeholder stays until
			// the callback delivers a bitmap.
			Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(),
					new ImageUtil.ImageCallback() {

						@Override
						public void loadImage(Bitmap bitmap, String imagePath) {
							// The search runs on the view itself, which matches because its tag
							// equals path.
							ImageView iview = (ImageView) view
									.findViewWithTag(path);
							if (bitmap != null) {
								iview.setScaleType(ImageView.ScaleType.FIT_XY);
								iview.setImageBitmap(bitmap);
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
		information_viewpager.setAdapter(adapter);
		information_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Marks the dot at the selected position and clears every other one, e.g. position
				// 2 of 4 leaves only imageViews[2] selected.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setImageResource(R.drawable.img_point_yes);

					if (position != i) {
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

	/**
	 * 返回事件
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 刷新数据
	 */
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is opened before the network check, so the offline branch sends message 0
			// to close it.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				information_collect.setEnabled(true);
				getIntentData();
				getNetData();
				getImgData();
			} else {
				information_collect.setEnabled(false);
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * 网络请求(资讯 id字段)
	 */
	private void getNetData() {

		// onDestroy sets manager to null, so a call after that queues nothing.
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("id", information_id);
					// uid is added only when a user id is saved, so logged-out users still get the
					// item.
					if (SharePerfenceUtil
							.getUserInfo(getApplicationContext()).getId() != null) {
						pram.put("uid", SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.dynamic_info_url)), pram);

					Log.i("wowo", "m" + information_id + res);

					// informationInfoBean is not cleared first, so a failed request re-sends
					// whatever bean was already loaded.
					if (null != res && !"".equals(res)) {
						try {
							informationInfoBean = Utils.analyInformation(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = informationInfoBean;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});

		}

	}

	/**
	 * 图片网络请求
	 */
	private void getImgData() {

		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("type", "3");
					pram.put("type_id", information_id);
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.get_fiel_url)), pram);

					// As with the detail request, a failed reply re-sends the previous imgBeans,
					// which may be null.
					if (null != res && !"".equals(res)) {
						try {
							imgBeans = Utils.analyImgBean(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops new tasks from being queued; tasks already queued still post to handler.
		manager = null;
	}
}
