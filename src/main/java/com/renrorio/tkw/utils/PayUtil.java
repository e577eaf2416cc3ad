/*
 * Runs an Alipay payment for one order and shows the outcome as a Toast. zhiFuBaoPay builds the
 * order string on the caller's thread and runs the synchronous AliPay.pay call on the shared pool.
 * It then posts the result string to a main-looper handler, which parses resultStatus and memo
 * from it.
 */
package com.renrorio.tkw.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.renrorio.tkw.beans.PayBean;

/** 支付宝支付 */
public class PayUtil {
	private static final int RQF_PAY = 1;// 支付结果

	private Activity activity;
	private PayBean payBean;

	/**
	 * Bound to the main looper, so the Toasts run on the UI thread even though the result arrives
	 * from a pool thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RQF_PAY) {
				String result = (String) msg.obj;
				if ("9000".equals(getValue(result, "resultStatus"))) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					String memo = getValue(result, "memo");
					// A missing or empty memo falls back to the generic failure text.
					Toast.makeText(activity, memo == null || "".equals(memo) ? "支付失败" : memo,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	/** 支付宝支付（在后台线程调用支付接口） */
	public void zhiFuBaoPay() {
		final String orderInfo = getOrderInfo();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				AliPay alipay = new AliPay(activity, handler);
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	/** 订单信息 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		// Each value is wrapped in double quotes and the pairs are joined by &; the item name
		// fills both subject and body.
		sb.append("out_trade_no=\"").append(payBean.getOrderNum()).append("\"");
		sb.append("&subject=\"").append(payBean.getName()).append("\"");
		sb.append("&body=\"").append(payBean.getName()).append("\"");
		sb.append("&total_fee=\"").append(payBean.getTotalPrice()).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&_input_charset=\"UTF-8\"");
		sb.append("&payment_type=\"1\"");
		return sb.toString();
	}

	/** 取结果串中 key={value} 的 value */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		// Example: for key b in a={1};b={2}, start moves past b={ and the value is 2. A missing
		// key or closing brace gives null.
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
