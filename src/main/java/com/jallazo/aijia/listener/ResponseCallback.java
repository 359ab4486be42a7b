package com.jallazo.aijia.listener;

/**
 * 网络请求回调接口
 *
 */
public interface ResponseCallback {
	/**
	 * 发起请求
	 */
	void sendReq();

	/**
	 * 响应成功
	 *
	 * @param retCode 返回的ret码
	 */
	void onReqSuc(int retCode);

	/**
	 * 请求超时
	 */
	void onTimeOut();

	/**
	 * 请求失败
	 */
	void onReqFail(int ret);
}
