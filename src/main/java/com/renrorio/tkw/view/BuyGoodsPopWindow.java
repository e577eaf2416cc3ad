/*
 * Popup for adding a product to the shopping cart. It shows the icon, name and price, and lets the
 * user step a quantity that never drops below 1. On commit it posts the cart entry on the shared
 * pool and sends the outcome to GoodsInfoActivity's handler as message 213, carrying the parsed
 * callback or null. The host activity must be both a StsActivity and a GoodsInfoActivity, because
 * onClick and the task cast it to each.
 */
package com.renrorio.tkw.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.activity.GoodsInfoActivity;
import com.renrorio.tkw.activity.StsActivity;
import com.renrorio.tkw.beans.GoodsInfoBean;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.renrorio.tkw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入购物车的弹出窗口：选择数量后提交到购物车
 */
public class BuyGoodsPopWindow extends PopupWindow implements View.OnClickListener {

	Activity activity;
	GoodsInfoBean goodsInfoBean;
	private View mMenuView;
	TextView buy_goods_number;
	/** 购买数量 */
	int number = 1;

	public BuyGoodsPopWindow(Activity act, GoodsInfoBean goodsInfoBean, String icon) {
		super(act);
		this.activity = act;
		this.goodsInfoBean = goodsInfoBean;
		mMenuView = LayoutInflater.from(activity).inflate(R.layout.buy_goods_pop, null);

		ImageView buy_goods_icon = (ImageView) mMenuView.findViewById(R.id.buy_goods_icon);
		TextView buy_goods_name = (TextView) mMenuView.findViewById(R.id.buy_goods_name);
		TextView buy_goods_price = (TextView) mMenuView.findViewById(R.id.buy_goods_price);
		buy_goods_number = (TextView) mMenuView.findViewById(R.id.buy_goods_number);
		// The image loader is skipped for a null or empty icon, leaving the layout's own image in
		// place.
		if (icon != null && !"".equals(icon)) {
			FinalBitmap.create(activity).display(buy_goods_icon, icon);
		}
		buy_goods_name.setText(goodsInfoBean.getName());
		buy_goods_price.setText("￥" + goodsInfoBean.getPrice());
		buy_goods_number.setText("" + number);
		mMenuView.findViewById(R.id.buy_goods_minus).setOnClickListener(this);
		mMenuView.findViewById(R.id.buy_goods_plus).setOnClickListener(this);
		mMenuView.findViewById(R.id.buy_goods_commit).setOnClickListener(this);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A background drawable is set so the focusable, outside-touchable popup can be dismissed
		// by an outside tap or the back key.
		this.setBackgroundDrawable(new ColorDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_goods_minus:
			// Lower bound: at 1 the minus button does nothing.
			if (number > 1) {
				number--;
				buy_goods_number.setText("" + number);
			}
			break;
		case R.id.buy_goods_plus:
			number++;
			buy_goods_number.setText("" + number);
			break;
		case R.id.buy_goods_commit:
			((StsActivity) activity).startProgressDialog();
			// The dialog is shown before the request is queued, and the popup dismisses at once
			// rather than waiting for the reply.
			addShopcar();
			dismiss();
			break;
		}
	}

	/**
	 * 提交到购物车，结果交给商品详情页的handler（213）
	 */
	private void addShopcar() {
		// Final so the background task can read it; it holds one object with the product id, e_uid
		// and the quantity as a string.
		final JSONArray js = new JSONArray();
		try {
			JSONObject jso = new JSONObject();
			jso.put("gid", goodsInfoBean.getId());
			jso.put("e_uid", goodsInfoBean.getE_uid());
			jso.put("number", "" + number);
			js.put(jso);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				String callback = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", activity.getString(R.string.platform_id));
				pram.put("business_id", activity.getString(R.string.business_id));
				// A logged-out user has a null id here, which doPost sends as an empty value.
				pram.put("uid", SharePerfenceUtil.getUserInfo(activity).getId());
				pram.put("cartInfo", js.toString());
				String res = httpUtil.doPost(activity.getString(R.string.ip)
						.concat(activity.getString(R.string.changeCart_url)), pram);
				try {
					// A null or empty body, from a failed or non-200 request, leaves callback
					// null.
					if (res != null && !"".equals(res)) {
						callback = Utils.analyCheck(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent from the pool thread; the activity's handler receives what 213 with the
				// callback string as obj.
				Message.obtain(((GoodsInfoActivity) activity).handler, 213, callback)
						.sendToTarget();
			}
		});
	}
}
