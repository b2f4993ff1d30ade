/*
 * Maps raw status flag values from a scale's advertisement to readable labels, with one static
 * method per flag. The first three methods read localised strings from the Context's resources;
 * the rest return fixed Chinese text. Each method returns null for a value it does not list,
 * except the charge-state method, which builds a label that includes the unknown number.
 */
package com.zalsarel.lib.core.scan.parser;

import android.content.Context;

import com.zalsarel.lib.R;

public class FlagTranslator {

	public static String transWifiFlag(Context context, int displayWifiFlag) {
		String val = null;
		// The cases are hexadecimal literals, so 0x10 is 16 and 0x111 is 273. A value of 2, for
		// example, matches no case and yields null.
		switch (displayWifiFlag) {
		case 0:
			val = context.getString(R.string._wifi_no_notification);
			break;
		case 0x1:
			val = context.getString(R.string._wifi_notifying_screen);
			break;
		case 0x10:
			val = context.getString(R.string._wifi_configuring);
			break;
		case 0x11:
			val = context.getString(R.string._wifi_wrong_password);
			break;
		case 0x100:
			val = context.getString(R.string._wifi_config_timeout);
			break;
		case 0x101:
			val = context.getString(R.string._wifi_cannot_find_signal);
			break;
		case 0x111:
			val = context.getString(R.string._wifi_config_success);
			break;
		default:
			break;
		}
		return val;
	}

	public static String transUpgradeFlag(Context context, int displayUpgradeFlag) {
		String val = null;
		// Only 0, 1, 16 and 17 are recognised. For example, 0x100 returns null here, although the
		// Wi-Fi translator accepts it.
		switch (displayUpgradeFlag) {
		case 0:
			val = context.getString(R.string._dfu_no_upgration_or_done);
			break;
		case 1:
			val = context.getString(R.string._dfu_notifying_screen_foa_mode);
			break;
		case 0x10:
			val = context.getString(R.string._dfu_app_sending_firmware);
			break;
		case 0x11:
			val = context.getString(R.string._dfu_no_need_upgration);
			break;
		default:
			break;
		}
		return val;
	}

	public static String transFreshFlag(Context context, int displayFreshFlag) {
		String val = null;
		// Uses the same hexadecimal values as the Wi-Fi flag except 0x100 and 0x101, which fall to
		// the default and give null.
		switch (displayFreshFlag) {
		case 0:
			val = context.getString(R.string._config_no_notification);
			break;
		case 0x01:
			val = context.getString(R.string._config_notifying_screen);
			break;
		case 0x10:
			val = context.getString(R.string._config_screen_configuring);
			break;
		case 0x11:
			val = context.getString(R.string._config_timeout);
			break;
		case 0x111:
			val = context.getString(R.string._config_update_success);
			break;
		default:
			break;
		}
		return val;
	}

	/**
	 * Needs no Context, so it works without resources. Like the other two-state methods below, it
	 * maps only 0 and 1.
	 */
	public static String transScalePairFlag(int scalePairFlag) {
		String val = null;
		switch (scalePairFlag) {
		case 0:
			val = "未配对";
			break;
		case 1:
			val = "已配对";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleConnectFlag(int scaleConnectFlag) {
		String val = null;
		switch (scaleConnectFlag) {
		case 0:
			val = "无连接";
			break;
		case 1:
			val = "已连接";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleRecordFlag(int scaleRecordFlag) {
		String val = null;
		switch (scaleRecordFlag) {
		case 0:
			val = "无历史记录";
			break;
		case 1:
			val = "有历史记录";
			break;
		default:
			break;
		}
		return val;
	}
	
	public static String transScaleWeightFlag(int scaleWeightFlag) {
		String val = null;
		switch (scaleWeightFlag) {
		case 0:
			val = "无称重";
			break;
		case 1:
			val = "称重中";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleModeFlag(int scaleModeFlag) {
		String val = null;
		// Mode uses 0 and 0x10 (16), not 0 and 1, so a mode value of 1 returns null.
		switch (scaleModeFlag) {
		case 0:
			val = "正常模式(阻抗 + 体重)";
			break;
		case 0x10:
			val = "孕妇模式(体重)";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleLockedFlag(int scaleLockedFlag) {
		String val = null;
		switch (scaleLockedFlag) {
		case 0:
			val = "未锁定";
			break;
		case 1:
			val = "锁定";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleImpFlag(int scaleImpFlag) {
		String val = null;
		switch (scaleImpFlag) {
		case 0:
			val = "未测量";
			break;
		case 1:
			val = "测量";
			break;
		default:
			break;
		}
		return val;
	}
	
	public static String transScaleChargeProgressFlag(int scaleChargeProgress) {
		String val = null;
		// Here 0 maps to the charging label and 1 to the not-charging label.
		switch (scaleChargeProgress) {
		case 0:
			val = "在充电";
			break;
		case 1:
			val = "不在充电";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleChargePlugedFlag(int scaleChargerPluged) {
		String val = null;
		switch (scaleChargerPluged) {
		case 0:
			val = "充电线未插入";
			break;
		case 1:
			val = "USB充电线插入";
			break;
		default:
			break;
		}
		return val;
	}

	public static String transScaleChargeStateFlag(int scaleChargeState) {
		String val = null;
		switch (scaleChargeState) {
		case 0:
			val = "(00未充满)";
			break;
		case 1:
			val = "(01充电满)";
			break;
		default:
			// An unknown value is embedded in the text, so a value of 3 produces a parenthesised
			// "undefined" label that contains 3, rather than null.
			val = "(未定义" + scaleChargeState + ")";
			break;
		}
		return val;
	}
}
