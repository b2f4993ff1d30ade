/*
 * Holds what one person's card shows: who the person is (userId, userType), their name, gender,
 * family role, avatar URL, weight with its measure time, the latest path content and a health
 * status. Besides plain accessors, it derives display values: translated texts, a formatted
 * weight, and Android resource ids. The resource ids are all picked by one shared rule: the baby
 * role first, then male, and otherwise the non-male variant. transPathTitle and isCurrentUser call
 * getUserId on the profile that MoApplication.getLoggedUserProfile returns, so that profile must
 * be non-null when they run.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;

/**
 * 个人卡片数据
 */
public class DTOPersonalCardInformation extends BaseObject {

    private static final long serialVersionUID = 884090040215181657L;

    private String userId;

    /**
     * userId and userType together decide equality between cards, and getUserEntity needs userType
     * to be the exact name of an Entity.EntityType constant.
     */
    private String userType;

    private String fullName;

    private DTOUserProfile.Gender gender;

    private DTOUserProfile.FamilyRole familyRole;

    private String profilePicture;// url

    /**
     * Kept in a raw scale that getDisplayedWeight divides by 1000 before showing it.
     */
    private double weight;

    private long measureTime;

    private String pathContentImage;

    private long pathContentCreateTime;

    /**
     * When this is null, getHealthTranslation returns an empty string.
     */
    private HealthStatus statusSummary;

    public void setGender(DTOUserProfile.Gender gender) {
        this.gender = gender;
    }

    public DTOUserProfile.Gender getGender() {
        return gender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public DTOUserProfile.FamilyRole getFamilyRole() {
        return familyRole;
    }

    public void setFamilyRole(DTOUserProfile.FamilyRole familyRole) {
        this.familyRole = familyRole;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public String getPathContentImage() {
        return pathContentImage;
    }

    public void setPathContentImage(String pathContentImage) {
        this.pathContentImage = pathContentImage;
    }

    public long getPathContentCreateTime() {
        return pathContentCreateTime;
    }

    public void setPathContentCreateTime(long pathContentCreateTime) {
        this.pathContentCreateTime = pathContentCreateTime;
    }

    public HealthStatus getStatusSummary() {
        return statusSummary;
    }

    public void setStatusSummary(HealthStatus statusSummary) {
        this.statusSummary = statusSummary;
    }

    /**
     * Runs the status text through TextUtil.trans, and returns an empty string instead of failing
     * when no status is set.
     */
    public String getHealthTranslation() {
        return statusSummary != null ? TextUtil.trans(statusSummary.getText()) : "";
    }

    /**
     * Two cards are equal when their userId and userType match. Both sides go through
     * TextUtil.getValidString, and the comparison is case-sensitive, unlike the case-insensitive
     * id check in isCurrentUser.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        // A null argument leaves isEqual false.
        if (obj != null) {
            if (obj instanceof DTOPersonalCardInformation) {
                DTOPersonalCardInformation profile = (DTOPersonalCardInformation) obj;
                if (TextUtil.getValidString(userId).equals(TextUtil.getValidString(profile.userId))
                        && TextUtil.getValidString(userType).equals(TextUtil.getValidString(profile.userType))) {
                    isEqual = true;
                }
            } else {
                // Any other non-null type is handed to BaseObject's equals.
                isEqual = super.equals(obj);
            }
        }

        return isEqual;
    }

    /**
     * 翻译path标题
     * 
     * @return
     */
    public String transPathTitle() {
        boolean isCurrentUser = false;

        String currentUserId = MoApplication.getLoggedUserProfile().getUserId();
        // The logged-in id is matched to this card's id ignoring case. If the logged-in id is
        // null, this card is never treated as the current user's.
        if (currentUserId != null && currentUserId.equalsIgnoreCase(userId)) {
            isCurrentUser = true;
        }

        // The family-role translation is passed as getValidString's second argument, the
        // alternative to fullName, so a card with no usable name is still titled by role.
        String userName = TextUtil.getValidString(this.fullName, ResourceReader.getFamilyRoleTranslation(this.familyRole));

        // For the current user, the title gets the literal "我" in place of a name.
        return ResourceReader.trans(R.string.title_path_whois, isCurrentUser ? "我" : userName);
    }

    /**
     * 元实体
     * 
     * @return
     */
    public Entity getUserEntity() {
        // Enum valueOf throws IllegalArgumentException when userType is not an exact constant
        // name, and NullPointerException when it is null.
        return new Entity(Entity.EntityType.valueOf(userType), userId);
    }

    public String getDisplayedWeight(String unit) {
        // Divides the stored weight by 1000 before formatting. For example, 65500 becomes 65.5,
        // and then the unit text is appended.
        double displayedWeight = this.weight / 1000;
        return TextUtil.getValidString(TextUtil.getDoubleFormat(displayedWeight)) + TextUtil.getValidString(unit);
    }

    public int getHomeCardBackgroudDrawable() {
        // The baby role wins over gender. A null or non-MALE gender gets the female background.
        return isRoleBaby() ? R.drawable.bg_home_card_type_baby : (gender == DTOUserProfile.Gender.MALE ? R.drawable.bg_home_card_type_male
                : R.drawable.bg_home_card_type_female);
    }

    public int getDefaultUserAvatarDrawable() {
        return isRoleBaby() ? R.drawable.icon_avatar_default_baby : (gender == DTOUserProfile.Gender.MALE ? R.drawable.icon_avatar_default_male
                : R.drawable.icon_avatar_default_female);
    }

    public boolean isRoleBaby() {
        // True only for the BABY role; a null role counts as not a baby.
        return familyRole != null && familyRole == DTOUserProfile.FamilyRole.BABY;
    }

    public boolean isCurrentUser() {
        // This card's id goes through getValidString and is compared to the logged-in id ignoring
        // case.
        String crtUserId = MoApplication.getLoggedUserProfile().getUserId();
        return TextUtil.getValidString(userId).equalsIgnoreCase(crtUserId);
    }

    public int getPathStickkDrawble() {
        // Uses the same choice as the card background, with ic_path_header_sticky for every
        // non-baby, non-male card.
        return isRoleBaby() ? R.drawable.ic_path_header_baby_sticky : (gender == DTOUserProfile.Gender.MALE ? R.drawable.ic_path_header_male_sticky
                : R.drawable.ic_path_header_sticky);
    }

    public int getPathFloatHeaderBackground() {
        return isRoleBaby() ? R.color.path_header_type_baby : (gender == DTOUserProfile.Gender.MALE ? R.color.path_header_type_male
                : R.color.path_header_type_female);
    }

    public int getFilterButtonBackground() {
        return isRoleBaby() ? R.drawable.bg_round_corner_path_baby : (gender == DTOUserProfile.Gender.MALE ? R.drawable.bg_round_corner_path_male
                : R.drawable.bg_round_corner_path_female);
    }
}
