/**
 * 支付宝支付 SDK 替身（stand-in）：不做真实支付。
 * pay() 默认回答“用户中途取消”（6001，未支付）；只有测试调用 answerPaid(true) 后才回答支付成功（9000）。
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static boolean paid = false;

	/**
	 * Activity and handler are ignored here; no payment screen opens.
	 */
	public AliPay(Activity activity, Handler handler) {
	}

	/** 测试用：让之后的支付回答成功（true）或未支付（false） */
	public static void answerPaid(boolean p) {
		paid = p;
	}

	/** 支付订单（会阻塞，需在非 UI 线程调用），返回支付结果串 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
