package com.midenor.fc.util;

/**
 * 配网结果回调
 * 
 */
public interface FCCallback {
	/**
	 * 管理端（手机端）配网成功回调
	 */
	void onConnectSucceed();

	/**
	 * 配网失败的回调
	 * 
	 * @param errorCode
	 *            参见com.midenor.fc.util.ErrorCode枚举类型的实例
	 */
	void onConnectError(ErrorCode errorCode);

	/**
	 * 停止配网的回调
	 */
	void onStopConnect();
}
