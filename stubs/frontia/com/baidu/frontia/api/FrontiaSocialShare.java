/**
 * 百度 Frontia 替身（stand-in）：社会化分享。
 * 不重建分享服务：记住最后一次交来分享的内容和平台（测试可读），并在主线程回答成功。
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class FrontiaSocialShare {

	private static FrontiaSocialShareContent lastContent;
	private static String lastMediaType;

	public void setContext(Activity activity) {
	}

	/** 设置平台的应用 id（替身不用） */
	public void setClientId(String mediaType, String clientId) {
	}

	/** 设置平台上显示的应用名（替身不用） */
	public void setClientName(String mediaType, String clientName) {
	}

	/** 分享 */
	public void share(FrontiaSocialShareContent content, String mediaType,
			final FrontiaSocialShareListener listener, boolean isEdit) {
		// Ignores isEdit, which in the SDK opens an editor.
		lastContent = content;
		lastMediaType = mediaType;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public static FrontiaSocialShareContent getLastContent() {
		return lastContent;
	}

	public static String getLastMediaType() {
		return lastMediaType;
	}
}
