/*
 * Holds a guest's body profile with defaults: female, age 25, no edc, a birthday at the start of
 * the year 25 years back, and a height chosen by the unit setting. resetValuesByGender restores
 * age, edc and height when the gender changes. Pregnancy is inferred from a positive edc.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.Calendar;

public class DTOGuestInfo  extends BaseObject{

	private static final long serialVersionUID = 1L;
	private Gender gender = Gender.FEMALE;
	private double height;
	/**
	 * The GLOBAL heights are used when imperial units are selected, and the others otherwise.
	 */
	public static final double DEFAULT_MALE_HEIGHT = 1.75;
	public static final double DEFAULT_FEMALE_HEIGHT = 1.60;
	public static final double GLOBAL_DEFAULT_MALE_HEIGHT = 1.78;
	public static final double GLOBAL_DEFAULT_FEMALE_HEIGHT = 1.68;
	private int age;
	private long edc;
	private long birthday;
	private Race race;
	public static final int DEFAULT_AGE = 25;
	public DTOGuestInfo(){
		this.height = GlobalSettings.isUnitImperial()?GLOBAL_DEFAULT_FEMALE_HEIGHT:DEFAULT_FEMALE_HEIGHT;
		this.age=DEFAULT_AGE;
		this.edc=0;
		Calendar calendar = Calendar.getInstance();
		// age has just been set to DEFAULT_AGE, so the year is the current year minus 25, with
		// month argument 0 and day 1.
		this.birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(calendar.get(Calendar.YEAR)-age, 0, 1);
	}
	
	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	public long getEdc() {
		return this.edc;
	}
	public Gender getGender() {
		return gender;
	}
	public void setPreDate(long edc) {
		this.edc = edc;
	}
	public Double getHeight() {
		return height;
	}
	/**
	 * Unboxes into the primitive field, so a null argument throws.
	 */
	public void setHeight(Double height) {
		this.height = height;
	}
	public void setRace(Race race){
		this.race = race;
	}
	public Race getRace(){
		return race;
	}
	public String getDisplayedHeight(){
		// Multiplies by 100 before formatting, so 1.60 is shown as 160.
		return TextUtil.getDoubleFormat(height*100);
	}
	
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	public boolean isPregnantState(){
		return edc>0;
	}
	
	/**
	 * Leaves the gender field and birthday unchanged. For genders other than MALE and FEMALE the
	 * height is kept as it was.
	 */
	public void resetValuesByGender(Gender gender){
		this.age=DEFAULT_AGE;
		this.edc=0;
		switch (gender) {
		case MALE:
			setHeight(GlobalSettings.isUnitImperial()?GLOBAL_DEFAULT_MALE_HEIGHT:DEFAULT_MALE_HEIGHT);
			break;
		case FEMALE:
			setHeight(GlobalSettings.isUnitImperial()?GLOBAL_DEFAULT_FEMALE_HEIGHT:DEFAULT_FEMALE_HEIGHT);
			break;
		default:
			break;
		}
	}
	
}
