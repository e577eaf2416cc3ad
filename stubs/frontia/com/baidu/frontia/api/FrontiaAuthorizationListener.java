/** 百度 Frontia 替身（stand-in）：登录授权和取用户资料的回调接口。 */
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {

	/** 登录授权回调 */
	interface AuthorizationListener {

		void onSuccess(FrontiaUser result);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}

	/** 取用户资料回调 */
	interface UserInfoListener {

		void onSuccess(FrontiaUser.FrontiaUserDetail result);

		void onFailure(int errCode, String errMsg);
	}
}
