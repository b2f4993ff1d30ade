/*
 * Routes time-zone lookups to the US table controller when GlobalSettings.isGlobal() is true and
 * to DTOTimeZoneController otherwise.
 */
package com.zalsarel.android.mo.repository.db.builtin;

import com.zalsarel.android.mo.domain.dto.DTOBaseZone;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.List;

public class TimeZoneController {
	public static List<? extends DTOBaseZone> queryTimezones(String keyWord) {
		if (GlobalSettings.isGlobal()) {
			return DTOUSTimezoneController.queryTimezones(keyWord);
		} else {
			return DTOTimeZoneController.queryTimezones(keyWord);
		}
		
	}

	public static DTOBaseZone queryTimezoneById(String timezoneId) {
		// ID and city lookups reject invalid input here and return null without querying either
		// store, whereas keyword search passes any keyword through unchanged.
		if (!TextUtil.isValidate(timezoneId)) {
			return null;
		}

		if (GlobalSettings.isGlobal()) {
			return DTOUSTimezoneController.queryTimezoneById(timezoneId);
		} else {
			return DTOTimeZoneController.queryTimezoneById(timezoneId);
		}
	}

	public static DTOBaseZone queryTimezoneByCity(String timezoneCity) {
		if (!TextUtil.isValidate(timezoneCity)) {
			return null;
		}

		if (GlobalSettings.isGlobal()) {
			return DTOUSTimezoneController.queryTimezoneByCity(timezoneCity);
		} else {
			return DTOTimeZoneController.queryTimezoneByCity(timezoneCity);
		}
	}
}
