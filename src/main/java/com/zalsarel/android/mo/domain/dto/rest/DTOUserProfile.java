package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.common.Name;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the user model information transfer.
 */
public class DTOUserProfile extends BaseObject {
	/**Generated serial version ID*/
	private static final long serialVersionUID = -2966194558073741816L;
	/**
	 * Fields below are plain data; values derived from them (age, display name, gestation) are
	 * worked out on each call rather than stored.
	 */
	private String userId;
	private String familyId;
	private FamilyRole role;
	private String fullName;
	private String lastName;
	private String profilePicture;
	private Gender gender;
	private long birthday;
	private double height;
	private PhysicalState state;
	private List<GoalDataPoint> goal;
	private Long edc;
	private Race race;
	private int age;
	private String bindedEmail;
	private String bindedMobile;
	private String bindedWechatOpenId;
	private String bindedQQOpenId;
	private GlobalSettings.ConfigUnit configUnit;
	
	/**
	 * Copies the fields a family member carries. Goal, race, age, config unit and bound accounts
	 * are not copied. A null edc is passed on as 0, and fullName becomes the first part of the
	 * Name.
	 */
	public DTOFamilyMember copyToFamilyMember() {
		DTOFamilyMember familyMember = new DTOFamilyMember();
		familyMember.setBirthday(birthday);
		familyMember.setEdc(edc != null ? edc.longValue() : 0L);
		familyMember.setEntity(new Entity(Entity.EntityType.USER, userId));
		familyMember.setEntityId(userId);
		familyMember.setEntityType(Entity.EntityType.USER.name());
		familyMember.setGender(gender);
		familyMember.setHeight(height);
		familyMember.setName(new Name(fullName, lastName, null, null));
		familyMember.setProfilePicture(profilePicture);
		familyMember.setRole(role);
		familyMember.setState(state);
		return familyMember;
	}
	
	/**
	 * @return the qq open id
	 */
	public String getBindedQQOpenId() {
		return bindedQQOpenId;
	}

	/**
	 * @param bindedQQOpenId the qq open id
	 */
	public void setBindedQQOpenId(String bindedQQOpenId) {
		this.bindedQQOpenId = bindedQQOpenId;
	}

	/**
	 * @return the user ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Compares calendar years only, not full dates. A birth year five less than the current year
	 * still counts as a baby, whatever the month.
	 */
	public boolean isBaby() {
		int year = TimeUtil.getYearByTimeMillis(birthday);
		return TimeUtil.getCurrentYear() - year <= 5;
	}

	/**
	 * @param userId the user ID to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Gets the user picture URL.
	 * 
	 * @return The picture URL.
	 */
	public String getProfilePicture() {
		return profilePicture;
	}

	/**
	 * Sets the user picture URL.
	 * 
	 * @param profilePicture
	 *            URL for the picture.
	 */
	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * @return the family ID
	 */
	public String getFamilyId() {
		return familyId;
	}

