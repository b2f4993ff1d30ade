/*
 * Pairs a physical state with its display name and a flag marking whether it equals the current
 * state. All fields are public and mutable.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;

import java.io.Serializable;

public class UserStateBean implements Serializable{
    private static final long serialVersionUID = 1L;
    public boolean isSelected;
    public DTOUserProfile.PhysicalState state;
    public String stateName;

    public UserStateBean(DTOUserProfile.PhysicalState theState, DTOUserProfile.PhysicalState currentState, String name) {
        isSelected = false;
        state = theState;
        stateName = name;
        // Compares the two states by reference with ==.
        if (currentState == theState) {
            isSelected = true;
        }
    }
    
    /**
     * Both states are null here, so the == check in the main constructor holds and this bean
     * starts with isSelected true.
     */
    public UserStateBean() {
        this(null, null, null);
    }
}
