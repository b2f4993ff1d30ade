package com.midenor.fc.util;

/**
 * 当配网失败时，返回的错误编号
 * 
 */
public enum ErrorCode {
	/**
	 * 手机wifi未打开
	 */
	WIFI_NOT_CONNECT,
	/**
	 * ssid为空，无法搜索和查找
	 */
	SSID_EQUALS_NULL,
	/**
	 * 无法获取手机本机的IP地址
	 */
	IP_ADDRESS_EQUALS_NULL
}
