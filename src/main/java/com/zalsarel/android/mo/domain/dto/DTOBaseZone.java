/*
 * Abstract contract for zone objects: subclasses supply a city id, time zone id, time zone city
 * and display city name.
 */
package com.zalsarel.android.mo.domain.dto;

public abstract class DTOBaseZone extends BaseObject{
    
    private static final long serialVersionUID = 1L;

    public abstract String getCityId();

    public abstract  String getTimeZoneId();

    public abstract String getTimeZoneCity();

    public abstract String getDisplayedCityName();

}
