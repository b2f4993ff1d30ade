/*
 * Declares the app's server operations, one method per call, each taking the request inputs and
 * ending with a RequestCallback. The callback's type argument names the type the answer arrives
 * as: DTO classes, arrays of them, String, Boolean, Long, Object or BaseObject. Most methods
 * return nothing; unbindDevice, retrieveBindedDevices, checkFirmware and measurement also return a
 * Volley Request<?>. sendVerificationCode has two overloads, one of which also takes an account
 * type.
 */
package com.zalsarel.android.mo.net.api;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.common.Moment;
import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.ClientInfo;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.DTOAntenatalExceptionData;
import com.zalsarel.android.mo.domain.dto.DTOAppStartResponse;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.DTOConfirmMeasurement;
import com.zalsarel.android.mo.domain.dto.DTOContentDetail;
import com.zalsarel.android.mo.domain.dto.DTODataPointsRestResponse;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOFirmwareResponse;
import com.zalsarel.android.mo.domain.dto.DTOFwUpgradeFailureResponse;
import com.zalsarel.android.mo.domain.dto.DTOGenderResult;
import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.DTOReferenceLine;
import com.zalsarel.android.mo.domain.dto.DTOSaveMatterResponse;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOTodoTaskList;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.DTOVersion;
import com.zalsarel.android.mo.domain.dto.HistoryRecordResponse;
import com.zalsarel.android.mo.domain.dto.Information;
import com.zalsarel.android.mo.domain.dto.PendingMeasurementResponse;
import com.zalsarel.android.mo.domain.dto.rest.AllMessageBean;
import com.zalsarel.android.mo.domain.dto.rest.ChartDataPoints;
import com.zalsarel.android.mo.domain.dto.rest.DTOAntenataResponse;
import com.zalsarel.android.mo.domain.dto.rest.DTOAntenatalCheckDataRequest;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthenticationForMail;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentHomepage;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentSummary;
import com.zalsarel.android.mo.domain.dto.rest.DTODeviceBindRestResponse;
import com.zalsarel.android.mo.domain.dto.rest.DTODocument;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTOPagingContent;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.domain.entity.MeasurementRequest;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * For the methods that return void, the callback is the only way a result comes back.
 * RequestCallback offers onSuccess, onResponseError and onInValidAuthSession for that.
 */
public interface IRestApi {

	 <T> void login(DTOLoginInfo loginInfo, RequestCallback<DTOAuthentication> callback);
	
	 <T> void register(DTORegisterParameter parameter, RequestCallback<DTOAuthentication> callback);
	
	 <T> void registerForMail(DTORegisterParameter parameter, RequestCallback<DTOAuthenticationForMail> callback);
	
	 <T> void resetPassword(DTOLoginInfo loginInfo, RequestCallback<DTOAuthentication> callback);
	
	 <T> void updateUserConfig(GlobalSettings.ConfigUnit config, RequestCallback<DTOUserProfile> callback);
	
	 <T> void registerPushClient(String clientId, String url, RequestCallback<BaseObject> callback);
	
	 <T> void updateBindedDevice(String deviceId, String deviceName, RequestCallback<DTOUserDevice> callback);
	
	 <T> void start(RequestCallback<DTOAppStartResponse> callback);
	 
	 <T> void checkAppVersion(long currentVersion, RequestCallback<DTOVersion> callback);
	
	 <T> Request<?> unbindDevice(String deviceId, RequestCallback<String> callback);
	
	 <T> Request<?> retrieveBindedDevices(RequestCallback<DTOUserDevice[]> callback);
	
	 /**
	  * Marked deprecated, so each use draws a compiler warning, yet every implementation must
	  * still provide it.
	  */
	 @Deprecated
	 <T> void retrieveDataPoints(Entity entity, long startTime, long endTime, 
			List<DataPoint.DataPointType> dataPointTypeList, RequestCallback<DTODataPointsRestResponse> callback);
	
	 <T> void sendVerificationCode(DTOLoginInfo.AccountType accountType, VerificationCodeType codeType, String account, RequestCallback<String> callback);
	
	 <T> void sendVerificationCode(VerificationCodeType codeType, String account, RequestCallback<String> callback);
	
	 /** 检查验证码正确性 */
	 <T> void verifyCode(VerificationCodeType codeType, String account, String code, RequestCallback<Boolean> callback);

