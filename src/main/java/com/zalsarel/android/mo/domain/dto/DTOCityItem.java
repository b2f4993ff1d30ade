package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city of the weather list, kept in its own table and searched by full name or pinyin.
 */
@DatabaseTable
public class DTOCityItem extends BaseObject {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String cityId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String fullName;
	@DatabaseField
	private String namePy;

	/**
	 * Section letter of the city list, set from namePy on the client; not stored.
	 */
	private String upperCase;

	public String getCityId() {
		return cityId;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getNamePy() {
		return namePy;
	}

	public String getUpperCase() {
		return upperCase;
	}

	public void setUpperCase(String upperCase) {
		this.upperCase = upperCase;
	}
}
