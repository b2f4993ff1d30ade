package com.zalsarel.android.mo.util;

import android.graphics.drawable.Drawable;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.FamilyRole;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.FetusGender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.framework.MoApplication;

/**
 * This utility class is used for reading the resources of a
 * {@link android.content.Context}'s resources.
 */
public class ResourceReader
{
    /**
     * translate the arrays of integers from the correspond resource ID.<br/>
     * 
     * @param array
     *            The resource id for the array of integers.
     * @return the int array result.
     */
    public static int[] transIntArray(int array)
    {

        // Every lookup goes through the application object, so callers need no Context of their
        // own. Text follows the application's current configuration, not any particular
        // Activity's.
        return MoApplication.getApplication().getResources().getIntArray(array);
    }

    /**
     * translate the arrays of String from the correspond resource ID.<br/>
     * 
     * @param res
     *            The resource id for the StringArray.
     * @return the String result.
     */
    public static String[] transStringArray(int res)
    {

        return MoApplication.getApplication().getResources().getStringArray(res);
    }

    /**
     * translate the String from the correspond resource ID.<br/>
     * 
     * @param res
     *            The resource id for the String.
     * @return the String result.
     */
    public static String trans(int res)
    {

        return MoApplication.getApplication().getString(res);
    }

    /**
     * translate the String from the correspond resource ID.<br/>
     * 
     * @param res
     *            The resource id for the String.
     * @return the String result.
     */
    public static String trans(int res, Object formatArgs)
    {

        // formatArgs is a single Object, so it fills exactly one format slot. An array passed here
        // counts as one argument, not as several.
        return MoApplication.getApplication().getString(res, formatArgs);
    }

    /**
     * Get family role trans.
     * 
     * @param role
     *            FamilyRole.
     * @return string result.
     */
    public static String getFamilyRoleTranslation(FamilyRole role)
    {
        if (role != null)
        {
            // Position i in family_roles must hold the label for FamilyRole.values()[i].
            // Reordering either the enum or the resource array mislabels roles. An array shorter
            // than the enum throws an index exception.
            String[] familyRoles = transStringArray(R.array.family_roles);
            FamilyRole[] roles = FamilyRole.values();
            for (int i = 0; i < roles.length; i++)
            {
                if (role == roles[i])
                {
                    return familyRoles[i];
                }
            }
            return trans(R.string.message_unset_warning);
        }
        else
        {
            // A null role yields an empty string, not the unset warning that the physical-state
            // lookups return.
            return "";
        }
    }

    /**
     * Get physical state trans.
     * 
     * @param state
     *            The PhysicalState.
     * @return string result.
     */
    public static String getPhysicalStateTranslation(PhysicalState state, Gender gender)
    {
        String[] states;
        PhysicalState[] actualStates;
        if (state != null)
        {
            states = transStringArray(R.array.choose_state_options_female);
            // The loop stops one short of the end, so the last PhysicalState constant is never
            // matched. It falls through to the unset warning, like null. The female option list is
            // used for every gender.
            actualStates = PhysicalState.values();

            /*
             * 如今【未设置】在最后一个
             */
            for (int i = 0; i < actualStates.length - 1; i++)
            {
                if (state == actualStates[i])
                {
                    return states[i];
                }
            }
            return trans(R.string.message_unset_warning);
        }
        else
        {
            return trans(R.string.message_unset_warning);
        }
    }

    /**
     * Get physical state goal trans.
     * 
     * @param state
     *            The PhysicalStateGoal.
     * @return string result.
     */
    public static String getPhysicalStateGoalTranslation(PhysicalState state, Gender gender)
    {
        String[] states;
        PhysicalState[] actualStates;
        if (state != null)
        {
            if (gender == Gender.MALE)
            {
                states = transStringArray(R.array.choose_state_options_male_goal);
                // For MALE only NORMAL is mapped. The loop bound is length - 1 = 1, so only index
                // 0 is compared and the null slot is never read. Any other state gives the unset
                // warning.
                actualStates = new PhysicalState[2];
                actualStates[0] = PhysicalState.NORMAL;
            }
            else
            {
                states = transStringArray(R.array.choose_state_options_female_goal);
                actualStates = PhysicalState.values();
            }
            /*
             * 如今【未设置】在最后一个
             */
            for (int i = 0; i < actualStates.length - 1; i++)
            {
                if (state == actualStates[i])
                {
                    return states[i];
                }
            }
        }
        return trans(R.string.message_unset_warning);
    }

    /**
     * Get race string.
     * 
     * @param race
     *            The Race.
     * @return string result.
     */
    public static String getRaceTranslation(Race race)
    {
        String[] races = transStringArray(R.array.enum_user_races);
        // The position comes from getIndex(), not from the enum order. An index past the end of
        // enum_user_races yields an empty string, as null does.
        if (race != null && race.getIndex() <= races.length - 1)
        {
            return races[race.getIndex()];
        }
        else
        {
            return "";
        }
    }

    /**
     * Get gender string.
     * 
     * @param gender
     *            The Gender.
     * @return string result.
     */
    public static String getGenderTranslation(Gender gender)
    {
        if (gender != null)
        {
            // family_gender must list labels in the same order as Gender.values().
            String[] genders = transStringArray(R.array.family_gender);
            Gender[] genderArray = Gender.values();
            for (int i = 0; i < genderArray.length; i++)
            {
                if (gender == genderArray[i])
                {
                    return genders[i];
                }
            }
        }
        return "";
    }

    public static String getFetusGenderTranslation(FetusGender gender)
    {
        if (gender != null)
        {
            // fetus_gender must list labels in the same order as FetusGender.values().
            String[] fetusgenders = transStringArray(R.array.fetus_gender);
            FetusGender[] fetusGenderArray = FetusGender.values();
            for (int i = 0; i < fetusGenderArray.length; i++)
            {
                if (gender == fetusGenderArray[i])
                {
                    return fetusgenders[i];
                }
            }
        }
        return "";
    }

    /**
     * Get gender to index of array.
     * 
     * @param gender
     *            The gender.
     * @return int result.
     */
    public static int getGenderIndexWithEnum(Gender gender)
    {
        // Null and any gender other than MALE or FEMALE map to 2.
        if (gender == Gender.MALE)
        {
            return 0;
        }
        else if (gender == Gender.FEMALE)
        {
            return 1;
        }
        else
        {
            // Unknown
            return 2;
        }
    }

    /**
     * 通过资源id转换成所需要的颜色<br/>
     * 
     * @param color
     *            资源id
     * @return
     */
    public static int transColor(int color) {
        return MoApplication.getApplication().getResources().getColor(color);
    }

    /**
     * 通过资源id转换成所需要的图片<br/>
     * 
     * @param drawable
     *            资源id
     * @return
     */
    public static Drawable transDrawable(int drawable) {
        return MoApplication.getApplication().getResources().getDrawable(drawable);
    }

    /**
     * 通过资源id转换成所需要的尺寸<br/>
     * 
     * @param dimen
     *            资源id
     * @return
     */
    public static int transDimen(int dimen) {
        // The cast truncates the fractional pixel size, e.g. 10.7 px becomes 10.
        return (int) MoApplication.getApplication().getResources().getDimension(dimen);
    }
}
