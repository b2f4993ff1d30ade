/*
 * ORMLite entity mapped to the USTimeZoneCities table, each row a city with its state,
 * abbreviation, country and zone ID, exposed through the DTOBaseZone accessors used by the
 * time-zone lookups.
 */
package com.zalsarel.android.mo.repository.db.builtin;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.domain.dto.DTOBaseZone;

@DatabaseTable(tableName = "USTimeZoneCities")
public class DTOUSTimeZone extends DTOBaseZone {
	private static final long serialVersionUID = 1L;
    
    /**
     * Only these five columns have name constants; citycode and country do not.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ABB = "abb";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_TIMEZONE = "timezone";
    
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String city;
    @DatabaseField
    public String citycode;
    @DatabaseField
    public String abb;
    @DatabaseField
    public String state;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public String country;

    @Override
    public String getTimeZoneCity() {
    	return this.city;
    }

    @Override
    public String getTimeZoneId() {
    	return this.timezone;
    }

    @Override
    public String getCityId() {
    	return this.citycode;
    }

	@Override
	public String getDisplayedCityName() {
		// Joins four fields with comma separators, so city Denver, state Colorado, abb CO and
		// country US give "Denver, Colorado, CO, US"; a null field prints as "null".
		return this.city + ", " + this.state + ", " + this.abb + ", "
				+ this.country;
	}

}
