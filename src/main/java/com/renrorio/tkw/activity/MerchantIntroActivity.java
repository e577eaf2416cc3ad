/*
 * Shows a merchant's detail text and an image pager with page-indicator dots, loaded by two
 * independent background POSTs keyed by the "merchant_id" extra. onCreate binds views and starts
 * both requests only when online; offline, the screen stays empty. Replies reach the handler as
 * what 1000 (merchant bean) and 11 (image list), in either order. The image branch builds the
 * pages first and then the dots, and the page listener recolours those dots on each swipe.
 */
package com.renrorio.tkw.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.renrorio.tkw.R;
import com.renrorio.tkw.adapter.MypageAdapter;
import com.renrorio.tkw.beans.ImgBean;
import com.renrorio.tkw.beans.MerchantInfoBean;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.ImageUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;
import com.renrorio.tkw.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MerchantIntroActivity extends StsActivity {
	MyViewPager merchant_viewpager;
	TextView merchant_info_intro;
	ArrayList<View> viewlist;
	String merchantId;
	/**
	 * One indicator dot per image, indexed by page position.
	 */
	ImageView imageViews[];
	ImageView imageView;
	ViewGroup group;
	/**
	 * Image list from the server; it stays null when the fetch or parsing fails.
	 */
	List<ImgBean> imgBeans;
	MerchantInfoBean merchantInfoBean;
	ThreadPoolManager manager;
	LinearLayout show_img_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_intro);
		manager = ThreadPoolManager.getInstance();
		if (isNetworkConnected(getApplicationContext())) {
			getIntentData();
			init();
			getNetData();
			getImgData();
		}

	}

	private void init() {
		manager = ThreadPoolManager.getInstance();
		group = (ViewGroup) findViewById(R.id.merchant_viewGroup);
		merchant_viewpager = (MyViewPager) findViewById(R.id.merchant_viewpager);
		merchant_info_intro = (TextView) findViewById(R.id.merchant_info_intro);
		show_img_layout=(LinearLayout) findViewById(R.id.show_img_layout);
	}

	private void getIntentData() {
		merchantId = getIntent().getStringExtra("merchant_id");
	}


	

	/**
	 * Single placeholder page used when the merchant has no images.
	 */
	private void setNoImg() {
		viewlist = new ArrayList<View>();
		ImageView view = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter pageAdapter = new MypageAdapter(viewlist);
		merchant_viewpager.setAdapter(pageAdapter);
	}


	/**
	 * The first dot starts selected to match page 0. Padding is 10 pixels on each side, and each
	 * call appends dots to group.
	 */
	private void setPoint() {
		imageViews = new ImageView[imgBeans.size()];

		for (int i = 0; i < imgBeans.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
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
	 * Each page is tagged with its cache path, which is IMG_CACHE_PATH plus the md5 of the remote
	 * path. The callback finds the page again through that tag. A bitmap returned at once is shown
	 * directly; otherwise a placeholder stays until the callback delivers a non-null bitmap.
	 */
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {
			final String path = Constant.IMG_CACHE_PATH
					+ ImageUtil.md5(imgBeans.get(i).getPath());
			final ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			view.setTag(path);
			Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(),
					new ImageUtil.ImageCallback() {

						@Override
						public void loadImage(Bitmap bitmap, String imagePath) {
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

		MypageAdapter pageAdapter = new MypageAdapter(viewlist);
		merchant_viewpager.setAdapter(pageAdapter);
		merchant_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				merchantInfoBean = (MerchantInfoBean) msg.obj;
				// The details text is prefixed with four spaces as a first-line indent.
				if (merchantInfoBean != null && !"".equals(merchantInfoBean)) {
					merchant_info_intro.setText("    "+merchantInfoBean.getDetails());
				} else {
					showToast(getString(R.string.merchant_not_hint_data));
				}
				stopProgressDialog();
				break;
			case 11:
				imgBeans = (List<ImgBean>) msg.obj;

				if (imgBeans != null && imgBeans.size() != 0) {
						// Dots are hidden for a single image, since there is nothing to page
						// between.
						if(imgBeans.size()==1){
							group.setVisibility(View.GONE);
						}else{
							group.setVisibility(View.VISIBLE);
						}
						// initviewpage installs the page listener, and setPoint fills imageViews
						// right after it on the same thread, so the array exists before any swipe
						// can reach the listener.
						initviewpage();
						setPoint();
					} else {
						// A null or empty list falls back to the placeholder page.
						setNoImg();
					}
				stopProgressDialog();
				break;
			}
		}

	};

	/**
	 * Posts the merchant id with platform and business ids and sends the parsed bean, or null on
	 * the first failure, as what 1000.
	 */
	private void getNetData() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", merchantId);
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.subbranch_info_url)),
							pram);
					Log.i("wowo", merchantId + "b" + res);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								merchantInfoBean = Utils
										.analyMerchantInfo(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = merchantInfoBean;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});

		}
	}

	/**
	 * Requests type "1" files for this merchant. A null, empty or unparsable response leaves
	 * imgBeans unchanged, which on the first load is null.
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("type", "1");
					pram.put("type_id", merchantId);
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.get_fiel_url)), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								imgBeans = Utils.analyImgBean(res);
							}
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
		// After this, getNetData and getImgData queue nothing, but tasks already queued still run.
		manager = null;
	}
}
