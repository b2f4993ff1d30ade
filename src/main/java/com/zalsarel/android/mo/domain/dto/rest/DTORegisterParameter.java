package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.framework.GlobalSettings;

import java.util.List;

/**
 * What the registration wizard gathers step by step, sent whole to register. The account is
 * created with a user name and password (or a third party's open id and token); the profile
 * fields follow in a later request of type UPDATE_PROFILE.
 */
public class DTORegisterParameter extends BaseObject {

	private static final long serialVersionUID = 1L;

	public static enum RegisterType {
		ANONYMOUS, EMAIL, PASSWORD, UPDATE_PROFILE, QQ, WEIXIN
	}

	private RegisterType registerType;
	private String userName;
	private String password;
	private String code;
	private String accessToken;
	private String openId;
	private String udid;
	private String fullName;
	private String lastName;
	private String profilePicture;
	private Gender gender;
	private Race race;
	private long birthday;
	/** In metres. */
	private double height;
	private PhysicalState state;
	private List<GoalDataPoint> goal;
	private GlobalSettings.ConfigUnit configUnit;
	private boolean contactable;

	/**
	 * Drops the account's user name, password and code, so later requests do not send them
	 * again; the profile fields stay.
	 */
	public void clearUserInformation() {
		userName = null;
		password = null;
		code = null;
	}

	/**
	 * Drops a third party's open id and token.
	 */
	public void clearThirdPartTokenInformation() {
		openId = null;
		accessToken = null;
	}

	public boolean isMale() {
		return gender == Gender.MALE;
	}

	public RegisterType getRegisterType() {
		return registerType;
	}

	public void setRegisterType(RegisterType registerType) {
		this.registerType = registerType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setRace(Race race) {
		this.race = race;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public PhysicalState getState() {
		return state;
	}

	public void setState(PhysicalState state) {
		this.state = state;
	}

	public List<GoalDataPoint> getGoal() {
		return goal;
	}

	public void setGoal(List<GoalDataPoint> goal) {
		this.goal = goal;
	}

	public void setConfigUnit(GlobalSettings.ConfigUnit configUnit) {
		this.configUnit = configUnit;
	}

	public void setContactable(boolean contactable) {
		this.contactable = contactable;
	}
}
