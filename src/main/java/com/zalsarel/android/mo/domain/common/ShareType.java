/*
 * Lists the two social platforms a share action can target.
 */
package com.zalsarel.android.mo.domain.common;

public enum ShareType {
	/** 微信 */
	WEIXIN,

	/** 微博 */
	WEIBO
}
