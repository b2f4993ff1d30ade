/*
 * ORMLite row in table dto_user_device, one bound device per row, keyed by a string id. It holds
 * the owning userId, deviceId, type, name, bind time, Bluetooth MAC, a serialized client
 * DTODevice, the instant battery power with its update time, and several flags. hasRead and
 * isActive start true and isYoungVersion starts false. The COLUMN_ constants name columns for
 * queries; the power ones keep the underscore field names, while the accessors drop it.
 * getDisplayedName swaps one fixed device name for a translated label.
 */
package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.util.ResourceReader;

/**
 * 描述：用户绑定的设备列表数据类
 * @Object  DTOUserDevice
 */
@DatabaseTable(tableName = "dto_user_device")
public class DTOUserDevice extends BaseObject {
  
	private static final long serialVersionUID = 1L;
	
	public static final String COLUMN_DEVICE_NAME = "name";
	public static final String COLUMN_DEVICE_ID = "deviceId";
	
	public static final String COLUMN_BT_MAC = "btMac";
	public static final String COLUMN_CLIENT_INSTANT_POWER = "_instantPower";
	public static final String COLUMN_CLIENT_POWERUPDATETIME = "_powerUpdateTime";
    public static final String COLUMN_CLIENT_IS_ACTIVE = "isActive";
	
	@DatabaseField
	private boolean hasFirmwareUpgrade;
    
	@DatabaseField(id=true)
	private String id;

	@DatabaseField
	private String userId;

	@DatabaseField
	private String deviceId;

	// 类型
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	private DTODevice.DeviceType type;

	// 名称
	@DatabaseField
	private String name;

	// 绑定时间
	@DatabaseField
	private long bindTime;

	// 蓝牙mac
	@DatabaseField
	private String btMac;
	
	//客户端设备数据
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private DTODevice clientDevice;
	
	/**
	 * An Integer, so a row can hold no power value at all, unlike an int.
	 */
	@DatabaseField
	private Integer _instantPower;

	@DatabaseField
	private Long _powerUpdateTime;
	
	/**
	 * 该台设备是否读过
	 */
	@DatabaseField
	private boolean hasRead = true;
	
	/**
	 * 该台设备是否是有效的绑定状态
	 */
	@DatabaseField
	private boolean isActive = true;
	
	@DatabaseField
	private boolean isYoungVersion = false;
	
	@Override
	public String toString(){
		// Leaves out the flags and clientDevice.
		return "id=" + id + ", userId=" + userId + ", deviceId=" + deviceId + ", type=" + type + ", name=" + name + ", bindTime=" + bindTime + ", btMac=" + btMac + ", _instantPower=" +_instantPower + ", _powerUpdateTime=" + _powerUpdateTime;
	}
	
	public boolean isHasFirmwareUpgrade() {
		return hasFirmwareUpgrade;
	}

	public void setHasFirmwareUpgrade(boolean hasFirmwareUpgrade) {
		this.hasFirmwareUpgrade = hasFirmwareUpgrade;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public DTODevice.DeviceType getType() {
		return type;
	}

	public void setType(DTODevice.DeviceType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBindTime() {
		return bindTime;
	}

	public void setBindTime(long bindTime) {
		this.bindTime = bindTime;
	}

	public String getBtMac() {
		return btMac;
	}

	public void setBtMac(String btMac) {
		this.btMac = btMac;
	}
	
    public DTODevice getClientDevice() {
		return clientDevice;
	}

	public void setClientDevice(DTODevice clientDevice) {
		this.clientDevice = clientDevice;
	}

	public Integer getInstantPower() {
		return _instantPower;
	}

	public void setInstantPower(Integer instantPower) {
		this._instantPower = instantPower;
	}

	public Long getPowerUpdateTime() {
		return _powerUpdateTime;
	}

	public void setPowerUpdateTime(Long _powerUpdateTime) {
		this._powerUpdateTime = _powerUpdateTime;
	}
	
	/**
	 * @param hasRead the hasRead to set
	 */
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	/**
	 * @return the hasRead
	 */
	public boolean hasRead() {
		return hasRead;
	}
	
	public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }
    public boolean isYoungVersion() {
        return isYoungVersion;
    }
    public void setYoungVersion(boolean isYoungVersion) {
        this.isYoungVersion = isYoungVersion;
    }

	public String getDisplayedName() {
		// Compares name, ignoring case, with a fixed literal and returns the translated
		// device_type_scale string on a match. Any other name is returned as is, and a null name
		// comes back as null.
		return "MO智能体质分析仪".equalsIgnoreCase(name)? ResourceReader.trans(R.string.device_type_scale):name;
	}

	
}
