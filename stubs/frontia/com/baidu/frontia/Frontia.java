/** 百度 Frontia 替身（stand-in）：入口类，提供登录授权和社会化分享，记住当前登录的帐号。 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

	private static FrontiaAuthorization authorization = new FrontiaAuthorization();
	private static FrontiaSocialShare socialShare = new FrontiaSocialShare();
	private static FrontiaUser currentAccount;

	/** 初始化；替身里没有 apiKey 校验，总是成功 */
	public static boolean init(Context context, String apiKey) {
		return true;
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}

	public static void setCurrentAccount(FrontiaUser user) {
		currentAccount = user;
	}

	public static FrontiaUser getCurrentAccount() {
		return currentAccount;
	}
}
