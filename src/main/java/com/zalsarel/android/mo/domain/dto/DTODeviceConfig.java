/*
 * Holds one device's display settings as an ORMLite row keyed by device id, with defaults given by
 * the field initialisers. copyToDisplayConfig turns it into a DisplayConfig, zeroing the
 * power-save window unless sleep mode is on. The getTransed methods map each stored option code to
 * the matching entry of a localized string array read through ResourceReader. Sleep start and end
 * are counts of minutes that the display methods format as hours and minutes. A nested unit-config
 * class carries its own units, MAC address and time zone fields.
 */
package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.lib.core.entity.DisplayConfig;

import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "dto_device_config")
public class DTODeviceConfig extends BaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * Allowed codes per option; index 0 is the default of the matching field below, and the
     * getTransed methods pick the same index, 0 or 1, from a resource string array.
     */
    public static final String[] CONFIG_OPTION_TIME_FORMAT = { "12", "24" };
    public static final String[] CONFIG_OPTION_TEMPRETURE_UNIT = { "C", "F" };
    public static final String[] CONFIG_OPTION_WEIGHT_UNIT = { "KG", "LB" };
    public static final String[] CONFIG_OPTION_BACKGROUND_THEME = { "W", "B" };
    /**
     * Matches the scaleMacAddress field name, which ORMLite uses as the column name by default, so
     * queries can filter on that column by this constant.
     */
    public static final String COLUMN_SCALE_MAC_ADDRESS = "scaleMacAddress";
    /**
     * Primary key of the table, so each device id has at most one stored row.
     */
    @DatabaseField(id = true)
    private String deviceId;
    @DatabaseField
    private String cityId = "2";
    //时区ID
    private String timeZoneId;
    @DatabaseField
    private String weightUnit = CONFIG_OPTION_WEIGHT_UNIT[0];
    @DatabaseField
    private String tempUnit = CONFIG_OPTION_TEMPRETURE_UNIT[0];
    @DatabaseField
    private String timeFormat = CONFIG_OPTION_TIME_FORMAT[0];
    @DatabaseField
    private String timeZone = "480";
    @DatabaseField
    private Boolean showInner = true;
    @DatabaseField
    private Boolean showOutter = false;
    @DatabaseField
    private Boolean enableBackgroundColor = false;
    @DatabaseField
    private int timeSyncFreq = 7;
    @DatabaseField
    private int outdoorFreq = 60;
    @DatabaseField
    private int indoorFreq = 5;
    /**
     * Defaults to "W", index 0 of the theme codes, which getTransedDspBackground maps to the first
     * background label.
     */
    @DatabaseField
    private String backgroundColor = CONFIG_OPTION_BACKGROUND_THEME[0];
    /**
     * Minutes; the default 60 is shown by getDisplayedStartTime as "01:00 ".
     */
    @DatabaseField
    private int sleepStartTime = 60;
    @DatabaseField
    private int sleepEndTime = 60;
    /**
     * Also not a database column, so like timeZoneId it is null after loading from the table.
     */
    private String timeZoneCity;
    
    /**
     * Builds a new DisplayConfig on each call, so later edits to this object do not reach one
     * already built; cityItem, timeZoneId and timeZoneCity are not copied.
     */
    public DisplayConfig copyToDisplayConfig() {
        DisplayConfig config = new DisplayConfig();
        config.cityId = this.cityId;
        config.weightUnit = this.weightUnit;
        config.tempUnit = this.tempUnit;
        config.timeFormat = this.timeFormat;
        config.timeZone = this.timeZone;
        config.showInner = this.showInner;
        config.showOutter = this.showOutter;
        config.enableBackgroundColor = this.enableBackgroundColor;
        config.setTimeSyncFreq(this.timeSyncFreq);
        config.setBaseTime(baseTime);
        config.setOutdoorFreq(outdoorFreq);
        config.setIndoorFreq(indoorFreq);
        config.setScaleMacAddress(this.scaleMacAddress);
        config.setLastlastRetrieveTime(this.lastlastRetrieveTime);
        config.setBackgroundColor(this.backgroundColor);
        
        // The sleep window is passed on only when sleep mode is on, otherwise both ends are sent
        // as 0. Because enableSleepMode is not a database column, a config just loaded from the
        // table sends 0 and 0 until setEnableSleepMode(true) is called.
        if(enableSleepMode){
            config.setSavePowerStart(this.sleepStartTime);
            config.setSavePowerEnd(this.sleepEndTime);
        } else{
            config.setSavePowerStart(0);
            config.setSavePowerEnd(0);
        }
        
        return config;
    }

    /**
     * Neither sleep-mode flag is annotated for ORMLite, so both start false on every row read back
     * from the database.
     */
    private boolean enableSleepMode;
    private boolean showSleepMode;
    public boolean isShowSleepMode() {
        return showSleepMode;
    }

    @DatabaseField
    private int baseTime;
    @DatabaseField
    private long lastlastRetrieveTime;
    /**
     * Stored as Java-serialized bytes in a single column, so changes to DTOCityItem's serialized
     * form can stop rows written earlier from being read back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DTOCityItem cityItem;
    @DatabaseField
    private String scaleMacAddress;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the Boolean wrapper as stored, so a null set through setShowInner comes back as null
     * and throws if the caller unboxes it.
     */
    public Boolean isShowInner() {
        return showInner;
    }

    public Boolean getEnableBackgroundColor() {
        return enableBackgroundColor;
    }

    public void setEnableBackgroundColor(Boolean enableBackgroundColor) {
        this.enableBackgroundColor = enableBackgroundColor;
    }

    public void setShowInner(Boolean showInner) {
        this.showInner = showInner;
    }

    public Boolean isShowOutter() {
        return showOutter;
    }

    public void setShowOutter(Boolean showOutter) {
        this.showOutter = showOutter;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }


    public String getTimeZoneCity() {
        return timeZoneCity;
    }


    public void setTimeZoneCity(String timeZoneCity) {
        this.timeZoneCity = timeZoneCity;
    }
    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public int getTimeSyncFreq() {
        return timeSyncFreq;
    }

    public void setTimeSyncFreq(int timeSyncFreq) {
        this.timeSyncFreq = timeSyncFreq;
    }

    public int getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(int baseTime) {
        this.baseTime = baseTime;
    }

    public int getOutdoorFreq() {
        return outdoorFreq;
    }

    public void setOutdoorFreq(int outdoorFreq) {
        this.outdoorFreq = outdoorFreq;
    }

    public int getIndoorFreq() {
        return indoorFreq;
    }

    public void setIndoorFreq(int indoorFreq) {
        this.indoorFreq = indoorFreq;
    }

    public void setScaleMacAddress(String scaleMacAddress) {
        this.scaleMacAddress = scaleMacAddress;
    }

    public String getScaleMacAddress() {
        return scaleMacAddress;
    }

    public void setCityItem(DTOCityItem cityItem) {
        this.cityItem = cityItem;
    }

    public DTOCityItem getCityItem() {
        return cityItem;
    }

    public void setLastlastRetrieveTime(long lastlastRetrieveTime) {
        this.lastlastRetrieveTime = lastlastRetrieveTime;
    }

    public long getLastlastRetrieveTime() {
        return lastlastRetrieveTime;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Writes sleepStartTime, the same field getDisplayedStartTime formats and copyToDisplayConfig
     * passes on as the power-save start.
     */
    public void setSavePowerStart(int savePowerStart) {
        this.sleepStartTime = savePowerStart;
    }

    /**
     * Writes sleepEndTime, the field behind getDisplayedEndTime and the power-save end.
     */
    public void setSavePowerEnd(int savePowerEnd) {
        this.sleepEndTime = savePowerEnd;
    }

    public int getSavePowerStart() {
        return sleepStartTime;
    }

    public int getSavePowerEnd() {
        return sleepEndTime;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
    
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public boolean isEnableSleepMode() {
        return enableSleepMode;
    }
    
    public void setEnableSleepMode(boolean enableSleepMode) {
        this.enableSleepMode = enableSleepMode;
    }

    /**
     * Splits the minute count into whole hours and the remaining minutes, each zero-padded, with a
     * trailing space; e.g. 90 gives "01:30 ", and 1500 gives "25:00 " because nothing wraps at 24
     * hours.
     */
    public String getDisplayedStartTime(){
        long hours = TimeUnit.MINUTES.toHours(sleepStartTime);
        long minutes = sleepStartTime - TimeUnit.HOURS.toMinutes(hours);
        return String.format("%02d:%02d ", hours, minutes);
    }
    
    /**
     * Same conversion as getDisplayedStartTime applied to sleepEndTime; the default 60 gives
     * "01:00 ".
     */
    public String getDisplayedEndTime(){
        long hours = TimeUnit.MINUTES.toHours(sleepEndTime);
        long minutes = sleepEndTime - TimeUnit.HOURS.toMinutes(hours);
        return String.format("%02d:%02d ", hours, minutes);
    }

    /**
     * Case-insensitive match on the stored code: "12" picks entry 0 and "24" entry 1 of
     * R.array.display_cfg_time_format; any other value, including null, returns null without
     * reading the array.
     */
    public String getTransedTimeFormat(){
        return CONFIG_OPTION_TIME_FORMAT[0].equalsIgnoreCase(timeFormat)?
                (ResourceReader.transStringArray(R.array.display_cfg_time_format))[0] : CONFIG_OPTION_TIME_FORMAT[1].equalsIgnoreCase(timeFormat)?
                (ResourceReader.transStringArray(R.array.display_cfg_time_format))[1] : null;
    }
    
    /**
     * Same mapping for temperature: "C" or "c" gives entry 0, "F" entry 1 of
     * R.array.display_cfg_temp_unit, anything else null.
     */
    public String getTransedTmpUnit(){
        return CONFIG_OPTION_TEMPRETURE_UNIT[0].equalsIgnoreCase(tempUnit)?
                (ResourceReader.transStringArray(R.array.display_cfg_temp_unit))[0] : CONFIG_OPTION_TEMPRETURE_UNIT[1].equalsIgnoreCase(tempUnit)?
                        (ResourceReader.transStringArray(R.array.display_cfg_temp_unit))[1] : null;
    }
    
    /**
     * Same mapping for weight: "KG" gives entry 0, "LB" entry 1 of
     * R.array.display_cfg_weight_unit, anything else null.
     */
    public String getTransedWeightUnit(){
        return CONFIG_OPTION_WEIGHT_UNIT[0].equalsIgnoreCase(weightUnit)?
                (ResourceReader.transStringArray(R.array.display_cfg_weight_unit))[0] : CONFIG_OPTION_WEIGHT_UNIT[1].equalsIgnoreCase(weightUnit)?
                        (ResourceReader.transStringArray(R.array.display_cfg_weight_unit))[1] : null;
    }
    
    /**
     * Same mapping for the background: "W" gives entry 0, "B" entry 1 of
     * R.array.display_cfg_background, anything else null.
     */
    public String getTransedDspBackground(){
        return CONFIG_OPTION_BACKGROUND_THEME[0].equalsIgnoreCase(backgroundColor)?
                (ResourceReader.transStringArray(R.array.display_cfg_background))[0] : CONFIG_OPTION_BACKGROUND_THEME[1].equalsIgnoreCase(backgroundColor)?
                        (ResourceReader.transStringArray(R.array.display_cfg_background))[1] : null;
    }
    
    @Deprecated
    public String getWeatherPttern() {
        // Both flags on give "2", inner only "1", outer only "3", and neither falls back to "1"; a
        // null in either Boolean flag throws NullPointerException when unboxed.
        return showInner && showOutter ? "2" : showInner ? "1" : showOutter ? "3" : "1";
    }
    
    /**
     * Returns null when no city item is set, rather than falling back to cityId.
     */
    public String getDisplayedCity(){
        return cityItem != null ? cityItem.getName() : null;
    }
    
    /**
     * Non-static inner class, so each instance needs an enclosing DTODeviceConfig (created as
     * outer.new DTODeviceUnitCofigBase()), and serializing one also writes that enclosing config.
     * Its fields are separate from the outer class's fields of the same names and are not
     * persisted by ORMLite.
     */
    public class DTODeviceUnitCofigBase extends BaseObject{
        private static final long serialVersionUID = 1L;

        private String weightUnit;
        private String tempUnit;
        
        private String macAddress;
        
        //时区ID
        private String timeZoneId;
        private String timeZoneCity;
        
        public String getWeightUnit() {
            return weightUnit;
        }
        public void setWeightUnit(String weightUnit) {
            this.weightUnit = weightUnit;
        }
        public String getTempUnit() {
            return tempUnit;
        }
        public void setTempUnit(String tempUnit) {
            this.tempUnit = tempUnit;
        }
        public String getMacAddress() {
            return macAddress;
        }
        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }
        
        public String getTimeZoneId() {
            return timeZoneId;
        }
        
        public void setTimeZoneId(String timeZoneId) {
            this.timeZoneId = timeZoneId;
        }
        public String getTimeZoneCity() {
            return timeZoneCity;
        }
        public void setTimeZoneCity(String timeZoneCity) {
            this.timeZoneCity = timeZoneCity;
        }
    }

}
