/*
 * Forwards in-app analytics to the Umeng MobclickAgent. Callers pick an int code from EventType,
 * and onEvent turns it into its decimal string to use as the Umeng event id. Optional attributes
 * travel with the event as a String map, which obtainMapParameter builds for the single-pair case.
 * reportCustimizedError sends free-text errors through the same agent using the application
 * object. The class keeps no state of its own: every method is static and each call goes straight
 * to MobclickAgent.
 */
package com.zalsarel.android.mo.util;

import android.content.Context;

import com.zalsarel.android.mo.framework.MoApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng统计页面使用的工具类
 * 
 */
public class StatisticsAnalizer {

	/**
	 * 使用自定义事件
	 * 
	 * @param context
	 *            上下文
	 * @param eventID
	 *            用户自定义的id
	 */
	public final static void onEvent(Context context, int eventID) {
		// The int code becomes the Umeng event id by plain decimal conversion, so
		// EventType.MO_CUS_EVENT_210001 is sent as the string "210001".
		MobclickAgent.onEvent(context, String.valueOf(eventID));
	}

	/**
	 * 自定义事件,数量统计
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param eventID
	 *            用户自定义的id
	 * @param attributes
	 *            事件属性的K,V键值对
	 */
	public final static void onEvent(Context context, int eventID, Map<String, String> attributes) {

		// The id is converted the same way as in the single-argument overload. The attribute map
		// is handed to MobclickAgent as given, so a one-pair map from obtainMapParameter and a
		// larger map filled by the caller are treated alike.
		MobclickAgent.onEvent(context, String.valueOf(eventID), attributes);
	}

	/**
	 * 获取自定义事件的attributes
	 * 
	 * @param key
	 *            属性key
	 * @param value
	 *            属性key所对应的value值
	 * @return 属性集合
	 */
	public static Map<String, String> obtainMapParameter(String key, String value) {

		// A new HashMap is made on every call, so the caller owns it and may put further attribute
		// pairs into it before passing it to onEvent; no map is shared between events.
		Map<String, String> map = new HashMap<String, String>();

		// HashMap accepts a null key or value, so nothing is checked here, and a single call
		// always yields exactly one pair.
		map.put(key, value);

		return map;

	}

	/**
	 * 自定义异常跟踪统计用户自定义的信息
	 * 
	 * @param error
	 *            错误信息
	 */
	public static void reportCustimizedError(String error) {

		// Uses the application object rather than a caller's Context, so errors can be reported
		// from code that holds no Activity or other Context.
		MobclickAgent.reportError(MoApplication.getApplication(),error);

	}

	/**
	 * Catalogue of the codes passed to onEvent. Each constant's value equals the digits in its own
	 * name, so no two constants share a value, and the string sent for a constant can be read
	 * straight from its name. Because they are compile-time constants, callers read them as
	 * StatisticsAnalizer.EventType.MO_CUS_EVENT_xxx without needing an instance of this inner
	 * class, and their values are inlined where they are used. A new code kept to the same
	 * name-equals-value pattern stays easy to match against what appears in the analytics data.
	 */
	public class EventType {

		// <============================================================================
		// 注册页面登录按钮点击事件
		public static final int MO_CUS_EVENT_210001 = 210001;

		// 第一次打开“注册页面”
		public static final int MO_CUS_EVENT_210002 = 210002;
		// <============================================================================

		// <============================================================================
		// 登录页面点击登录按钮
		public static final int MO_CUS_EVENT_210101 = 210101;
		// 登录页面点击注册按钮
		public static final int MO_CUS_EVENT_210102 = 210102;
		// <============================================================================

		// <============================================================================
		// 首页推荐点击“千阅百味”
		public static final int MO_CUS_EVENT_210201 = 210201;
		// 首页推荐点击“问答诊所”
		public static final int MO_CUS_EVENT_210202 = 210202;
		// 消息中心通知跳转首页
		public static final int MO_CUS_EVENT_210203 = 210203;
		// <============================================================================

		// <============================================================================
		// 吧啦吧啦点击贴子主体
		public static final int MO_CUS_EVENT_210301 = 210301;
		// 吧啦吧啦点击更多按钮
		public static final int MO_CUS_EVENT_210302 = 210302;
		// <============================================================================

		// <============================================================================
		// 美悦中心点击贴子主体
		public static final int MO_CUS_EVENT_210401 = 210401;
		// 美悦中心点击加入/编辑/创建按钮
		public static final int MO_CUS_EVENT_210402 = 210402;
		// <============================================================================

		// <============================================================================
		// 光环主页点赞点击“箭头”
		public static final int MO_CUS_EVENT_210501 = 210501;
		// 光环主页点赞点击“领取恋币”（领取恋币/领取恋币已关闭）
		public static final int MO_CUS_EVENT_210502 = 210502;
		// 光环主页点赞点击好友头像
		public static final int MO_CUS_EVENT_210503 = 210503;
		// 钱呗主页点击“立即赚钱”按钮 领取恋币
		public static final int MO_CUS_EVENT_210504 = 210504;
		// <============================================================================

		// <============================================================================
		// 图文页面点赞点击“领取恋币”
		public static final int MO_CUS_EVENT_210601 = 210601;
		// 图文页面收藏点击“收藏”
		public static final int MO_CUS_EVENT_210602 = 210602;
		// <============================================================================