	 <T> void getCityByIp(RequestCallback<DTOCityItem> callback);

	 <T> Request<?> checkFirmware(String scaleMac, RequestCallback<DTOFirmwareResponse> callback);
	
	 <T> void updateScaleSwVersion(String scaleDeviceId, String hardwareVersion, 
			String softwareVersion, String bleVersion, RequestCallback<BaseObject> callback);
	
	 <T> void setDeviceUpgradeStatus(DTOFwUpgradeFailureResponse response, RequestCallback<BaseObject> callback);
	
	 <T> void updateScaleBattery(String scaleDeviceId, float batteryPower, RequestCallback<BaseObject> callback);
	
	 <T> void retrieveUserPathList(String userId, String appDeviceId, long startTime, long endTime, RequestCallback<DTOUserPathResponse> callback);
	
	 <T> void addMoment(Moment moment, RequestCallback<Moment> callback);
	
	 <T> void pendingMeasurement(String bluetoothId, List<DataPoint> dataPoints, RequestCallback<PendingMeasurementResponse> callback);
	
	 <T> void prepareMeasurement(String bluetoothId, Entity entity, boolean isTransparent,
			DTOGuestInfo guestProfile, int transparentStatus, RequestCallback<Object> callback);
	
	 <T> void confirmPendingMeasurement(String measurementId, List<DataPoint> dataPoints, RequestCallback<DTOConfirmMeasurement> callback);
	
	 <T> void retrieveTodoTaskList(long startTime, long endTime, RequestCallback<DTOTodoTaskList> callback);
	
	 <T> void retrieveTodoTask(String taskId, RequestCallback<DTOToDoTask> callback);
	
	 <T> void retrieveContentSummary(ContentType contentType, RequestCallback<DTOContentSummary> callback);
	
	 <T> void retrieveContentHomepageData(RequestCallback<DTOContentHomepage> callback);
	
	 <T> void inputAntenatalCheckData(DTOAntenatalCheckDataRequest checkData, RequestCallback<DTOAntenatalExceptionData> callback);
	
	 <T> void changeState(DTOUserProfile.PhysicalState state, List<GoalDataPoint> goalDataPoints, RequestCallback<DTOUserProfile> callback);
	
	 <T> void saveUserProfile(String userId, String userName, String account, DTOUserProfile.Gender gender, long birthDay, double height, DTOUserProfile.Race race, RequestCallback<String> callback);
	
	 <T> void bindAccount(DTOLoginInfo loginInfo, RequestCallback<DTOUserProfile> callback);
	
	 <T> void logout(String userId, RequestCallback<String> callback);
	
	 <T> void retrieveMessages(long startTime, long endTime, RequestCallback<AllMessageBean> callback);
	 
	 <T> void retrieveMessage(String messageId, RequestCallback<Information> callback);
	
	 <T> void retrieveUserProfile(RequestCallback<DTOUserProfile> callback);

	 <T> Request<?> measurement(MeasurementRequest measureRequest, RequestCallback<DTOPersonalAnalyticsData> callback);
	
	 <T> void createTodoTask(String deviceId, String taskTitle, 
			String remindContent, long startTime, long endTime, boolean isAllDay, RequestCallback<DTOSaveMatterResponse> callback);
	
	 <T> void retrieveContentDetail(Entity.EntityType entityType, String entityId, RequestCallback<DTOContentDetail> callback);
	
	 <T> void retrieveContentSeriesItems(String seriesId, RequestCallback<DTOContentItem[]> callback);
	
	 <T> void updateTodoTask(String taskId, String taskTitle, 
			String remindContent, long startTime, long endTime, boolean isAllDay, RequestCallback<DTOSaveMatterResponse> callback);
	
	 <T> void authenticateClient(String deviceId, String macAddress,
			RequestCallback<ClientInfo> callback);

	 <T> void guestMeasurement(DTOUserProfile.Gender gender, double weight, int age,
			double height, double bodyFat, long measurementTime,
			RequestCallback<DTOLatestMeasurement> callback);

	 <T> void retrieveMeasurementData(RequestCallback<DTOLatestMeasurement> callback);
	
	 <T> void retrieveUserBaseInformation(String userId, RequestCallback<DTOFamilyMember> callback);
	
