/*
 * Stores one family member's profile (name, body measures, dates, role, state) as an ORMLite row
 * keyed by its owning entity, and carries it through Gson. The entityId and entityType columns are
 * read through their getters, which derive both from the serialized entity, so entity must be set
 * before a save. Name and status helpers read the stored fields and the global-settings flag,
 * copyToFamilyMember builds a save request, and equals compares the entity id and most profile
 * fields.
 */
package com.zalsarel.android.mo.domain.dto;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.Entity.EntityType;
import com.zalsarel.android.mo.domain.common.Name;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.FamilyRole;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.Calendar;

@DatabaseTable(tableName="family_membmer_userbaseinfo")
public class DTOFamilyMember extends BaseObject{
	
	public static final String COLUMN_ENTITY = "entity";
	public static final String COLUMN_CLIENT_TARGET_ENTITY_ID = "entityId";
	public static final String COLUMN_CLIENT_TARGET_ENTITY_TYPE = "entityType";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * With useGetSet, ORMLite reads this primary key through getEntityId, which returns entity's
	 * id, not this field. Expose(serialize=false) keeps it out of Gson output when Gson honours
	 * Expose.
	 */
	@DatabaseField(columnName = COLUMN_CLIENT_TARGET_ENTITY_ID,id = true,useGetSet = true)
	@Expose(serialize=false)
	String entityId;
	/**
	 * Read through getEntityType, so the stored value is the name of entity's type constant.
	 */
	@DatabaseField(columnName = COLUMN_CLIENT_TARGET_ENTITY_TYPE,useGetSet = true)
	@Expose(serialize=false)
	String entityType;
	@DatabaseField(columnName = COLUMN_ENTITY,dataType = DataType.SERIALIZABLE)
	private Entity entity;
	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Name name;
	@DatabaseField
	private double initialWeight;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Entity family;
	@DatabaseField
	private String profilePicture;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Gender gender;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private FamilyRole role;
	@DatabaseField
	private double weight;
	@DatabaseField
	private double height;
	@DatabaseField
	private long edc;
	@DatabaseField
	private long birthday;
	@DatabaseField
	private Race race;
	@DatabaseField
	private long measureTime;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private PhysicalState state;
	
	/**
	 * The id comes from entity, so entity must be non-null, and the full name is the
	 * getDisplayedName result. edc becomes the request's pre-date, while weight, initialWeight,
	 * state and measureTime are not copied.
	 */
	public FamilyMemberSaveRequest copyToFamilyMember(){
		FamilyMemberSaveRequest familyMember = new FamilyMemberSaveRequest();
		familyMember.setFamilyMemberId(getEntityId());
		familyMember.setBirthday(birthday);
		familyMember.setGender(gender);
		familyMember.setFullName(getDisplayedName());
		familyMember.setProfilePicture(profilePicture);
		familyMember.setRole(role);
		familyMember.setHeight(height);
		familyMember.setPreDate(edc);
		familyMember.setRace(race);
		return familyMember;
	}
	
	
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	
	public Entity getEntity() {
		return entity;
	}
	public Name getName() {
		return name;
	}
	public double getInitialWeight() {
		return initialWeight;
	}
	public void setInitialWeight(double initialWeight) {
		this.initialWeight = initialWeight;
	}
	public void setName(Name name) {
		this.name = name;
	}
	public Entity getFamily() {
		return family;
	}
	public void setFamily(Entity family) {
		this.family = family;
	}
	public String getProfilePicture() {
		return profilePicture;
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
	public FamilyRole getRole() {
		return role;
	}
	public void setRole(FamilyRole role) {
		this.role = role;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public long getEdc() {
		return edc;
	}
	public void setEdc(long edc) {
		this.edc = edc;
	}
	
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	public long getBirthday() {
		return birthday;
	}


	public Race getRace() {
		return race;
	}
	public void setRace(Race race) {
		this.race = race;
	}


	public long getMeasureTime() {
		return measureTime;
	}


	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}


	public PhysicalState getState() {
		return state;
	}
	
	
	public void setState(PhysicalState state) {
		this.state = state;
	}


	public String getEntityId() {
		return entity.getId();
	}


	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}


