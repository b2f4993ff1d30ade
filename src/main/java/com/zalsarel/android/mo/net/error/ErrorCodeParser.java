/*
 * Maps an application error code from the REST API to the string resource ID of a localized
 * message. NetErrorParser calls it for HTTP 400 replies, after reading the code from the error
 * body, and passes the result to TextUtil.trans. Codes with no mapping give 0, which is not a
 * valid Android resource ID.
 */
package com.zalsarel.android.mo.net.error;

import com.zalsarel.android.mo.R;

public class ErrorCodeParser {

	/**
	 * The result is an R.string ID, not the message text. Codes stacked on one label fall through
	 * and share a message. Each case label must be a distinct compile-time constant from
	 * ErrorCode, or the switch fails to compile.
	 */
	public static int getI18NMessageResourceWithErrorCode(int errorCode) {
		// 0 marks "no message"; every case below overwrites it before its break.
		int msgResId = 0;
		switch (errorCode) {
			// authentication 1000 ~ 1099
			case ErrorCode.CLIENT_AUTHENTICATION_ERROR :
				msgResId = R.string.error_client_authenticate_error;
				break;
			case ErrorCode.USER_AUTHENTICATION_ERROR :
				msgResId = R.string.net_error_authenticate_user_error;
				break;
			case ErrorCode.REFRESH_TOKEN_ERROR :
				msgResId = R.string.net_error_refresh_token_error;
				break;
			case ErrorCode.INVALID_USER_REGISTRATION_INPUT :
				msgResId = R.string.invalid_user_registration_input;
				break;
			// A generic unauthorized error and a wrong token show the same message, which is also
			// the one parseInvalidResponse uses for HTTP 401.
			case ErrorCode.UNAUTHORIZED_ERROR :
			case ErrorCode.WRONG_TOKEN :
				msgResId = R.string.unauthorized_error;
				break;
			// user 1100 ~ 1199
			case ErrorCode.USER_NOT_EXIST :
				msgResId = R.string.net_error_user_not_exist;
				break;
			// A duplicate user and a duplicate email address both show the same "already exists"
			// message.
			case ErrorCode.USER_ALREADY_EXIST :
			case ErrorCode.USER_EMAIL_ALREADY_EXIST :
				msgResId = R.string.net_error_user_alread_exist;
				break;
			case ErrorCode.USER_PROFILE_NOT_EXIST :
				msgResId = R.string.net_error_user_profile_not_exist;
				break;
			case ErrorCode.USER_PROFILE_UPDATE_ERROR :
				msgResId = R.string.net_error_user_profile_update_error;
				break;
			// The two email activation states, already activated and not yet activated, get
			// separate messages.
			case ErrorCode.USER_EMAIL_ACTIVATED :
				msgResId = R.string.user_email_activated;
				break;
			case ErrorCode.USER_EMAIL_NOT_ACTIVATED :
				msgResId = R.string.user_email_not_activated;
				break;

			// registration 1200 ~ 1299
			case ErrorCode.VERIFICATION_CODE_SEND_ERROR :
				msgResId = R.string.net_error_varification_code_error;
				break;
			case ErrorCode.INVALID_MOBILE_NUMBER :
				msgResId = R.string.net_error_invalid_mobile_number;
				break;
			case ErrorCode.INVALID_VERIFICATION_CODE :
				msgResId = R.string.net_error_invalid_varification;
				break;
			case ErrorCode.VERIFICATION_TIME_OUT :
				msgResId = R.string.verification_time_out;
				break;

			case ErrorCode.VERIFICATION_OUT_MAX_TIMES :
				msgResId = R.string.verification_out_max_times;
				break;

			case ErrorCode.VERIFICATION_LIMIT_TIMES :
				msgResId = R.string.verification_limit_times;
				break;
			// profile 1300 ~ 1399
			case ErrorCode.RETRIEVE_INFORMATION_ERROR :
				msgResId = R.string.net_error_retrieve_info_error;
				break;
			case ErrorCode.CONTENT_SHARE_ERROR :
				msgResId = R.string.net_error_content_share_error;
				break;
			// dashboard 1400 ~ 1499
			case ErrorCode.INVALID_GOAL_DATA_POINT :
				msgResId = R.string.net_error_invalid_goal_data_point;
				break;
			case ErrorCode.CREATE_FETAL_FAILED :
				msgResId = R.string.net_error_create_fetal_fail;
				break;

			// Third-party account codes: WeChat and QQ failures each map to their own message,
			// except for the grouped QQ cases further down.
			case ErrorCode.THIRD_PARTY_ACCOUNT_AUTHENTICATE_FAILED :
				msgResId = R.string.net_error_3rd_account_auth_failed;
				break;
			case ErrorCode.WEIXIN_INTVALID_AUTHORIZATION_CODE :
				msgResId = R.string.net_error_user_already_same_family;
				break;
			case ErrorCode.WEIXIN_AUTHENTICATE_FAILED :
				msgResId = R.string.net_error_weixin_auth_error;
				break;
			case ErrorCode.WEIXIN_GET_USER_INFO_FAILED :
				msgResId = R.string.net_error_weixin_get_user_info_failed;
				break;
			case ErrorCode.WEIXIN_OPEN_ID_ALREADY_BINDED :
				msgResId = R.string.net_error_weixin_open_id_already_binded;
				break;
			// Three QQ failures (bad token, bad openid and failed authentication) collapse into
			// one message, so the text does not tell them apart.
			case ErrorCode.QQ_INVALID_ACCESSTOKEN :
			case ErrorCode.QQ_INVALID_OPENID :
			case ErrorCode.QQ_AUTHENTICATE_FAILED :
				msgResId = R.string.qq_invalid_accesstoken;
				break;
			case ErrorCode.QQ_GET_USER_INFO_FAILED :
				msgResId = R.string.qq_get_user_info_failed;
				break;
			case ErrorCode.QQ_OPEN_ID_ALREADY_BINDED :
				msgResId = R.string.net_error_bind_qq_exist;
				break;
			case ErrorCode.QQ_INVALID_HEALTH_DATA :
				msgResId = R.string.qq_invalid_health_data;
				break;

			// foetal movement 1600 ~ 1699
			case ErrorCode.FM_ALREADY_BINDED :
				msgResId = R.string.net_error_bind_fm_exist;
				break;
			case ErrorCode.INVALID_3RDPARTY_ACCOUNT_TYPE :
				msgResId = R.string.invalid_3rdparty_account_type;
				break;
			// data point 2000 ~ 2099
			case ErrorCode.DATA_POINT_INSERTION_ERROR :
				msgResId = R.string.net_error_data_point_insert_error;
				break;
			case ErrorCode.NO_VALID_DATA_POINT_TO_INSERT :
				msgResId = R.string.no_valid_data_point_to_insert;
				break;
			case ErrorCode.DATA_NOT_EXIST :
				msgResId = R.string.data_not_exist;
				break;
			// estimate 2100 ~ 2199
			case ErrorCode.ESTIMATE_BODY_FAT_ERROR :
				msgResId = R.string.net_error_estimate_body_fat_error;
				break;
			case ErrorCode.ESTIMATE_FETAL_WEIGHT_ERROR :
				msgResId = R.string.net_error_estimate_fetal_weigt_error;
				break;
			case ErrorCode.HEALTH_STATUS_ERROR :
				msgResId = R.string.net_error_health_status_error;
				break;
			case ErrorCode.WEIGHT_CHANGE_ERROR :
				msgResId = R.string.net_error_weight_change_error;
				break;
			case ErrorCode.INVALID_ANTENATAL_CHECK_DATA :
				msgResId = R.string.invalid_antenatal_check_data;
				break;
			// Device 3000 ~ 3099
			case ErrorCode.DEVICE_NOT_EXIST :
				msgResId = R.string.net_error_device_not_exist;
				break;
			case ErrorCode.INVALID_DEVICE_ID :
				msgResId = R.string.net_error_invalid_device_id;
				break;
			case ErrorCode.INVALID_MAC_ADDRESS :
				msgResId = R.string.net_error_invalid_mac_address;
				break;
			case ErrorCode.INVALID_CONFIGURATION_VALUE :
				msgResId = R.string.net_error_invalid_configuration_error;
				break;
			// An unknown product and an invalid product model share one message.
			case ErrorCode.PRODUCT_NOT_EXIST :
			case ErrorCode.INVALID_PRODUCT_MODEL :
				msgResId = R.string.product_not_exist;
				break;
			case ErrorCode.DEVICE_HAVE_NOT_BINDED :
				msgResId = R.string.net_error_device_have_not_binded;
				break;
			case ErrorCode.DEVICE_ALREADY_BINDED :
				msgResId = R.string.net_error_device_already_binded;
				break;
			case ErrorCode.MESSAGE_NOT_EXIST :
				msgResId = R.string.net_error_message_not_exist;
				break;
			case ErrorCode.INVALID_IP :
				msgResId = R.string.invalid_ip;
				break;
			case ErrorCode.CITY_NOT_EXIST :
				msgResId = R.string.city_not_exist;
				break;
			// validation 4000 ~ 4999
			case ErrorCode.INVALID_PARAMETER :
				msgResId = R.string.net_error_invalid_parameter_error;
				break;
			case ErrorCode.PARAMETER_VALIDATION_ERROR :
				msgResId = R.string.net_error_parameter_validation_error;
				break;
			case ErrorCode.INVALID_DEVICE_TOKEN :
				msgResId = R.string.net_error_invalid_device_token;
				break;

			// Database Operation 5000 ~ ...
			case ErrorCode.DB_INSERT_ERROR :
				msgResId = R.string.net_error_db_insert_error;
				break;
			case ErrorCode.DB_RETRIEVE_ERROR :
				msgResId = R.string.net_error_db_retrieve_error;
				break;
			case ErrorCode.DB_SAVE_ERROR :
				msgResId = R.string.net_error_db_save_error;
				break;
			case ErrorCode.DB_DELETE_ERROR :
				msgResId = R.string.net_error_db_delete_error;
				break;
			case ErrorCode.DB_RECORD_NOT_EXIST :
				msgResId = R.string.net_error_record_not_exist;
				break;

			// Any code not listed lands here. parseInvalidResponse never passes in 0, but an
			// unlisted nonzero code still yields 0 as the resource ID.
			default :
				msgResId = 0;
				break;
		}
		return msgResId;
	}

}