	 <T> void retrieveFamilyMemberBaseInformationList(RequestCallback<DTOFamilyMemberInfoList> callback);
	
	 <T> void saveFamilyMember(FamilyMemberSaveRequest familyMember, RequestCallback<Object> callback);
	
	 <T> void bindUser(String familyMemberId, RequestCallback<DTOFamilyMember> callback);
	
	 <T> void removeFamilyMember(Entity entity, RequestCallback<Object> callback);
	
	 <T> void retrievePhysicalReportData(Entity.EntityType entityType, String entityId, Long timestamp, RequestCallback<DTOLatestMeasurement> callback);

	 <T> void retrieveCityList(RequestCallback<DTOCityItem[]> callback);

	 <T> void retrieveDeviceBySerialNumber(String serialNumber, RequestCallback<DTODevice> callback);

	 <T> void retrieveDeviceById(String deviceId, RequestCallback<DTODevice> callback);

	 <T> void retrieveGrowthReferenceLines(RequestCallback<DTOReferenceLine[]> callback);
	
	 <T> void retrievePersonalAnalyticsData(Entity entity, RequestCallback<DTOPersonalAnalyticsData> callback);
	
	 <T> void shareContentToUsers(Entity.EntityType contentType, String entityId, ArrayList<String> receivers, RequestCallback<BaseObject> callback);

	 <T> void changeHistoryRecordTarget(Entity sourceEntity, Entity targetEntity, long timestamp, RequestCallback<BaseObject> callback);

	 <T> void deleteHistoryRecord(Entity entity, long timestamp, RequestCallback<BaseObject> callback);

	 <T> void ignoreInputAntenatalCheckData(Entity entity, long timestamp, RequestCallback<BaseObject> callback);

	 <T> void retrieveFetalGender(Entity entity, RequestCallback<DTOGenderResult> callback);

	 <T> void updateGoalData(Entity.EntityType entityType, String userId, String dataPointCode, double goalValue, RequestCallback<BaseObject> callback);

	 <T> void verifyShare(String sourceId, String receiver, String code, RequestCallback<BaseObject> callback);

	 <T> void addFavorite(Entity source, RequestCallback<String> callback);

	 <T> void removeFavorite(Entity source, RequestCallback<String> callback);

	 <T> void deleteTodoTask(String taskId, RequestCallback<BaseObject> callback);

	 <T> void retrieveConfigurations(String bluetoothId, RequestCallback<DTODeviceConfig> callback);

	 <T> void updateConfigurations(BaseObject configurations, RequestCallback<Long> callback);

	 <T> void updateProgestationalWeight(Entity entity, double weight, RequestCallback<BaseObject> callback);

	 <T> void bindDeviceWithMacAddress(String macAddress, String deviceId, RequestCallback<DTODeviceBindRestResponse> callback);

	 <T> void isWifiActive(String deviceId, RequestCallback<Boolean> callback);

	 <T> void updateWifiSSID(String deviceId, String ssid, RequestCallback<Object> callback);

	 <T> void uploadHistoryData(String serialNumber, List<DataPoint> dataPoints, RequestCallback<Object> callback);

	 <T> void enterGuestMode(String familyMemberId, DTOUserProfile.Gender gender, double height,
			int age, long measurementTime, RequestCallback<Object> callback);

	 <T> void exitGuestMode(String familyMemberId, RequestCallback<Object> callback);

	 <T> void lowBatteryAlert(String serialNumber, double batteryPower, RequestCallback<Object> callback);

	 <T> void deleteMessages(List<String> messageId, RequestCallback<Object> callback);

	 <T> void retrieveAntenatalCheckData(Entity entity, RequestCallback<DTOAntenataResponse> callback);

	 <T>  void retrieveHealthStatusChart(String entityId, String entityType,
			DataPoint.DataPointType dataPointType, long startTime, long endTime,
			long timeSlider, RequestCallback<ChartDataPoints> callback);

	 <T> void retrieveHistoryRecords(Entity entity, Long timestamp, int color,
			int type, boolean descending, RequestCallback<HistoryRecordResponse> callback);

	 <T> void retrievePagingContents(ContentType type, String source, int limit,
			int total, RequestCallback<DTOPagingContent> callback);

	 <T> void retrievePagingRecommendContents(DTODocument.DocumentType type, long createDate, int size, RequestCallback<DTODocument[]> callback);
}