	/**
	 * @param familyId the family ID to set
	 */
	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	/**
	 * @return the role
	 */
	public FamilyRole getRole() {
		return role;
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(FamilyRole role) {
		this.role = role;
	}

	/**
	 * @return the full name
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the full name to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Gets the gender.
	 * 
	 * @return The gender of the user.
	 */
	public Gender getGender() {
		return gender;
	}

	/**
	 * Sets the gender.
	 * 
	 * @param gender
	 *            Gender of the user.
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Gets the user birthday.
	 * 
	 * @return The birthday of the user.
	 */
	public Long getBirthday() {
		return birthday;
	}

	/**
	 * Sets the birthday.
	 * 
	 * @param birthday
	 *            Date of birth in milliseconds.
	 */
	public void setBirthday(Long birthday) {
		// Unboxes into a primitive long, so a null argument throws NullPointerException.
		this.birthday = birthday;
	}
	
	public int getAge() {
		// Derived from the birthday's calendar year on each call. The value given to setAge is
		// stored but never returned here.
		return TimeUtil.getCurrentYear() - TimeUtil.getYearByTimeMillis(birthday);
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Gets the height.
	 * 
	 * @return The height of the user.
	 */
	public Double getHeight() {
		return height;
	}

	/**
	 * Sets the height.
	 * 
	 * @param height
	 *            Height of the user.
	 */
	public void setHeight(Double height) {
		// Unboxes into a primitive double, so a null argument throws NullPointerException.
		this.height = height;
	}

	/**
	 * Gets the state.
	 * 
	 * @return The state of the user.
	 */
	public PhysicalState getState() {
		return state;
	}

	/**
	 * Sets the state.
	 * 
	 * @param state
	 *            State of the user.
	 */
	public void setState(PhysicalState state) {
		this.state = state;
	}

	/**
	 * @return the goal data points
	 */
	public List<GoalDataPoint> getGoal() {
		return goal;
	}

	/**
	 * @param goal the goal data points to set
	 */
	public void setGoal(List<GoalDataPoint> goal) {
		this.goal = goal;
	}

	/**
	 * @return the edc
	 */
	public Long getEdc() {
		return edc;
	}
	
	public GlobalSettings.ConfigUnit getConfigUnit() {
		return configUnit;
	}

	public void setConfigUnit(GlobalSettings.ConfigUnit configUnit) {
		this.configUnit = configUnit;
	}

	/**
	 * @return the race
	 */
	public Race getRace() {
		return race;
	}

	/**
	 * @param race the race to set
	 */
	public void setRace(Race race) {
		this.race = race;
	}

	/**
	 * @param edc the edc to set
	 */
	public void setEdc(Long edc) {
		this.edc = edc;
	}

	public String getBindedEmail() {
		return bindedEmail;
	}

	public void setBindedEmail(String bindedEmail) {
		this.bindedEmail = bindedEmail;
	}

	public String getBindedMobile() {
		return bindedMobile;
	}

	public void setBindedMobile(String bindedMobile) {
		this.bindedMobile = bindedMobile;
	}

	/**
	 * @return the bindedWechatOpenId
	 */
	public String getBindedWechatOpenId() {
		return bindedWechatOpenId;
	}

	/**
	 * @param bindedWechatOpenId the bindedWechatOpenId to set
	 */
	public void setBindedWechatOpenId(String bindedWechatOpenId) {
		this.bindedWechatOpenId = bindedWechatOpenId;
	}

	/**
	 * @return edc when the state is PREGNANT, otherwise 0.
	 */
	public long getEdcOfPregnantState() {
		    // Only the first EDC goal point counts. A state other than PREGNANT, a null goal list
		    // or no EDC point gives 0.
		    if (state == PhysicalState.PREGNANT && goal != null) {
			for (GoalDataPoint dp : goal) {
			    if (dp.getType() == GoalDataPoint.GoalDataPointType.EDC) {
				return dp.getValue().longValue();
			    }
			}
		    }
		    
		    return 0;
	}
	
	/**
	 * @return baby birthday when the state is postpartum.
	 */
	public long getBabyBirthdayOfPostpartumState() {
	    long babyBirthday = 0;
	    
	    // Only the first BABY_BIRTHDAY point counts. A state other than POSTPARTUM or a null goal
	    // list gives 0.
	    if (state == PhysicalState.POSTPARTUM && goal != null) {
		for (GoalDataPoint dp : goal) {
		    if (dp.getType() == GoalDataPoint.GoalDataPointType.BABY_BIRTHDAY) {
			babyBirthday = dp.getValue().longValue();
			break;
		    }
		}
	    }
	    
	    return babyBirthday;
	}
	
	public String getDisplayedName() {
		// fullName acts as the first name. In global mode the name is "first last", or first alone
		// when there is no valid last name. A last name without a first name still falls back to
		// the nick hint.
		if(GlobalSettings.isGlobal()) {
		    if(TextUtil.isValidate(fullName) && TextUtil.isValidate(lastName)) {
			    return fullName + " " + lastName;
		    } else if (TextUtil.isValidate(fullName) && !TextUtil.isValidate(lastName)) {
			    return fullName;
		    } else {
		    	return ResourceReader.trans(R.string.hint_input_nick);
		    }
		} else {
			// Outside global mode only fullName is shown; lastName is ignored.
			if(TextUtil.isValidate(fullName)) {
				return fullName;
			}
			
			return ResourceReader.trans(R.string.hint_input_nick);
		}
	}
	
	public String getDisplayedFirstName() {
		if(TextUtil.isValidate(fullName)) {
			return fullName;
		}
		
		return ResourceReader.trans(R.string.hint_input_name);
	}
	
	public String getDispalyedLastName() {
		if(TextUtil.isValidate(lastName)) {
			return lastName;
		}
		
		return ResourceReader.trans(R.string.hint_input_name);
	}
	
	public String getDisplayedHeight() {
		// Scales by 100 before formatting, e.g. a stored 1.65 is shown as 165.
		return TextUtil.getDoubleFormat(height * 100);
	}
	
	@Override
	public boolean equals(Object obj) {
	    boolean result = false;
	    
	    if (obj != null) {
		if (obj instanceof DTOUserProfile) {
		    DTOUserProfile another = (DTOUserProfile)obj;
		    
		    // Compares picture, names, birthday, state, gender, height, role and race. Ids,
		    // family, goal, edc and bound accounts are ignored.
		    result = TextUtil.getValidString(another.profilePicture).equals(TextUtil.getValidString(this.profilePicture))
			    && TextUtil.getValidString(another.fullName).equals(TextUtil.getValidString(this.fullName))
			    && another.birthday == this.birthday
			    && another.state == this.state 
			    && another.gender == this.gender
			    && another.height == this.height
			    && another.role == this.role
			    && another.race == this.race
			    && lastNameEquals(another.lastName, this.lastName);
		} else {
		    // Objects of another type are left to BaseObject's equality.
		    result = super.equals(obj);
		}
	    }
	    
	    return result;
	}

	private boolean lastNameEquals(String arg0, String arg1) {
	    // Two last names that TextUtil.isAllEmpty treats as empty count as equal. Otherwise arg0,
	    // normalised by getValidString, must equal arg1.
	    return TextUtil.isAllEmpty(arg0, arg1)
		    || TextUtil.getValidString(arg0).equals(arg1);
	}
	
	/**
	 * @return elapsed pregnancy weeks and days, counted from 280 days before edc
	 */
	public int[] getFetalGestionDays() {
		// Pregnancy is taken to start 280 days before EDC, and elapsed days are truncated to whole
		// days. Example: EDC 100 days ahead gives 180 days, i.e. {25, 5}. Without an EDC the
		// result is {0, 0}.
		int[] values = new int[2];
	    long edc = getEdcOfPregnantState();
	    if( edc > 0 ) {
	        long pregnantRemainingMillions = edc - TimeUnit.DAYS.toMillis(280L);
	        long elapsedDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - pregnantRemainingMillions);
	        values[0] = (int) (elapsedDays / 7);
	        values[1] = (int) (elapsedDays % 7);
	    }
		return values;
	}
	
	public int[] getDaysOfBaby() {
		// Stays {0, 0} unless a baby birthday exists and lies in the past. values[1] holds a
		// string resource id for the unit, not a count.
		int[] values = new int[2];
        long babyBirthday = getBabyBirthdayOfPostpartumState();
        if (babyBirthday > 0 && babyBirthday < System.currentTimeMillis()) {
            long millions = System.currentTimeMillis() - babyBirthday;
            int days = (int) TimeUnit.MILLISECONDS.toDays(millions);
            if (days == 0) {
            	values[0] = days;
            	values[1] = R.string.text_day;
            } else {
            	int remainYear = days % 365;
            	if(remainYear == 0) {
            		days = days / 365;
            	}
            	values[0] = days;
            	values[1] = remainYear == 0 ? R.string.text_year : R.string.text_day;
            }
        }
        return values;
	}
	
	/**
	 * 获取母亲孕周剩余天数
	 * @return
	 */
	public int getPregnantRemainingDays() {
        long edc = getEdcOfPregnantState();
        long targetMillions = edc - System.currentTimeMillis();
        // Whole days until EDC, truncated toward zero by toDays.
        int days = (int) TimeUnit.MILLISECONDS.toDays(targetMillions);
        return days;
	}
	
    public boolean isPregnantState() {
    	return state == PhysicalState.PREGNANT;
    }

	public boolean isFemale() {
		return gender == Gender.FEMALE;
	}
	
	public enum FamilyRole {
		/**Wife*/
		WIFE,
		/**Husband*/
		HUSBAND,
		/**Baby*/
		BABY,
		/**Fetal*/
		FETAL,
		/**Father*/
		FATHER,
		/**Mother*/
		MOTHER,
		/**Father / Mother*/
		FATHER_MOTHER,
		/**Father / Father*/
		FATHER_FATHER,
		/**Mother / Mother*/
		MOTHER_MOTHER,
		/**Mother / Father*/
		MOTHER_FATHER,
		/**Guest*/
		GUEST,
		/**Other role of user inside a family*/
		OTHER;
	}
	
	public enum Gender {
		/**Male*/
		MALE,
		/**Female*/
		FEMALE;
	}
	
	public enum FetusGender {
		/**
		 * getIndex returns the fixed number declared here, which differs from ordinal().
		 */
		UNKNOWN(0), MALE(1), FEMALE(-1);
		
		private int index;
		
		FetusGender(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}

	public enum PhysicalState {
		/**Pregnant*/
		PREGNANT,
		/**Postpartum*/
		POSTPARTUM,
		/**No special reason*/
		NORMAL,
		/**Pregnancy preparation*/
		PREPARE;
	}
	
	/**
	 * Each index matches declaration order today, but getIndex reads the declared number.
	 * Reordering constants changes ordinal() and not the index.
	 */
	public enum Race {
		/**Non disclose*/
		NOT_DISCLOSE(0),
		/**White*/
		WHITE(1),
		/**Black*/
		BLACK(2),
		/**Asian*/
		ASIAN(3),
		/**American Indian*/
		AMERICAN_INDIAN(4),
		/**Pacific Islander*/
		PACIFIC_ISLANDER(5),
		/**Other*/
		OTHER(6);
		
		private int index;
		
		Race(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
