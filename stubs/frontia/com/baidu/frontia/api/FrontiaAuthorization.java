/**
 * 百度 Frontia 替身（stand-in）：第三方登录授权。
 * 不重建登录服务：authorize 总是在主线程回答成功，得到该平台的一个用户（id 如 "sinaweibo_user"）；
 * getUserInfo 回答该平台已登录用户的资料，没有登录过则回答失败。
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.FrontiaUser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FrontiaAuthorization {

	/** 第三方平台 */
	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, WEIXIN, QQWEIBO;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	// 平台 -> 已登录的用户
	private Map<String, FrontiaUser> users = new HashMap<String, FrontiaUser>();

	/** 打开客户端单点登录；替身里没有客户端 */
	public void enableSSO(String mediaType, String appKey) {
	}

	/** 登录授权 */
	public void authorize(Activity activity, final String mediaType,
			final FrontiaAuthorizationListener.AuthorizationListener listener) {
		// The activity is unused and no login page opens, while the SDK shows one where the user
		// can fail or cancel.
		final FrontiaUser user = new FrontiaUser(mediaType + "_user", mediaType + "用户");
		users.put(mediaType, user);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(user);
			}
		});
	}

	/** 取已登录用户的资料（替身没有头像地址，给空串） */
	public void getUserInfo(String mediaType,
			final FrontiaAuthorizationListener.UserInfoListener listener) {
		final FrontiaUser user = users.get(mediaType);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onFailure(-1, "not authorized");
				} else {
					listener.onSuccess(new FrontiaUser.FrontiaUserDetail(user.getId(), user.getName(), ""));
				}
			}
		});
	}
}