		// <============================================================================
		// 美悦子分类提出疑问
		public static final int MO_CUS_EVENT_210701 = 210701;
		// 美悦主页点击“答”
		public static final int MO_CUS_EVENT_210702 = 210702;
		// 美悦页面强制引导去提问主页
		public static final int MO_CUS_EVENT_210703 = 210703;
		// <============================================================================

		// <============================================================================

		// 通知页面点击通知
		public static final int MO_CUS_EVENT_210801 = 210801;
		// 通知页面清空所有未读通知
		public static final int MO_CUS_EVENT_210802 = 210802;
		// <============================================================================

		// HomeMo
		// homemo点击"领取恋币"
		public static final int MO_CUS_EVENT_220001 = 220001;
		// homemo点击"专属推荐"
		public static final int MO_CUS_EVENT_220002 = 220002;
		// homemo点击"解除关注"
		public static final int MO_CUS_EVENT_220003 = 220003;
		// homemo点击“关注”
		public static final int MO_CUS_EVENT_220004 = 220004;
		// homemo点击“赞”
		public static final int MO_CUS_EVENT_220005 = 220005;
		// MyFruits
		// ************首页-------************
		// 点击编辑成长记录
		public static final int MO_CUS_EVENT_220006 = 220006;
		// 点击添加记录照片
		public static final int MO_CUS_EVENT_220007 = 220007;
		// 点击修改我的会员资料
		public static final int MO_CUS_EVENT_220008 = 220008;
		// 点击设置优生优育的目标
		public static final int MO_CUS_EVENT_220009 = 220009;
		// 点击调理目标
		public static final int MO_CUS_EVENT_220010 = 220010;
		// 点击怀胎计划
		public static final int MO_CUS_EVENT_220011 = 220011;
		// 点击分享按钮
		public static final int MO_CUS_EVENT_220012 = 220012;
		// 点击签到按钮
		public static final int MO_CUS_EVENT_220013 = 220013;
		// 点击测试结果记录图标图标
		public static final int MO_CUS_EVENT_220014 = 220014;
		// 点击听胎心成长记录图标
		public static final int MO_CUS_EVENT_220015 = 220015;
		// 点击血糖血压成长记录图标
		public static final int MO_CUS_EVENT_220016 = 220016;

		// 点击备注
		public static final int MO_CUS_EVENT_220101 = 220101;
		// 点击最新分享
		public static final int MO_CUS_EVENT_220102 = 220102;
		// 从我的果子点击美悦的图标进入美悦中
		public static final int MO_CUS_EVENT_220201 = 220201;

		// Report定义
		// 点击收集
		public static final int MO_CUS_EVENT_230001 = 230001;
		// 删除全部
		public static final int MO_CUS_EVENT_230002 = 230002;
		// 报告列表分享
		public static final int MO_CUS_EVENT_230003 = 230003;
		// 报告图片点赞
		public static final int MO_CUS_EVENT_230004 = 230004;
		// 报告图片分享
		public static final int MO_CUS_EVENT_230005 = 230005;
		// 报告综合分享
		public static final int MO_CUS_EVENT_230104 = 230104;
		// 心理分享
		public static final int MO_CUS_EVENT_230204 = 230204;
		// 环境-》室内分享
		public static final int MO_CUS_EVENT_230304 = 230304;
		// 环境-》家族分享
		public static final int MO_CUS_EVENT_230404 = 230404;
		// 中医诊断台-》体质分享
		public static final int MO_CUS_EVENT_230504 = 230504;
		// 就诊病例分享
		public static final int MO_CUS_EVENT_230604 = 230604;

		// ************我的果子-->首页***************
		// 恋币动态
		public static final int MO_CUS_EVENT_240001 = 240001;

		// *************点击最新动态的上传按钮***************
		// *** 点击我的果子内的“更多动态”、我的果子内的“孔雀男、孔雀女”、进入消息直播间的孔雀男、孔雀女]图标***
		public static final int MO_CUS_EVENT_240002 = 240002;

		// *** 惊喜喜吃掉恋币 点击明星标签 ***
		public static final int MO_CUS_EVENT_240003 = 240003;
		// *** 惊喜喜送照片 点击明星标签 ***
		public static final int MO_CUS_EVENT_240004 = 240004;

		// ***************惊喜喜取恋币***************
		public static final int MO_CUS_EVENT_240005 = 240005;

		// *************我的果子-->最新动态***************
		// *************15所有动态的最新动态的上传按钮 **************
		public static final int MO_CUS_EVENT_240101 = 240101;
		// 点击我的果子最新动态 明星标签
		public static final int MO_CUS_EVENT_240102 = 240102;
		// 点击我的果子最新动态 晒美照带明星标签片
		public static final int MO_CUS_EVENT_240103 = 240103;
		// 我的果子最新动态自动分享
		public static final int MO_CUS_EVENT_240104 = 240104;
		// 点击我的果子最新动态 美悦分享
		public static final int MO_CUS_EVENT_240105 = 240105;
		// 我的果子最新动态主页
		public static final int MO_CUS_EVENT_240202 = 240202;
		// 点击我的果子主页的恋币标签弹框恋币栏
		public static final int MO_CUS_EVENT_240203 = 240203;

	}
}
