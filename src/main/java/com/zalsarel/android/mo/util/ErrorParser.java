/*
 * Maps the status codes -1, -2 and -5 through -9 to fixed message strings; any other code,
 * including -3 and -4, yields null.
 */
package com.zalsarel.android.mo.util;

public class ErrorParser {
	public static String parse(int statusCode) {
		String msg = null;
		switch (statusCode) {
		case -1:
			msg = "无法启用发现服务";
			break;
		case -2:
			msg = "无法找到指定service(A400)";
			break;
		case -5:
			msg = "开启通知出错(enable notification)";
			break;
		case -6:
			msg = "无法写入改设备";
			break;
		case -7:
			msg = "蓝牙未打开或不可用";
			break;
		case -8:
			msg = "无法启动服务发现";
			break;
		case -9:
			msg = "无法连接设备";
			break;
		}
		return msg;
	}
}
