package com.zalsarel.android.mo.domain.entity;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

/**
 * Data sent when saving a family member. Age and pregnancy status are derived from birthday and
 * edc.
 */
public class FamilyMemberSaveRequest extends BaseObject {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Lowest age, as a difference of calendar years, at which enablePregnant can be true.
	 */
	private static final int ENABLE_PREGNANT_AGE = 16;
	
	private String familyMemberId;
	private DTOUserProfile.FamilyRole role;
	private String fullName;
	private String profilePicture;
	private DTOUserProfile.Gender gender;
	private long birthday;
	private double height;
	private double weight;
	private DTOUserProfile.Race race;
	private double initialWeight;
	private long edc = 0;
	private int age;
	
	public DTOUserProfile.Race getRace() {
		return race;
	}

	public void setRace(DTOUserProfile.Race race) {
		this.race = race;
	}

	public double getInitialWeight() {
		return initialWeight;
	}

	public void setInitialWeight(double initialWeight) {
		this.initialWeight = initialWeight;
	}

	public long getEdc() {
		return edc;
	}

	/**
	 * The only setter for edc. Any positive value makes isPregnantState true.
	 */
	public void setPreDate(long edc) {
		this.edc = edc;
	}

	/**
	 * @return the familyMemberId
	 */
	public String getFamilyMemberId() {
		return familyMemberId;
	}
	
	/**
	 * @return the role
	 */
	public DTOUserProfile.FamilyRole getRole() {
		return role;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @return the profilePicture
	 */
	public String getProfilePicture() {
		return profilePicture;
	}

	/**
	 * @return the gender
	 */
	public DTOUserProfile.Gender getGender() {
		return gender;
	}

	/**
	 * @return the birthday
	 */
	public long getBirthday() {
		return birthday;
	}
	
	public int getAge() {
		// A birthday of 0 is treated as unset and replaced by now, giving age 0. The stored age
		// field is never read.
		long birth = birthday == 0 ? System.currentTimeMillis() : birthday;
		return TimeUtil.getCurrentYear() - TimeUtil.getYearByTimeMillis(birth);
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}
	
	public double getWeight() {
		return weight;
	}
	/**
	 * @param familyMemberId the familyMemberId to set
	 */
	public void setFamilyMemberId(String familyMemberId) {
		this.familyMemberId = familyMemberId;
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(DTOUserProfile.FamilyRole role) {
		this.role = role;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @param profilePicture the profilePicture to set
	 */
	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender(DTOUserProfile.Gender gender) {
		this.gender = gender;
	}

	/**
	 * @param birthday the birthday to set
	 */
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(double height) {
		this.height = height;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getDisplayedHeight() {
		return TextUtil.getDoubleFormat(height * 100);
	}
	
	public boolean enablePregnant() {
		// An unset birthday yields age 0, so this is false until a birthday is given.
		return gender == DTOUserProfile.Gender.FEMALE && getAge() >= ENABLE_PREGNANT_AGE;
	}
	
	public boolean isPregnantState() {
		// Pregnancy is inferred from edc alone; the default 0 means not pregnant.
		return edc > 0;
	}
}
