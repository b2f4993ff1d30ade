/*
 * Holds process-wide weight and temperature unit settings, backed by PrefAccessor strings. Weight
 * is METRIC unless the language is EN; in EN the choice is saved to preferences, cached in a
 * static field, and defaults to IMPERIAL when nothing is stored. Temperature is read from
 * preferences on every call and defaults to F. The label getters turn these choices into localized
 * unit strings.
 */
package com.zalsarel.android.mo.framework;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.profile.PrefAccessor;

public class GlobalSettings {
	public static enum Language {
		ZH, EN
	}

	public static enum ConfigUnit {
		METRIC, IMPERIAL, F, C
	};

	public static int INTERNATIONAL_UNIT_CONFIG_KG = 0, INTERNATIONAL_UNIT_CONFIG_LB = 1;

	private static Language mLanguage = Language.ZH;
	/**
	 * Null until the first weight read or update; after that it serves as a cache, so preferences
	 * are read at most once.
	 */
	private static ConfigUnit mConfigUnit = null;

	private GlobalSettings() {
	}

	public static boolean isGlobal() {
		return mLanguage == Language.EN;
	}

	public static Language getLanguage() {
		return mLanguage;
	}

	public static void updateGlobalWeightUnit(ConfigUnit weightUnitCfg) {
		// Outside EN the argument is ignored and nothing is saved; in EN a null argument leaves
		// both preference and cache unchanged.
		if (!isGlobal()) {
			mConfigUnit = ConfigUnit.METRIC;
		} else if (weightUnitCfg != null) {
			PrefAccessor.getInstance().saveString("user_weight_unit_config", weightUnitCfg.name());
			mConfigUnit = weightUnitCfg;
		}
	}

	public static ConfigUnit getWeightUnitConfig() {
		if (mConfigUnit != null) {
			return mConfigUnit;
		}

		if (!isGlobal()) {
			mConfigUnit = ConfigUnit.METRIC;
		} else {
			ConfigUnit defaultUnit = isGlobal() ? ConfigUnit.IMPERIAL : ConfigUnit.METRIC;
			String unitName = PrefAccessor.getInstance().getString("user_weight_unit_config",
					defaultUnit.name());
			// valueOf throws IllegalArgumentException if the stored string is not a ConfigUnit
			// name.
			mConfigUnit = ConfigUnit.valueOf(unitName);
		}
		return mConfigUnit;
	}

	public static void updateGlobalTemperatureUnit(ConfigUnit tempUnitCfg) {
		if (tempUnitCfg != null) {
			PrefAccessor.getInstance().saveString("user_temp_unit_config", tempUnitCfg.name());
		}
	}

	public static ConfigUnit getTemperatureUnitConfig() {
		String unit = PrefAccessor.getInstance().getString("user_temp_unit_config",
				ConfigUnit.F.name());
		// A stored "C" maps to ConfigUnit.C, and no stored value gives F.
		return ConfigUnit.valueOf(unit);
	}

	public static boolean isUnitImperial() {
		ConfigUnit unit = getWeightUnitConfig();
		return unit == ConfigUnit.IMPERIAL;
	}

	public static String getWeightUnit() {
		return isUnitImperial() ? MoApplication.getApplication().getString(R.string.unit_LB)
				: MoApplication.getApplication().getString(R.string.unit_KG);
	}

	public static String getTemperatureUnit() {
		ConfigUnit tempUnitCfg = getTemperatureUnitConfig();
		return tempUnitCfg == ConfigUnit.F ? MoApplication.getApplication().getString(R.string.unit_F)
				: MoApplication.getApplication().getString(R.string.unit_C);
	}
}