	public String getEntityType() {
		return entity.getType().name();
	}


	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}


	public DTOFamilyMember(){
		super();
	}


	/**
	 * Needs an entity whose id differs from the current user's id (ignoring case) and a role other
	 * than FETAL; a null role passes that last check.
	 */
	public boolean canBeDeleted(){
		String userId = UserProfileService.getCurrentUserId();
		return entity!=null && !userId.equalsIgnoreCase(entity.getId()) && this.role!=FamilyRole.FETAL;
	}
	public boolean isRoleBaby(){
		return  this.role!=null && this.role == FamilyRole.BABY;
	}
  
	public String getDisplayedName() {
		// A null name gives "". With the global flag, a valid first and last name give "First
		// Last" joined by one space, and a valid first name alone gives just that name. Any other
		// case gives "". Without the flag the raw first name is returned, even when null or empty.
		return name == null?"":(GlobalSettings.isGlobal()?(TextUtil.isValidate(name.getFirstName()) && TextUtil.isValidate(name.getLastName())?name.getFirstName()+(" ")+name.getLastName():(TextUtil.isValidate(name.getFirstName()) && !TextUtil.isValidate(name.getLastName())?name.getFirstName():"")):name.getFirstName()); 
	}
  
	public String getDisplayedFirstName() {
		return name==null || !TextUtil.isValidate(name.getFirstName())?"":name.getFirstName(); 
	}
	public String getDispalyedLastName() {
		return name==null || !TextUtil.isValidate(name.getLastName())?"":name.getLastName(); 
	}
	public boolean isTypeUser() {
		return entity != null && entity.getType() == EntityType.USER;
	}
	public boolean isRoleFetal(){
		return this.role != null && this.role == FamilyRole.FETAL;
	}
	
	/**
	 * Calculates the age in years from the birthday; age = 0 is default age
	 */
	public int  calAgeWithBirthday(){
		// Only calendar years are compared. A birthday late in one year, checked early in a year
		// ten years later, gives 10. A zero or future birthday keeps 0.
		int  age = 0;
		if(birthday != 0 && birthday < System.currentTimeMillis()){
			Calendar  cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			cal.setTimeInMillis(birthday);
			int birthYear = cal.get(Calendar.YEAR);
			age = currentYear-birthYear;
		}
		return age;
	}
	/**
	 * get the userName
	 */
	public String getUserName() {
		return name!=null?name.getFirstName():"";
	}
	
	/**
	 * judge the family member is whether current user 
	 */
	public boolean isCurrentUser(){
		// Needs a logged-in profile; only USER entities whose id matches it ignoring case count.
		String userId = MoApplication.getLoggedUserProfile().getUserId();
		return isTypeUser() &&  entity.getId().equalsIgnoreCase(userId);
	}
	public boolean isPregnantState(){
		return this.state==PhysicalState.PREGNANT;
	}
	
	public boolean isBaby(){
		// Only year numbers are compared, so anyone born in any month of the year five years back
		// still counts.
		int year = TimeUtil.getYearByTimeMillis(birthday);
		int currentYear = TimeUtil.getCurrentYear();
		return (currentYear-year) <= 5;
	}
	@Override
	public boolean equals(Object o) {
		// When either entity is null, eqId stays false, so the two members never compare equal.
		boolean result = false;
		if(o!=null){
			if(o instanceof DTOFamilyMember){
				DTOFamilyMember fm = (DTOFamilyMember) o;
				boolean eqId = false;
				if(fm.entity!= null && entity!= null){
					eqId = TextUtil.getValidString(fm.entity.getId()).equals(TextUtil.getValidString(entity.getId()));
				}
				// weight, initialWeight, race and measureTime are left out of the comparison.
				if(eqId && 
				  TextUtil.getValidString(fm.getDisplayedName()).equals(TextUtil.getValidString(getDisplayedName())) &&
				  TextUtil.getValidString(fm.profilePicture).equals(TextUtil.getValidString(profilePicture)) && 
				  fm.birthday == birthday && fm.state == state && fm.edc == edc && fm.gender == gender &&
				  fm.height == height && fm.role == role){
					result = true;
				}
			}else{
				// Other types fall back to BaseObject's equals.
				result =  super.equals(o);
			}
		}
		
		return result;
	}
	
	public int getBabyMonthes() {
		// A future birthday gives a negative span before TimeUtil converts it to months.
		long timeStamp = System.currentTimeMillis()-getBirthday();
		return TimeUtil.millsToMonthes(timeStamp);
	}
	
	public void updateEdcDate(long edc){
		
		setEdc(edc);
		// A positive edc leaves the state unchanged, so setting PREGNANT is left to the caller.
		if(edc<=0){
			setState(PhysicalState.NORMAL);
		}
	}
}
