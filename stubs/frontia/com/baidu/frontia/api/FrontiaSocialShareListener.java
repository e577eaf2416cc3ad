/** 百度 Frontia 替身（stand-in）：分享结果回调接口。 */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
