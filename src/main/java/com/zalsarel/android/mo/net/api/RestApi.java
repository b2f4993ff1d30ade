/*
 * Turns each call of the app's REST interface into one asynchronous HTTP request and delivers the
 * parsed result to the caller's RequestCallback. Nearly every method follows the same path: it
 * puts the arguments into a map or takes a ready DTO, serializes that with the inherited parser,
 * resolves the endpoint from a string resource through obtainUrl, and builds a GsonRequest whose
 * last argument is the class the response is parsed into. It then adds an Authorization header,
 * attaches the callback and submits the request. Most methods authorize with the user's access
 * token. A handful use the client token instead, and most of those first wait on
 * ClientTokenManager.checkClientToken, so their request is only built once a client token is
 * reported available. The only state the class holds is its lazily created single instance.
 */
package com.zalsarel.android.mo.net.api;

import com.zalsarel.android.mo.R;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * REST API的实现类
 */
public class RestApi extends BaseClientApi implements IRestApi {
	/**
	 * The one shared instance. get() creates it on first use and never replaces it, so every
	 * caller of get() works with the same object.
	 */
	private static RestApi instance;
	/**
	 * Value handed to setHeaderType. It is set on the requests from register through
	 * retrieveMessage, but not on authenticateClient. It is also set on none of the requests built
	 * from retrieveBindedDevices onward.
	 */
	private static final String PROTOCAL_HEADER_TYPE = "application/json";
	
	/**
	 * Lazy singleton accessor: the first call finds instance null and constructs it, and each
	 * later call returns that same object. The null check and the assignment run without any
	 * locking.
	 */
	public static RestApi get() {
		if (instance == null) {
			instance = new RestApi();
		}
		return instance;
	}
	
