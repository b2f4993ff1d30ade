/*
 * ORMLite row for a city and country zone, with English and Chinese names, that fills in the
 * DTOBaseZone accessors. The generated long _id is the table key. The separate string id is what
 * both getTimeZoneId and getCityId return. The CITY_ and COUNTRY_ constants match the indexed
 * field names, for building queries.
 */
package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.util.Utils;

/**
 * 描述： 时区，地区模型类
 * @Object  DTOTimeZone
 */
@Deprecated
@DatabaseTable
public class DTOTimeZone extends DTOBaseZone {
	private static final long serialVersionUID = 1L;
	public static final String CITY_EN = "city_en";
	public static final String CITY_ZH = "city_zh";
	public static final String COUNTRY_EN = "country_en";
	public static final String COUNTRY_ZH = "country_zh";
	
	/**
	 * ORMLite fills this in on insert; it is separate from the string id.
	 */
	@DatabaseField(generatedId = true)
	private long _id;
	@DatabaseField
	private String id;
	@DatabaseField(index=true)
	private String city_en;
	@DatabaseField(index=true)
	private String country_en;
	@DatabaseField(index=true)
	private String city_zh;
	@DatabaseField(index=true)
	private String country_zh;

	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}
	public String getCity_en() {
		return city_en;
	}
	public String getCountry_en() {
		return country_en;
	}
	public String getCity_zh() {
		return city_zh;
	}
	public String getCountry_zh() {
		return country_zh;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCity_en(String city_en) {
		this.city_en = city_en;
	}
	public void setCountry_en(String country_en) {
		this.country_en = country_en;
	}
	public void setCity_zh(String city_zh) {
		this.city_zh = city_zh;
	}
	public void setCountry_zh(String country_zh) {
		this.country_zh = country_zh;
	}
	/**
	 * Always the English city name, whatever the language.
	 */
	@Override
	public String getTimeZoneCity() {
		return this.city_en;
	}
	@Override
	public String getTimeZoneId() {
		return this.id;
	}
	@Override
	public String getCityId() {
		return this.id;
	}
	/**
	 * Picks the Chinese name when Utils.isZHLanguage() is true and the English one otherwise.
	 * There is no fallback when the chosen field is null.
	 */
	@Override
	public String getDisplayedCityName() {
		return Utils.isZHLanguage() ? city_zh : city_en;
	}

}
