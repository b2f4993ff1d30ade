/*
 * Tells which of two flows a verification code is requested for.
 */
package com.zalsarel.android.mo.domain.common;

public enum VerificationCodeType {
	REGISTER, // 注册流程
	PASSWORD  // 修改密码
}