	/**
	 * Posts the client id and secret and parses the reply into ClientInfo. No Authorization header
	 * and no header type are added. It is the only method here that sets a retry policy: Volley's
	 * DefaultRetryPolicy(10000, 3, 1) means a 10000 ms first timeout and up to three retries. With
	 * a backoff multiplier of 1, Volley adds the current timeout to itself on each retry, so the
	 * attempts wait 10000, 20000, 40000 and 80000 ms.
	 */
	@Override
	public <T> void authenticateClient(final String clientId, final String clientSecret, final RequestCallback<ClientInfo> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("clientId", clientId);
		mParams.put("clientSecret", clientSecret);
		// The two fields are placed into a plain map and serialized into the post body, so
		// clientId and clientSecret are the exact field names the endpoint receives.
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_authenticateClient);
		// Assemble request
		GsonRequest<ClientInfo> mRequest = new GsonRequest<ClientInfo>(mUrl, mPostBody, ClientInfo.class);
		// Configure and submit request
		mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1));
		// The callback must be attached before submission; the request reports its parsed result
		// or its error through it.
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Registers a user from a DTORegisterParameter and parses the reply into DTOAuthentication.
	 * All request building happens inside onTokenAvailable, so nothing is sent until
	 * ClientTokenManager reports a usable client token. If the token check fails, only the
	 * caller's error callback runs.
	 */
	@Override
	public <T> void register(final DTORegisterParameter parameter, final RequestCallback<DTOAuthentication> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			// Each time this fires, a fresh body, URL and request are built from the captured
			// parameter, which is why the arguments are declared final.
			@Override
			public void onTokenAvailable() {
				// Assemble post body
				String mPostBody = parserRequestBodyFromObject(parameter);
				// Obtain api url
				String mUrl = obtainUrl(R.string.api_register);
				// Assemble request
				GsonRequest<DTOAuthentication> mRequest = new GsonRequest<DTOAuthentication>(mUrl, mPostBody, DTOAuthentication.class);
				// Append Authorization in header
				String accessToken = UserProfileService.getAccessToken();
				// Picks the authorization source. If UserProfileService holds an access token that
				// TextUtil.isValidate accepts, the request goes out as that user. Otherwise, for
				// example when no user has signed in, the client token obtained through
				// checkClientToken is used.
				if(TextUtil.isValidate(accessToken)) {
					// If access token exists, use access token
					appendAccessTokenAuthorizationHeader(mRequest);
				} else {
					// Append client token authorization
					appendClientTokenAuthorizationHeader(mRequest);
				}
				// The header type is applied after the Authorization header and before submission,
				// as in the other token-waiting methods that set it.
				mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
				// Submit request
				mRequest.setRequestCallback(callback);
				// Submission happens only on this success path. The failure path below sends
				// nothing and only reports the error.
				submitRequest(mRequest);
			}
			
			// Failure path of the client-token check.
			@Override
			public void onTokenInvalid(int errorCode, String message) {
				// The listener's base handling runs first, before the caller hears of the failure.
				super.onTokenInvalid(errorCode, message);
				// The callback may be null. In that case the error code and message reach only the
				// base listener and the caller is not told.
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}
	
	/**
	 * Same flow, endpoint resource (api_register) and header rule as register; the only difference
	 * is that the reply is parsed into DTOAuthenticationForMail. A change to the registration body
	 * therefore affects both methods.
	 */
	@Override
	public <T> void registerForMail(final DTORegisterParameter parameter, final RequestCallback<DTOAuthenticationForMail> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			@Override
			public void onTokenAvailable() {
				// Assemble post body
				String mPostBody = parserRequestBodyFromObject(parameter);
				// Obtain api url
				String mUrl = obtainUrl(R.string.api_register);
				// Assemble request
				GsonRequest<DTOAuthenticationForMail> mRequest = new GsonRequest<DTOAuthenticationForMail>(mUrl, mPostBody, DTOAuthenticationForMail.class);
				// Append Authorization in header
				String accessToken = UserProfileService.getAccessToken();
				// Same choice as in register: a stored access token accepted by
				// TextUtil.isValidate wins, and otherwise the client token is used.
				if(TextUtil.isValidate(accessToken)) {
					// If access token exists, use access token
					appendAccessTokenAuthorizationHeader(mRequest);
				} else {
					// Append client token authorization
					appendClientTokenAuthorizationHeader(mRequest);
				}
				mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
				// Submit request
				mRequest.setRequestCallback(callback);
				submitRequest(mRequest);
			}
			
			// Token check failed; the base handling runs, then the error is forwarded to a
			// non-null callback.
			@Override
			public void onTokenInvalid(int errorCode, String message) {
				super.onTokenInvalid(errorCode, message);
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}
	
	/**
	 * Logs in with a DTOLoginInfo after the client-token wait. Unlike register, it always
	 * authorizes with the client token, even when an access token is already stored.
	 */
	@Override
	public <T> void login(final DTOLoginInfo parameter, final RequestCallback<DTOAuthentication> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			@Override
			public void onTokenAvailable() {
				// Assemble post body
				String mPostBody = parserRequestBodyFromObject(parameter);
				// Obtain api url
				String mUrl = obtainUrl(R.string.api_login);
				// Assemble request
				GsonRequest<DTOAuthentication> mRequest = new GsonRequest<DTOAuthentication>(mUrl, mPostBody, DTOAuthentication.class);
				// Append client token authorization
				appendClientTokenAuthorizationHeader(mRequest);
				// Header type for the login body, set before the callback is attached.
				mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
				// Submit request
				mRequest.setRequestCallback(callback);
				submitRequest(mRequest);
			}
			
			// A failed token check ends here with no request sent; the caller only sees
			// onResponseError, and only if it passed a callback.
			@Override
			public void onTokenInvalid(int errorCode, String message) {
				super.onTokenInvalid(errorCode, message);
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}

	/**
	 * Fetches the profile of the user whose access token is attached. This is a GET request with a
	 * null body, so all input comes from the header.
	 */
	@Override
	public <T> void retrieveUserProfile(RequestCallback<DTOUserProfile> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveUserProfile);
		// Assemble request without posting parameter
		GsonRequest<DTOUserProfile> mRequest = new GsonRequest<DTOUserProfile>(Request.Method.GET, mUrl, null, DTOUserProfile.class);
		// Append Authorization header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Sets the header type even though this GET carries no body.
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Saves the profile fields by copying the seven arguments onto a new DTOUserProfile and
	 * serializing that object. The reply is parsed as a String. The request carries only these
	 * seven values plus whatever defaults DTOUserProfile gives its other fields.
	 */
	@Override
	public <T> void saveUserProfile(String profilePicture, String fullName, String lastName, DTOUserProfile.Gender gender, long birthday, double height, DTOUserProfile.Race race, RequestCallback<String> callback) {
		// A new DTOUserProfile is built here, so no profile object the caller holds is modified by
		// this call.
		DTOUserProfile profileParameter = new DTOUserProfile();
		profileParameter.setProfilePicture(profilePicture);
		profileParameter.setFullName(fullName);
		profileParameter.setLastName(lastName);
		profileParameter.setGender(gender);
		profileParameter.setBirthday(birthday);
		profileParameter.setHeight(height);
		// Race is the last field set. Serialization happens only after every setter has run, so
		// all seven values reach the body.
		profileParameter.setRace(race);
		// Assemble post body
		String mPostBody = parserRequestBodyFromObject(profileParameter);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_saveUserProfile);
		// Assemble request
		GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Posts the given DTOLoginInfo as the signed-in user, authorized by the access token, and
	 * parses the reply into a DTOUserProfile.
	 */
	@Override
	public <T> void bindAccount(DTOLoginInfo accountInfo, RequestCallback<DTOUserProfile> callback) {
		// Assemble post body
		String mPostBody = parserRequestBodyFromObject(accountInfo);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_bindAccount);
		// Assemble request
		GsonRequest<DTOUserProfile> mRequest = new GsonRequest<>(mUrl, mPostBody, DTOUserProfile.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Sends the new physical state together with its goal data points in one body, so the server
	 * receives both in a single call. The reply is parsed into the updated DTOUserProfile.
	 */
	@Override
	public <T> void changeState(DTOUserProfile.PhysicalState state, List<GoalDataPoint> goalDataPoints, RequestCallback<DTOUserProfile> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("state", state);
		mParams.put("goalDataPoints", goalDataPoints);
		// Both values go in as objects: the enum constant and the list are left for the parser to
		// convert. An empty goal list is still sent under goalDataPoints.
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_changeState);
		// Assemble request
		GsonRequest<DTOUserProfile> mRequest = new GsonRequest<DTOUserProfile>(mUrl, mPostBody, DTOUserProfile.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Resets the password using the posted DTOLoginInfo. Like login, it waits for the client token
	 * and always authorizes with it, never with a stored access token.
	 */
	@Override
	public <T> void resetPassword(final DTOLoginInfo parameter, final RequestCallback<DTOAuthentication> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			@Override
			public void onTokenAvailable() {
				// Assemble post body
				String mPostBody = parserRequestBodyFromObject(parameter);
				// Obtain api url
				String mUrl = obtainUrl(R.string.api_resetPassword);
				// Assemble request
				GsonRequest<DTOAuthentication> mRequest = new GsonRequest<DTOAuthentication>(mUrl, mPostBody, DTOAuthentication.class);
				// Append client token authorization
				appendClientTokenAuthorizationHeader(mRequest);
				mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
				// Submit request
				mRequest.setRequestCallback(callback);
				submitRequest(mRequest);
			}
			
			// As in the other token-waiting methods, a failed check sends nothing and is forwarded
			// only to a non-null callback.
			@Override
			public void onTokenInvalid(int errorCode, String message) {
				super.onTokenInvalid(errorCode, message);
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}

	/**
	 * Sends the push client id under jpushClientId, authorized by the access token. The reply is
	 * parsed as a String.
	 */
	@Override
	public <T> void logout(String jpushClientId, RequestCallback<String> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("jpushClientId", jpushClientId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_logout);
		// Assemble request
		GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// The header type is set after the access-token header, in the same order as the other
		// access-token methods in this first group.
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Requests report data for one entity at a given time and parses it into DTOLatestMeasurement.
	 */
	@Override
	public <T> void retrievePhysicalReportData(Entity.EntityType type, String id, Long time, RequestCallback<DTOLatestMeasurement> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		// The entity type is sent as its enum constant name through name(), so type must not be
		// null or this line throws a NullPointerException before any request is built. The time is
		// a boxed Long that is passed through unchanged.
		mParams.put("type", type.name());
		mParams.put("id", id);
		mParams.put("time", time);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrievePhysicalReportData);
		// Assemble request
		GsonRequest<DTOLatestMeasurement> mRequest = new GsonRequest<DTOLatestMeasurement>(mUrl, mPostBody, DTOLatestMeasurement.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Asks the server about the app version. Unlike register and login, it adds the client-token
	 * header without first waiting on ClientTokenManager.checkClientToken.
	 */
	@Override
	public <T> void checkAppVersion(long versionCode, RequestCallback<DTOVersion> callback) {
		// Assemble the body
		HashMap<String, Object> mParamaters = new HashMap<String, Object>();
		/** Client type is always 'ANDROID' **/
		mParamaters.put("clientType", "ANDROID");
		// The build number is sent as text rather than a number: a versionCode of 57 becomes the
		// string "57". The clientType field is fixed to ANDROID whatever device the call runs on.
		mParamaters.put("buildNumber", String.valueOf(versionCode));
		String mPostBody = parserRequestBodyFromMap(mParamaters);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_checkAppVersion);
		// Assemble request
		GsonRequest<DTOVersion> mRequest = new GsonRequest<DTOVersion>(mUrl, mPostBody, DTOVersion.class);
		// Uses the client-token header; no access token is involved in the version check.
		appendClientTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches all messages for the window from–to, passing both bounds as longs, and parses the
	 * result into AllMessageBean.
	 */
	@Override
	public <T> void retrieveMessages(long from, long to, RequestCallback<AllMessageBean> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("from", from);
		mParams.put("to", to);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveMessages);
		// Assemble request
		GsonRequest<AllMessageBean> mRequest = new GsonRequest<AllMessageBean>(mUrl, mPostBody, AllMessageBean.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches one to-do task by its id and parses it into DTOToDoTask.
	 */
	@Override
	public <T> void retrieveTodoTask(String taskId, RequestCallback<DTOToDoTask> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("taskId", taskId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveTodoTask);
		// Assemble request
		GsonRequest<DTOToDoTask> mRequest = new GsonRequest<DTOToDoTask>(mUrl, mPostBody, DTOToDoTask.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Reports the share status of one piece of content. All three values go in as plain strings,
	 * including the content type.
	 */
	@Override
	public <T> void verifyShare(String contentType, String contentId, String shareStatus, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("contentType", contentType);
		mParams.put("contentId", contentId);
		mParams.put("shareStatus", shareStatus);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_shareVerifyShare);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Shares content with a list of user ids. Unlike verifyShare, the content type here is the
	 * Entity.EntityType enum object itself, and its conversion is left to the parser.
	 */
	@Override
	public <T> void shareContentToUsers(Entity.EntityType contentType, String contentId, ArrayList<String> userIds, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("contentType", contentType);
		mParams.put("contentId", contentId);
		mParams.put("userIds", userIds);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_shareContentToUsers);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Binds a device by MAC address and Wi‑Fi SSID and parses the bind result into
	 * DTODeviceBindRestResponse.
	 */
	@Override
	public <T> void bindDeviceWithMacAddress(String macAddress, String ssid, RequestCallback<DTODeviceBindRestResponse> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("macAddress", macAddress);
		mParams.put("ssid", ssid);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_bindDeviceWithMacAddress);
		// Assemble request
		GsonRequest<DTODeviceBindRestResponse> mRequest = new GsonRequest<DTODeviceBindRestResponse>(mUrl, mPostBody, DTODeviceBindRestResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Uses the same two-field body as bindDeviceWithMacAddress but a different endpoint. The reply
	 * is parsed as a plain Object, so the caller gets no typed result.
	 */
	@Override
	public <T> void updateWifiSSID(String macAddress, String ssid, RequestCallback<Object> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("macAddress", macAddress);
		mParams.put("ssid", ssid);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateWifiSSID);
		// Assemble request
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Looks up a device by its id and parses the reply into DTODevice.
	 */
	@Override
	public <T> void retrieveDeviceById(String deviceId, RequestCallback<DTODevice> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceId", deviceId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveDeviceById);
		// Assemble request
		GsonRequest<DTODevice> mRequest = new GsonRequest<DTODevice>(mUrl, mPostBody, DTODevice.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Registers the push client id for a user; both ids are sent as given.
	 */
	@Override
	public <T> void registerPushClient(String jpushClientId, String userId, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("jpushClientId", jpushClientId);
		mParams.put("userId", userId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_registerPushClient);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches the path list for one user in the window from–to. The user is identified by the
	 * separate userId and userType strings rather than by an Entity.
	 */
	@Override
	public <T> void retrieveUserPathList(String userId, String userType, long from, long to, RequestCallback<DTOUserPathResponse> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("userId", userId);
		mParams.put("userType", userType);
		mParams.put("from", from);
		mParams.put("to", to);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveUserPathList);
		// Assemble request
		GsonRequest<DTOUserPathResponse> mRequest = new GsonRequest<DTOUserPathResponse>(mUrl, mPostBody, DTOUserPathResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches chart points of one data-point type for a target over from–to. The GMT offset in
	 * seconds is passed through as given and is not derived here.
	 */
	@Override
	public <T> void retrieveHealthStatusChart(String targetId, String targetType, DataPoint.DataPointType type, long from, long to, long secondsFromGMT, RequestCallback<ChartDataPoints> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("targetId", targetId);
		mParams.put("targetType", targetType);
		mParams.put("from", from);
		mParams.put("to", to);
		mParams.put("secondsFromGMT", secondsFromGMT);
		// The type enum is added last. Placing it in the map has no effect on the order of fields
		// in the body, because HashMap keeps no insertion order.
		mParams.put("type", type);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveHealthStatusChart);
		// Assemble request
		GsonRequest<ChartDataPoints> mRequest = new GsonRequest<ChartDataPoints>(mUrl, mPostBody, ChartDataPoints.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * A GET with an empty-string body, in contrast with the null body used by retrieveUserProfile.
	 * The signed-in user is identified only by the access token.
	 */
	@Override
	public <T> void retrieveMeasurementData(RequestCallback<DTOLatestMeasurement> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveMeasurementData);
		// Assemble request
		GsonRequest<DTOLatestMeasurement> mRequest = new GsonRequest<DTOLatestMeasurement>(Request.Method.GET, mUrl, "", DTOLatestMeasurement.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Serializes the whole DTOAntenatalCheckDataRequest as the body, with no wrapping map, and
	 * parses the reply into DTOAntenatalExceptionData.
	 */
	@Override
	public <T> void inputAntenatalCheckData(DTOAntenatalCheckDataRequest request, RequestCallback<DTOAntenatalExceptionData> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_inputAntenatalCheckData);
		// Assemble post body
		String mPostBody = parserRequestBodyFromObject(request);
		// Assemble request
		GsonRequest<DTOAntenatalExceptionData> mRequest = new GsonRequest<DTOAntenatalExceptionData>(mUrl, mPostBody, DTOAntenatalExceptionData.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches the check data for one user. The Entity is nested under the key user rather than
	 * flattened into id and type fields.
	 */
	@Override
	public <T> void retrieveAntenatalCheckData(Entity user, RequestCallback<DTOAntenataResponse> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveAntenatalCheckData);
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("user", user);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Assemble request
		GsonRequest<DTOAntenataResponse> mRequest = new GsonRequest<DTOAntenataResponse>(mUrl, mPostBody, DTOAntenataResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Reports low battery for a device. The battery value is a double, and the reply is parsed as
	 * a plain Object.
	 */
	@Override
	public <T> void lowBatteryAlert(String macAddress, double battery, RequestCallback<Object> callback) {
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("macAddress", macAddress);
		mParams.put("battery", battery);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_device_lowBatteryAlert);
		// Assemble request
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches one message by its id and parses it into Information. This is the last method that
	 * sets the header type.
	 */
	@Override
	public <T> void retrieveMessage(String messageId, RequestCallback<Information> callback) {
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("messageId", messageId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveMessage);
		// Assemble request
		GsonRequest<Information> mRequest = new GsonRequest<Information>(mUrl, mPostBody, Information.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setHeaderType(PROTOCAL_HEADER_TYPE);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Lists the devices bound to the signed-in user. The body is the literal "{}" and the reply is
	 * parsed straight into a DTOUserDevice array. No header type is set.
	 */
	@Override
	public <T> Request<?> retrieveBindedDevices(RequestCallback<DTOUserDevice[]> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveBindedDevices);
		// Assemble request
		GsonRequest<DTOUserDevice[]> mRequest = new GsonRequest<DTOUserDevice[]>(mUrl, "{}", DTOUserDevice[].class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
		// The submitted request is handed back so the caller can keep it, for example to call
		// Volley's Request.cancel() if the result is no longer wanted.
		return mRequest;
	}

	/**
	 * Unbinds one device and, like retrieveBindedDevices, returns the submitted request so it can
	 * be cancelled.
	 */
	@Override
	public <T> Request<?> unbindDevice(String deviceId, RequestCallback<String> callback) {
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("deviceId", deviceId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_unbindDevice);
		// Assemble request
		GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
		return mRequest;
	}

	/**
	 * Renames a bound device and parses the updated record into DTOUserDevice. This method returns
	 * nothing, so the request cannot be cancelled through it.
	 */
	@Override
	public <T> void updateBindedDevice(String deviceId, String customizedName, RequestCallback<DTOUserDevice> callback) {
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("deviceId", deviceId);
		mParams.put("customizedName", customizedName);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateBindedDevice);
		// Assemble request
		GsonRequest<DTOUserDevice> mRequest = new GsonRequest<DTOUserDevice>(mUrl, mPostBody, DTOUserDevice.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Sends a device configuration nested under deviceConfig. Any BaseObject is accepted, and its
	 * fields are left to the parser. The reply is parsed as a Long.
	 */
	@Override
	public <T> void updateConfigurations(BaseObject deviceConfig, RequestCallback<Long> callback) {
		String mUrl = obtainUrl(R.string.api_updateConfigurations);
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceConfig",deviceConfig);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Assemble request
		GsonRequest<Long> mRequest = new GsonRequest<Long>(mUrl, mPostBody, Long.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches the configuration of one device and parses it into DTODeviceConfig.
	 */
	@Override
	public <T> void retrieveConfigurations(String deviceId, RequestCallback<DTODeviceConfig> callback) {
		String mUrl = obtainUrl(R.string.api_retrieveConfigurations);
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceId",deviceId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Assemble request
		GsonRequest<DTODeviceConfig> mRequest = new GsonRequest<DTODeviceConfig>(mUrl, mPostBody, DTODeviceConfig.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches the city list with the literal "{}" body and an array response class.
	 */
	@Override
	public <T> void retrieveCityList(RequestCallback<DTOCityItem[]> callback) {
		String mUrl = obtainUrl(R.string.api_retrieveCityList);
		// Assemble request
		GsonRequest<DTOCityItem[]> mRequest = new GsonRequest<DTOCityItem[]>(mUrl, "{}", DTOCityItem[].class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Deletes several messages in one request. The whole id list goes under messageIds, and an
	 * empty list is still sent.
	 */
	@Override
	public <T> void deleteMessages(List<String> messageIds, RequestCallback<Object> callback) {
		HashMap<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("messageIds", messageIds);
		String mPostBody = parserRequestBodyFromMap(mParams);
		String mUrl = obtainUrl(R.string.api_deleteMessages);
		// Assemble request
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Binds another user to the signed-in user by the target's id and parses the result into
	 * DTOFamilyMember.
	 */
	@Override
	public <T> void bindUser(String targetUserId, RequestCallback<DTOFamilyMember> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("targetUserId", targetUserId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_bindUser);
		// Assemble request
		GsonRequest<DTOFamilyMember> mRequest = new GsonRequest<DTOFamilyMember>(mUrl, mPostBody, DTOFamilyMember.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Removes a family member by flattening the Entity into userType and userId. familyMember must
	 * not be null, because getType() is called on it before any request exists.
	 */
	@Override
	public <T> void removeFamilyMember(Entity familyMember, RequestCallback<Object> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("userType", familyMember.getType());
		mParams.put("userId", familyMember.getId());
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_removeFamilyMember);
		// Assemble request
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Serializes the whole FamilyMemberSaveRequest as the body, with no wrapping map. The reply is
	 * parsed as a plain Object.
	 */
	@Override
	public <T> void saveFamilyMember(FamilyMemberSaveRequest familyMember, RequestCallback<Object> callback) {
		// Assemble post body
		String mPostBody = parserRequestBodyFromObject(familyMember);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_saveFamilyMember);
		// Assemble request
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches the base information list of the family with an empty JSON object body. The inner
	 * braces only scope the locals and do not change behaviour.
	 */
	@Override
	public <T> void retrieveFamilyMemberBaseInformationList(RequestCallback<DTOFamilyMemberInfoList> callback) {
		{
			// Assemble post body
			String mPostBody = "{}";
			// Obtain api url
			String mUrl = obtainUrl(R.string.api_retrieveFamilyMemberBaseInformationList);
			// Assemble request
			GsonRequest<DTOFamilyMemberInfoList> mRequest = new GsonRequest<DTOFamilyMemberInfoList>(mUrl, mPostBody, DTOFamilyMemberInfoList.class);
			// Append Authorization in header
			appendAccessTokenAuthorizationHeader(mRequest);
			// Submit request
			mRequest.setRequestCallback(callback);
			submitRequest(mRequest);
		}
	}

	/**
	 * Fetches base information for one user id and parses it into DTOFamilyMember, the same type
	 * bindUser returns.
	 */
	@Override
	public <T> void retrieveUserBaseInformation(String userId, RequestCallback<DTOFamilyMember> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("userId", userId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveUserBaseInformation);
		// Assemble request
		GsonRequest<DTOFamilyMember> mRequest = new GsonRequest<DTOFamilyMember>(mUrl, mPostBody, DTOFamilyMember.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Adds a moment by nesting it under the key moment. The server's reply is parsed back into a
	 * Moment, so the caller receives the stored form rather than its own object.
	 */
	@Override
	public <T> void addMoment(Moment moment, RequestCallback<Moment> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_addMoment);
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("moment", moment);
		// Assemble post body
		String mPostBody = parserRequestBodyFromMap(mParams);
		GsonRequest<Moment> mRequest = new GsonRequest<Moment>(mUrl, mPostBody, Moment.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Updates an existing to-do task. The body matches createTodoTask field for field, except that
	 * the first key is taskId, which names the task to change.
	 */
	@Override
	public <T> void updateTodoTask(String taskId, String title, String description, long startDate, long alertBefore, boolean important, RequestCallback<DTOSaveMatterResponse> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateTodoTask);
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("taskId", taskId);
		mParams.put("title", title);
		mParams.put("description", description);
		// Start date and alert lead are both sent as raw longs, so whatever unit the caller uses
		// reaches the server unchanged.
		mParams.put("startDate", startDate);
		mParams.put("alertBefore", alertBefore);
		mParams.put("important", important);
		// Assemble post body
		String mPostBody = parserRequestBodyFromMap(mParams);
		GsonRequest<DTOSaveMatterResponse> mRequest = new GsonRequest<DTOSaveMatterResponse>(mUrl, mPostBody, DTOSaveMatterResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Creates a to-do task. It differs from updateTodoTask only in sending prototype instead of
	 * taskId and in using a different endpoint, and both parse into DTOSaveMatterResponse.
	 */
	@Override
	public <T> void createTodoTask(String prototype, String title, String description, long startDate, long alertBefore, boolean important, RequestCallback<DTOSaveMatterResponse> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_createTodoTask);
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("prototype", prototype);
		mParams.put("title", title);
		mParams.put("description", description);
		mParams.put("startDate", startDate);
		mParams.put("alertBefore", alertBefore);
		mParams.put("important", important);
		// Assemble post body
		String mPostBody = parserRequestBodyFromMap(mParams);
		GsonRequest<DTOSaveMatterResponse> mRequest = new GsonRequest<DTOSaveMatterResponse>(mUrl, mPostBody, DTOSaveMatterResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Lists to-do tasks whose window is given by from and to, both longs, and parses the result
	 * into DTOTodoTaskList.
	 */
	@Override
	public <T> void retrieveTodoTaskList(long from, long to, RequestCallback<DTOTodoTaskList> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveTodoTaskList);
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("from", from);
		mParams.put("to", to);
		String mRequstBody = parserRequestBodyFromMap(mParams);
		GsonRequest<DTOTodoTaskList> mRequest = new GsonRequest<DTOTodoTaskList>(mUrl, mRequstBody, DTOTodoTaskList.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Deletes one to-do task by its id. The reply is parsed into BaseObject.
	 */
	@Override
	public <T> void deleteTodoTask(String taskId, RequestCallback<BaseObject> callback) {
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_deleteTodoTask);
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("taskId", taskId);
		String mRequstBody = parserRequestBodyFromMap(mParams);
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mRequstBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Requests a verification code for a mobile number after the client-token wait, authorized by
	 * the client token. Unlike register and login, no header type is set on this request.
	 */
	@Override
	public <T> void sendVerificationCode(final VerificationCodeType type, final String mobile, final RequestCallback<String> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			@Override
			public void onTokenAvailable() {
					// Assemble post body
					Map<String, Object> mParams = new HashMap<String, Object>();
					// The VerificationCodeType enum goes in as an object and the mobile number as
					// given; these two keys make up the whole body.
					mParams.put("type", type);
					mParams.put("mobile", mobile);
					String mPostBody = parserRequestBodyFromMap(mParams);
					// Obtain api url
					String mUrl = obtainUrl(R.string.api_sendVerificationCode);
					// Assemble request
					GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
					// Append client token authorization
					appendClientTokenAuthorizationHeader(mRequest);
					// Submit request
					mRequest.setRequestCallback(callback);
					submitRequest(mRequest);
			}

			// A failed token check sends nothing and is forwarded only to a non-null callback.
			@Override
			public void onTokenInvalid(int errorCode, String message) {
				super.onTokenInvalid(errorCode, message);
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}
	
	/**
	 * Overload for mail accounts. It posts to the same api_sendVerificationCode endpoint but sends
	 * accountType, type and an email field instead of mobile.
	 */
	@Override
	public <T> void sendVerificationCode(final DTOLoginInfo.AccountType accountType, final VerificationCodeType type, final String mail, final RequestCallback<String> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			@Override
			public void onTokenAvailable() {
				// Assemble post body
				Map<String, Object> mParams = new HashMap<String, Object>();
				mParams.put("accountType", accountType);
				mParams.put("type", type);
				// The parameter is called mail, but the body key it fills is email; the server
				// sees only the key.
				mParams.put("email", mail);
				String mPostBody = parserRequestBodyFromMap(mParams);
				// Obtain api url
				String mUrl = obtainUrl(R.string.api_sendVerificationCode);
				// Assemble request
				GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
				// Append client token authorization
				appendClientTokenAuthorizationHeader(mRequest);
				// Submit request
				mRequest.setRequestCallback(callback);
				submitRequest(mRequest);
			}
			
			// A failed token check is handled as in the mobile overload: base handling first, then
			// the caller's error callback if one was given.
			@Override
			public void onTokenInvalid(int errorCode, String message) {
				super.onTokenInvalid(errorCode, message);
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}
	
	/**
	 * Marks content as a favourite. The Entity is nested under the key content, and the reply is
	 * parsed as a String.
	 */
	@Override
	public <T> void addFavorite(Entity content, RequestCallback<String> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("content", content);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_addFavorite);
		// Assemble request
		GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Uses exactly the same body as addFavorite; only the endpoint differs, and that alone decides
	 * whether the favourite is added or removed.
	 */
	@Override
	public <T> void removeFavorite(Entity content, RequestCallback<String> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("content", content);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_removeFavorite);
		// Assemble request
		GsonRequest<String> mRequest = new GsonRequest<String>(mUrl, mPostBody, String.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Uploads a batch of data points for one device. The reply is parsed as a plain Object.
	 */
	@Override
	public <T> void uploadHistoryData(String deviceId, List<DataPoint> dataPoints, RequestCallback<Object> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceId", deviceId);
		mParams.put("dataPoints", dataPoints);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_uploadHistoryData);
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Sends the same deviceId plus dataPoints body as uploadHistoryData to a different endpoint
	 * and parses the reply into PendingMeasurementResponse.
	 */
	@Override
	public <T> void pendingMeasurement(String deviceId, List<DataPoint> dataPoints, RequestCallback<PendingMeasurementResponse> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceId", deviceId);
		mParams.put("dataPoints", dataPoints);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_pendingMeasurement);
		GsonRequest<PendingMeasurementResponse> mRequest = new GsonRequest<PendingMeasurementResponse>(mUrl, mPostBody, PendingMeasurementResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Uses the same body shape again, this time for the confirm endpoint, and parses the reply
	 * into DTOConfirmMeasurement. These three methods differ only in URL and response type.
	 */
	@Override
	public <T> void confirmPendingMeasurement(String deviceId, List<DataPoint> dataPoints, RequestCallback<DTOConfirmMeasurement> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceId", deviceId);
		mParams.put("dataPoints", dataPoints);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_confirmPendingMeasurement);
		GsonRequest<DTOConfirmMeasurement> mRequest = new GsonRequest<DTOConfirmMeasurement>(mUrl, mPostBody, DTOConfirmMeasurement.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Submits a guest's attributes together with a weight and impedance reading, and parses the
	 * result into DTOLatestMeasurement.
	 */
	@Override
	public <T> void guestMeasurement(DTOUserProfile.Gender gender, double height,int age, double weight, double impedance, long edc, RequestCallback<DTOLatestMeasurement> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("gender", gender);
		mParams.put("height", height);
		mParams.put("age", age);
		mParams.put("weight", weight);
		mParams.put("impedance", impedance);
		// edc is sent as a long next to the other attributes. Primitive values such as age and
		// height are boxed when they are put into the map.
		mParams.put("edc", edc);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_guestMeasurement);
		GsonRequest<DTOLatestMeasurement> mRequest = new GsonRequest<DTOLatestMeasurement>(mUrl, mPostBody, DTOLatestMeasurement.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Carries the guest attributes plus the scale's MAC address, but no weight or impedance,
	 * unlike guestMeasurement. The reply is parsed as a plain Object.
	 */
	@Override
	public <T> void enterGuestMode(String scaleMac, DTOUserProfile.Gender gender, double height, int age, long edc, RequestCallback<Object> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("scaleMac", scaleMac);
		mParams.put("gender", gender);
		mParams.put("height", height);
		mParams.put("age", age);
		mParams.put("edc", edc);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_enterGuestMode);
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Needs only the scale's MAC address, which should be the same value given to enterGuestMode
	 * for that scale.
	 */
	@Override
	public <T> void exitGuestMode(String scaleMac, RequestCallback<Object> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("scaleMac", scaleMac);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_exitGuestMode);
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Asks whether Wi‑Fi is active for a MAC address. The reply is parsed straight into a Boolean.
	 */
	@Override
	public <T> void isWifiActive(String macAddress, RequestCallback<Boolean> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("macAddress", macAddress);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_isWifiActive);
		GsonRequest<Boolean> mRequest = new GsonRequest<Boolean>(mUrl, mPostBody, Boolean.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Looks up a device by its serial number and parses the reply into DTODevice, the same type
	 * retrieveDeviceById returns.
	 */
	@Override
	public <T> void retrieveDeviceBySerialNumber(String serialNumber, RequestCallback<DTODevice> callback) {
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("serialNumber", serialNumber);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveDeviceBySerialNumber);
		// Assemble request
		GsonRequest<DTODevice> mRequest = new GsonRequest<DTODevice>(mUrl, mPostBody, DTODevice.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Marked deprecated. It flattens user into userId and userType, so user must not be null, and
	 * it sends the list of data-point types alongside the window from–to.
	 */
	@Override
	@Deprecated
	public <T> void retrieveDataPoints(Entity user, long from, long to, final List<DataPoint.DataPointType> types, RequestCallback<DTODataPointsRestResponse> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("userId", user.getId());
		mParams.put("userType", user.getType());
		mParams.put("from", from);
		mParams.put("to", to);
		mParams.put("types", types);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveDataPoints);
		GsonRequest<DTODataPointsRestResponse> mRequest = new GsonRequest<DTODataPointsRestResponse>(mUrl, mPostBody, DTODataPointsRestResponse.class);
		// Access-token header; no header type is set here.
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Builds an empty map and serializes it as the body of a GET request. No arguments are sent,
	 * so the city is decided on the server side.
	 */
	@Override
	public <T> void getCityByIp(RequestCallback<DTOCityItem> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Assemble url
		String mUrl = obtainUrl(R.string.api_getCityByIp);
		GsonRequest<DTOCityItem> mRequest = new GsonRequest<DTOCityItem>(Request.Method.GET, mUrl, mPostBody, DTOCityItem.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Fetches analytics for one entity by flattening it into userId and userType; mEntity must not
	 * be null.
	 */
	@Override
	public <T> void retrievePersonalAnalyticsData(Entity mEntity, RequestCallback<DTOPersonalAnalyticsData> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("userId", mEntity.getId());
		mParams.put("userType", mEntity.getType());
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Assemble url
		String mUrl = obtainUrl(R.string.api_retrievePersonalAnalyticsData);
		GsonRequest<DTOPersonalAnalyticsData> mRequest = new GsonRequest<DTOPersonalAnalyticsData>(mUrl, mPostBody, DTOPersonalAnalyticsData.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Fetches history records for a target up to the given time, with a time zone value and a
	 * limit. The flag retrieveWeightReference is passed through to the server unchanged.
	 */
	@Override
	public <T> void retrieveHistoryRecords(Entity target, Long to, int timeZone, int limit, boolean retrieveWeightReference, RequestCallback<HistoryRecordResponse> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("target", target);
		// to is a boxed Long and is placed into the map as given.
		mParams.put("to", to);
		mParams.put("timeZone", timeZone);
		mParams.put("limit", limit);
		mParams.put("retrieveWeightReference", retrieveWeightReference);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Assemble url
		String mUrl = obtainUrl(R.string.api_retrieveHistoryRecords);
		GsonRequest<HistoryRecordResponse> mRequest = new GsonRequest<HistoryRecordResponse>(mUrl, mPostBody, HistoryRecordResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Prepares the scale for a measurement. It sends the target, the specified flag, optional
	 * guest information and a count under babyModeCount; the guest object is placed into the map
	 * as given.
	 */
	@Override
	public <T> void prepareMeasurement(String scaleMac, Entity target, boolean specified, DTOGuestInfo guest, int babyModeCount, RequestCallback<Object> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("scaleMac", scaleMac);
		mParams.put("target", target);
		mParams.put("specified", specified);
		mParams.put("guest", guest);
		mParams.put("babyModeCount", babyModeCount);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_prepareMeasurement);
		GsonRequest<Object> mRequest = new GsonRequest<Object>(mUrl, mPostBody, Object.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Serializes the whole MeasurementRequest and parses the reply into DTOPersonalAnalyticsData.
	 * It returns the submitted request so the caller can cancel it.
	 */
	@Override
	public <T> Request<?> measurement(MeasurementRequest request, RequestCallback<DTOPersonalAnalyticsData> callback) {
		String mPostBody = parserRequestBodyFromObject(request);
		// Obtain url
		String mUrl = obtainUrl(R.string.api_measurement);
		GsonRequest<DTOPersonalAnalyticsData> mRequest = new GsonRequest<DTOPersonalAnalyticsData>(mUrl, mPostBody, DTOPersonalAnalyticsData.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
		// The same request object that was submitted is returned, not a copy of it.
		return mRequest;
	}

	/**
	 * Deletes the history record of a target at the given time. The target is nested as an Entity
	 * under target.
	 */
	@Override
	public <T> void deleteHistoryRecord(Entity target, long time, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("time", time);
		mParams.put("target", target);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_deleteHistoryRecord);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Moves a record at the given time from oldTarget to newTarget. Both entities are sent whole,
	 * and the server matches the record by the old target and the time.
	 */
	@Override
	public <T> void changeHistoryRecordTarget(Entity oldTarget, Entity newTarget, long time, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("time", time);
		mParams.put("oldTarget", oldTarget);
		mParams.put("newTarget", newTarget);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_changeHistoryRecordTarget);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Updates a goal value for a user. Here the goal type is a plain String, while userType is the
	 * enum object and is converted by the parser.
	 */
	@Override
	public <T> void updateGoalData(Entity.EntityType userType, String userId, String type, double value, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("userType", userType);
		mParams.put("type", type);
		mParams.put("userId", userId);
		mParams.put("value", value);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateGoalData);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Asks whether firmware is available for a scale by its MAC address, parses the reply into
	 * DTOFirmwareResponse and returns the submitted request so it can be cancelled.
	 */
	@Override
	public <T> Request<?> checkFirmware(String scaleMac, RequestCallback<DTOFirmwareResponse> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("scaleMac", scaleMac);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_checkFirmware);
		// Assemble request
		GsonRequest<DTOFirmwareResponse> mRequest = new GsonRequest<DTOFirmwareResponse>(mUrl, mPostBody, DTOFirmwareResponse.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
		return mRequest;
	}

	/**
	 * Reports the device type together with its software and hardware versions for a scale. All
	 * four values are sent as strings.
	 */
	@Override
	public <T> void updateScaleSwVersion(String deviceType, String scaleMac, String swVersion, String hwVersion, RequestCallback<BaseObject> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("deviceType", deviceType);
		mParams.put("scaleMac", scaleMac);
		mParams.put("swVersion", swVersion);
		mParams.put("hwVersion", hwVersion);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateDeviceSwVersion);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Reports battery voltage as a float, unlike lowBatteryAlert, which sends its battery value as
	 * a double.
	 */
	@Override
	public <T> void updateScaleBattery(String macAddress, float voltage, RequestCallback<BaseObject> callback) {
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("macAddress", macAddress);
		mParams.put("voltage", voltage);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateScaleBattery);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Checks a code for a mobile number after the client-token wait. The reply is parsed into a
	 * Boolean, and a failed token check sends nothing.
	 */
	@Override
	public <T> void verifyCode(final VerificationCodeType type, final String mobile, final String code, final RequestCallback<Boolean> callback) {
		// Be sure the client got the effective token...
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			
			@Override
			public void onTokenAvailable() {
					// Assemble post body
					Map<String, Object> mParams = new HashMap<String, Object>();
					mParams.put("type", type);
					mParams.put("mobile", mobile);
					mParams.put("code", code);
					String mPostBody = parserRequestBodyFromMap(mParams);
					// Obtain api url
					String mUrl = obtainUrl(R.string.api_verifyCode);
					// Assemble request
					GsonRequest<Boolean> mRequest = new GsonRequest<Boolean>(mUrl, mPostBody, Boolean.class);
					// Append client token authorization
					appendClientTokenAuthorizationHeader(mRequest);
					// Submit request
					mRequest.setRequestCallback(callback);
					submitRequest(mRequest);
			}

			@Override
			public void onTokenInvalid(int errorCode, String message) {
				super.onTokenInvalid(errorCode, message);
				if(callback != null) {
					callback.onResponseError(errorCode, message);
				}
			}
		});
	}

	/**
	 * Saves the unit configuration. The enum value is sent through toString(), so weightUnitCfg
	 * must not be null, and the reply is the updated DTOUserProfile.
	 */
	@Override
	public <T> void updateUserConfig(GlobalSettings.ConfigUnit weightUnitCfg, RequestCallback<DTOUserProfile> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("configUnit", weightUnitCfg.toString());
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateUserConfig);
		// Assemble request
		GsonRequest<DTOUserProfile> mRequest = new GsonRequest<DTOUserProfile>(mUrl, mPostBody, DTOUserProfile.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
	/**
	 * Sends a weight value for a user, with the Entity nested under user and the value as a
	 * double.
	 */
	@Override
	public <T> void updateProgestationalWeight(Entity user, double value, RequestCallback<BaseObject> callback) {
		// Assemble post body
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("user", user);
		mParams.put("value", value);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_updateProgestationalWeight);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Serializes the whole DTOFwUpgradeFailureResponse as the body to report an upgrade status.
	 * The reply is parsed into BaseObject.
	 */
	@Override
	public <T> void setDeviceUpgradeStatus(DTOFwUpgradeFailureResponse param, RequestCallback<BaseObject> callback) {
		String mPostBody = parserRequestBodyFromObject(param);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_setDeviceUpgradeStatus);
		// Assemble request
		GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Start call that sends an empty JSON object and parses the reply into DTOAppStartResponse. It
	 * needs only the access-token header.
	 */
	@Override
	public <T> void start(RequestCallback<DTOAppStartResponse> callback) {
		{
			// Assemble post body
			String mPostBody = "{}";
			// Obtain api url
			String mUrl = obtainUrl(R.string.api_start);
			// Assemble request
			GsonRequest<DTOAppStartResponse> mRequest = new GsonRequest<DTOAppStartResponse>(mUrl, mPostBody, DTOAppStartResponse.class);
			// Append Authorization in header
			appendAccessTokenAuthorizationHeader(mRequest);
			// Submit request
			mRequest.setRequestCallback(callback);
			submitRequest(mRequest);
		}
	}

	/**
	 * Sends a target entity and an edc value to the ignore endpoint; the extra braces only scope
	 * the locals.
	 */
	@Override
	public <T> void ignoreInputAntenatalCheckData(Entity target, long edc, RequestCallback<BaseObject> callback) {
		{
			// Assemble post body
			Map<String, Object> mParams= new HashMap<String, Object>();
			mParams.put("target", target);
			mParams.put("edc", edc);
			String mPostBody = parserRequestBodyFromMap(mParams);
			// Obtain api url
			String mUrl = obtainUrl(R.string.api_ignoreInputAntenatalCheckData);
			// Assemble request
			GsonRequest<BaseObject> mRequest = new GsonRequest<BaseObject>(mUrl, mPostBody, BaseObject.class);
			// Append Authorization in header
			appendAccessTokenAuthorizationHeader(mRequest);
			// Submit request
			mRequest.setRequestCallback(callback);
			submitRequest(mRequest);
		}
	}

	/**
	 * Fetches the reference lines with a GET request whose body comes from an empty map, and
	 * parses the reply into a DTOReferenceLine array.
	 */
	@Override
	public <T> void retrieveGrowthReferenceLines(RequestCallback<DTOReferenceLine[]> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		String mPostBody = parserRequestBodyFromMap(mParams);
		String mUrl = obtainUrl(R.string.api_retrieveGrowthReferenceLines);
		// Assemble request
		GsonRequest<DTOReferenceLine[]> mRequest = new GsonRequest<DTOReferenceLine[]>(Request.Method.GET, mUrl, mPostBody, DTOReferenceLine[].class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Asks for the fetal gender result for a mother. The Entity is nested under the key mother,
	 * and the reply is parsed into DTOGenderResult.
	 */
	@Override
	public <T> void retrieveFetalGender(Entity mother, RequestCallback<DTOGenderResult> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("mother", mother);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrieveFetalGender);
		// Assemble request
		GsonRequest<DTOGenderResult> mRequest = new GsonRequest<DTOGenderResult>(mUrl, mPostBody, DTOGenderResult.class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Pages recommended documents by time and limit rather than by page number. With a limit of
	 * 20, each request asks for at most 20 entries at the given time. The reply is parsed into a
	 * DTODocument array.
	 */
	@Override
	public <T> void retrievePagingRecommendContents(DTODocument.DocumentType type, long time, int limit, RequestCallback<DTODocument[]> callback) {
		// Assemble post body
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("type", type);
		mParams.put("time", time);
		mParams.put("limit", limit);
		String mPostBody = parserRequestBodyFromMap(mParams);
		// Obtain api url
		String mUrl = obtainUrl(R.string.api_retrievePagingRecommendContents);
		// Assemble request
		GsonRequest<DTODocument[]> mRequest = new GsonRequest<DTODocument[]>(mUrl, mPostBody, DTODocument[].class);
		// Append Authorization in header
		appendAccessTokenAuthorizationHeader(mRequest);
		// Submit request
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	@Override
	public <T> void retrieveContentDetail(Entity.EntityType type, String id, RequestCallback<DTOContentDetail> callback) {
		// Wraps type and id into a new Entity so the body nests both under content, the same shape
		// addFavorite sends.
		Entity entity = new Entity(type, id);
		Map<String, Object> mParams= new HashMap<String, Object>();
		mParams.put("content", entity);
		String mPostBody = parserRequestBodyFromMap(mParams);
		String mUrl = obtainUrl(R.string.api_retrieveContentDetail);
		GsonRequest<DTOContentDetail> mRequest = new GsonRequest<DTOContentDetail>(mUrl, mPostBody, DTOContentDetail.class);
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	@Override
	public <T> void retrieveContentHomepageData(RequestCallback<DTOContentHomepage> callback) {
		String mUrl = obtainUrl(R.string.api_retrieveContentHomepageData);
		// The homepage request has no arguments, so its body is the literal "{}".
		GsonRequest<DTOContentHomepage> mRequest = new GsonRequest<DTOContentHomepage>(mUrl, "{}", DTOContentHomepage.class);
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	@Override
	public <T> void retrieveContentSummary(ContentType contentType, RequestCallback<DTOContentSummary> callback) {
		// The ContentType enum is placed into the map as an object and its conversion is left to
		// the parser.
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("contentType", contentType);
		String mPostBody = parserRequestBodyFromMap(mParams);
		String mUrl = obtainUrl(R.string.api_retrieveContentSummary);
		GsonRequest<DTOContentSummary> mRequest = new GsonRequest<DTOContentSummary>(mUrl, mPostBody, DTOContentSummary.class);
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	@Override
	public <T> void retrieveContentSeriesItems(String seriesId, RequestCallback<DTOContentItem[]> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		// Series items are requested by their series id alone, and the reply is parsed into a
		// DTOContentItem array.
		mParams.put("seriesId", seriesId);
		String mPostBody = parserRequestBodyFromMap(mParams);
		String mUrl = obtainUrl(R.string.api_retrieveContentSeriesItems);
		GsonRequest<DTOContentItem[]> mRequest = new GsonRequest<DTOContentItem[]>(mUrl, mPostBody, DTOContentItem[].class);
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}

	/**
	 * Pages content by category with a page number and a limit, unlike
	 * retrievePagingRecommendContents, which pages by time. For example, page 2 with a limit of 10
	 * is sent as those two integers together with the content type and category id.
	 */
	@Override
	public <T> void retrievePagingContents(ContentType contentType, String categoryId, int page, int limit, RequestCallback<DTOPagingContent> callback) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("contentType", contentType);
		mParams.put("categoryId", categoryId);
		mParams.put("page", page);
		mParams.put("limit", limit);
		String mPostBody = parserRequestBodyFromMap(mParams);
		String mUrl = obtainUrl(R.string.api_retrievePagingContents);
		GsonRequest<DTOPagingContent> mRequest = new GsonRequest<DTOPagingContent>(mUrl, mPostBody, DTOPagingContent.class);
		appendAccessTokenAuthorizationHeader(mRequest);
		mRequest.setRequestCallback(callback);
		submitRequest(mRequest);
	}
	
}
