// Stand-in for the app's REST backend: accounts, sign-in, verification codes and the own profile.
package stub.server;

import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.ClientInfo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo.AccountType;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter.RegisterType;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.wxapi.WeiXinAPI;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Accounts of the server stand-in: client tokens, users with their sign-in names, passwords and
 * access tokens, and the endpoints that hand them out: verification codes (SMS and mail, written
 * to the log), registration with the wizard's profile, login by phone, mail, QQ or WeChat,
 * password reset, account binding, the own profile and state. It also answers as WeChat's OAuth
 * host (code for token) and serves the terms and privacy pages and the mail activation link.
 */
public class Accounts {

	/** The app's client credentials (ClientTokenManager). */
	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/** One user of the backend. */
	public static class Account {
		public final String userId = UUID.randomUUID().toString();
		public String mobile;
		public String email;
		public String password;
		public String pushClientId;
		/** False for a mail account until its activation link is opened. */
		public boolean activated = true;
		public final DTOUserProfile profile = new DTOUserProfile();
	}

	private static final String MOBILE = "1[3-9]\\d{9}";
	private static final String EMAIL = "[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";

	private final Set<String> clientTokens = new HashSet<>();
	private final Map<String, Account> byToken = new HashMap<>();
	/** Codes sent and not yet used, by type + ":" + mobile or mail. */
	private final Map<String, String> codes = new HashMap<>();
	/** WeChat: authorisation codes already exchanged, and the access tokens given for an open id. */
	private final Set<String> usedWxCodes = new HashSet<>();
	private final Map<String, String> wxTokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private static final Type GOALS = new TypeToken<List<GoalDataPoint>>() { }.getType();
	public final List<Account> all = new ArrayList<>();

	private final RestServer server;

	Accounts(RestServer server) {
		this.server = server;
		server.register("authenticateClient", call -> {
			if (!CLIENT_ID.equals(call.text("clientId")) || !CLIENT_SECRET.equals(call.text("clientSecret"))) {
				throw new ApiError(ErrorCode.CLIENT_AUTHENTICATION_ERROR, "unknown client");
			}
			ClientInfo info = new ClientInfo();
			info.setAccessToken(UUID.randomUUID().toString());
			clientTokens.add(info.getAccessToken());
			return info;
		});
		server.register("registerPushClient", call -> {
			Account a = call.user();
			if (call.text("jpushClientId") == null || !a.userId.equals(call.text("userId"))) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "push client of another user");
			}
			a.pushClientId = call.text("jpushClientId");
			return new Object();
		});
		server.register("sendVerificationCode", call -> {
			call.requireClient();
			VerificationCodeType type = VerificationCodeType.valueOf(call.text("type"));
			String email = call.text("email");
			if (email == null) {
				String mobile = call.text("mobile");
				if (mobile == null || !mobile.matches(MOBILE)) {
					throw new ApiError(ErrorCode.INVALID_MOBILE_NUMBER, "invalid mobile number");
				}
				Account a = byMobile(mobile);
				if (type == VerificationCodeType.REGISTER && a != null) {
					throw new ApiError(ErrorCode.USER_ALREADY_EXIST, "mobile already registered");
				} else if (type == VerificationCodeType.PASSWORD && a == null) {
					throw new ApiError(ErrorCode.USER_NOT_EXIST, "no such user");
				}
				RestServer.log("SMS to " + mobile + ": your verification code is " + newCode(type, mobile));
				return "sent";
			}
			Account a = byEmail(email);
			if (a == null) {
				throw new ApiError(ErrorCode.USER_NOT_EXIST, "no such user");
			} else if (type == VerificationCodeType.REGISTER) {
				if (a.activated) {
					throw new ApiError(ErrorCode.USER_EMAIL_ACTIVATED, "already activated");
				}
				mailActivation(a);
			} else if (!a.activated) {
				throw new ApiError(ErrorCode.USER_EMAIL_NOT_ACTIVATED, "not activated");
			} else {
				RestServer.log("mail to " + email + ": your password reset code is " + newCode(type, email));
			}
			return "sent";
		});
		server.register("verifyCode", call -> {
			call.requireClient();
			String code = codes.get(call.text("type") + ":" + call.text("mobile"));
			return code != null && code.equals(call.text("code"));
		});
		server.register("register", this::register);
		server.register("login", call -> {
			call.requireClient();
			return authentication(signIn(call));
		});
		server.register("resetPassword", call -> {
			call.requireClient();
			String name = call.text("userName");
			Account a = name == null ? null : name.contains("@") ? byEmail(name) : byMobile(name);
			if (a == null) {
				throw new ApiError(ErrorCode.USER_NOT_EXIST, "no such user");
			}
			checkPassword(call.text("password"));
			useCode(VerificationCodeType.PASSWORD, name, call.text("code"));
			a.password = call.text("password");
			return authentication(a);
		});
		server.register("bindAccount", call -> {
			Account a = call.user();
			AccountType type = AccountType.valueOf(call.text("accountType"));
			String openId = call.text("openId");
			if (type == AccountType.PASSWORD) {
				String mobile = call.text("userName");
				if (byMobile(mobile) != null) {
					throw new ApiError(ErrorCode.USER_ALREADY_EXIST, "mobile already bound");
				}
				checkPassword(call.text("password"));
				useCode(VerificationCodeType.REGISTER, mobile, call.text("code"));
				a.mobile = mobile;
				a.password = call.text("password");
				a.profile.setBindedMobile(mobile);
			} else if (type == AccountType.QQ) {
				checkQQ(openId, call.text("QQAccessToken"));
				if (byQQ(openId) != null) {
					throw new ApiError(ErrorCode.QQ_OPEN_ID_ALREADY_BINDED, "QQ already bound");
				}
				a.profile.setBindedQQOpenId(openId);
			} else if (type == AccountType.WEIXIN) {
				checkWeixin(openId, call.text("weixinAccessToken"));
				if (byWeixin(openId) != null) {
					throw new ApiError(ErrorCode.WEIXIN_OPEN_ID_ALREADY_BINDED, "WeChat already bound");
				}
				a.profile.setBindedWechatOpenId(openId);
			} else {
				throw new ApiError(ErrorCode.INVALID_3RDPARTY_ACCOUNT_TYPE, "cannot bind " + type);
			}
			return a.profile;
		});
		server.register("logout", call -> {
			Account a = call.user();
			byToken.remove(call.token);
			if (a.pushClientId != null && a.pushClientId.equals(call.text("jpushClientId"))) {
				a.pushClientId = null;
			}
			return "logged out";
		});
		server.register("retrieveUserProfile", call -> call.user().profile);
		server.register("saveUserProfile", call -> {
			Account a = call.user();
			DTOUserProfile p = call.body(DTOUserProfile.class);
			if (p.getFullName() == null || p.getFullName().trim().isEmpty() || p.getHeight() <= 0
					|| p.getBirthday() <= 0 || p.getBirthday() > System.currentTimeMillis()) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "name, height and birthday are needed");
			}
			a.profile.setProfilePicture(p.getProfilePicture());
			a.profile.setFullName(p.getFullName());
			a.profile.setLastName(p.getLastName());
			a.profile.setGender(p.getGender());
			a.profile.setBirthday(p.getBirthday());
			a.profile.setHeight(p.getHeight());
			a.profile.setRace(p.getRace());
			return "saved";
		});
		server.register("changeState", call -> {
			Account a = call.user();
			DTOUserProfile p = call.body(DTOUserProfile.class);
			setState(a.profile, p.getState(), server.gson.fromJson(call.member("goalDataPoints"), GOALS));
			return a.profile;
		});
		server.register("/sns/oauth2/access_token", this::weixinAccessToken);
		server.register("/terms", call -> "Terms of service: use the app and the scale as described; "
				+ "your data is kept for your account only.");
		server.register("/privacy", call -> "Privacy: your measurements and profile are stored for your "
				+ "account and shared only with the family members you choose.");
		server.register("/activate", call -> {
			useCode(VerificationCodeType.REGISTER, call.text("email"), call.text("code"));
			Account a = byEmail(call.text("email"));
			a.activated = true;
			return "Your account " + a.email + " is activated.";
		});
	}

	/**
	 * PASSWORD and EMAIL create an account from name and password (with the SMS code, or followed by
	 * an activation mail); UPDATE_PROFILE completes the caller's profile; QQ and WEIXIN create the
	 * account of a new third-party user with the wizard's profile.
	 */
	private Object register(Call call) throws ApiError {
		RegisterType type = call.text("registerType") == null ? null : RegisterType.valueOf(call.text("registerType"));
		if (type == RegisterType.UPDATE_PROFILE) {
			Account a = call.user();
			setProfile(a.profile, call);
			return authentication(a);
		}
		call.requireClient();
		String name = call.text("userName");
		Account a;
		if (type == RegisterType.PASSWORD) {
			if (name == null || !name.matches(MOBILE)) {
				throw new ApiError(ErrorCode.INVALID_MOBILE_NUMBER, "invalid mobile number");
			} else if (byMobile(name) != null) {
				throw new ApiError(ErrorCode.USER_ALREADY_EXIST, "mobile already registered");
			}
			checkPassword(call.text("password"));
			useCode(VerificationCodeType.REGISTER, name, call.text("code"));
			a = add(name, null, call.text("password"));
		} else if (type == RegisterType.EMAIL) {
			if (name == null || !name.matches(EMAIL)) {
				throw new ApiError(ErrorCode.INVALID_USER_REGISTRATION_INPUT, "invalid mail address");
			} else if (byEmail(name) != null) {
				throw byEmail(name).activated ? new ApiError(ErrorCode.USER_EMAIL_ALREADY_EXIST, "mail already registered")
						: new ApiError(ErrorCode.USER_EMAIL_NOT_ACTIVATED, "mail not activated");
			}
			checkPassword(call.text("password"));
			a = add(null, name, call.text("password"));
			a.activated = false;
			mailActivation(a);
			JsonObject reply = new JsonObject();
			reply.add("userProfile", server.gson.toJsonTree(a.profile));
			reply.addProperty("registerCompleted", false);
			return reply;
		} else if (type == RegisterType.QQ || type == RegisterType.WEIXIN) {
			String openId = call.text("openId");
			// The wizard's values are checked before the account exists.
			setProfile(new DTOUserProfile(), call);
			if (type == RegisterType.QQ) {
				checkQQ(openId, call.text("accessToken"));
				if (byQQ(openId) != null) {
					throw new ApiError(ErrorCode.QQ_OPEN_ID_ALREADY_BINDED, "QQ already registered");
				}
			} else {
				checkWeixin(openId, call.text("accessToken"));
				if (byWeixin(openId) != null) {
					throw new ApiError(ErrorCode.WEIXIN_OPEN_ID_ALREADY_BINDED, "WeChat already registered");
				}
			}
			a = add(null, null, null);
			setProfile(a.profile, call);
			if (type == RegisterType.QQ) {
				a.profile.setBindedQQOpenId(openId);
			} else {
				a.profile.setBindedWechatOpenId(openId);
			}
		} else {
			throw new ApiError(ErrorCode.INVALID_USER_REGISTRATION_INPUT, "unsupported registration " + type);
		}
		return authentication(a);
	}

	/** The wizard's profile fields of a register request; all are needed. */
	private void setProfile(DTOUserProfile profile, Call call) throws ApiError {
		DTOUserProfile p = call.body(DTOUserProfile.class);
		if (p.getFullName() == null || p.getFullName().trim().isEmpty() || p.getGender() == null
				|| p.getHeight() <= 0 || p.getBirthday() <= 0 || p.getBirthday() > System.currentTimeMillis()) {
			throw new ApiError(ErrorCode.INVALID_USER_REGISTRATION_INPUT, "name, gender, height and birthday are needed");
		}
		setState(profile, p.getState(), p.getGoal());
		profile.setFullName(p.getFullName());
		profile.setLastName(p.getLastName());
		profile.setProfilePicture(p.getProfilePicture());
		profile.setGender(p.getGender());
		profile.setRace(p.getRace());
		profile.setBirthday(p.getBirthday());
		profile.setHeight(p.getHeight());
		profile.setConfigUnit(p.getConfigUnit());
	}

	/**
	 * A state with the goal it needs: the due date while pregnant, the baby's birthday after
	 * birth, else a goal weight. A date goal is also the goal's GOAL_DATE, which the state screens
	 * show; the due date is kept as the profile's edc.
	 */
	private static void setState(DTOUserProfile profile, PhysicalState state, List<GoalDataPoint> goal)
			throws ApiError {
		GoalDataPoint.GoalDataPointType needed = state == PhysicalState.PREGNANT ? GoalDataPoint.GoalDataPointType.EDC
				: state == PhysicalState.POSTPARTUM ? GoalDataPoint.GoalDataPointType.BABY_BIRTHDAY
						: GoalDataPoint.GoalDataPointType.GOAL_WEIGHT;
		Double value = null;
		for (GoalDataPoint dp : goal == null ? new ArrayList<GoalDataPoint>() : goal) {
			if (dp.getType() == needed && value == null) {
				value = dp.getValue();
			}
		}
		if (state == null || value == null || value <= 0) {
			throw new ApiError(ErrorCode.INVALID_GOAL_DATA_POINT, "goal " + needed + " needed for " + state);
		}
		goal = new ArrayList<>(goal);
		if (needed != GoalDataPoint.GoalDataPointType.GOAL_WEIGHT) {
			goal.add(new GoalDataPoint(GoalDataPoint.GoalDataPointType.GOAL_DATE, value));
		}
		profile.setState(state);
		profile.setGoal(goal);
		profile.setEdc(state == PhysicalState.PREGNANT ? value.longValue() : null);
	}

	/** The account a login names, its password or third-party token checked. */
	private Account signIn(Call call) throws ApiError {
		AccountType type = AccountType.valueOf(call.text("accountType"));
		String openId = call.text("openId");
		Account a;
		if (type == AccountType.QQ) {
			checkQQ(openId, call.text("QQAccessToken"));
			a = byQQ(openId);
		} else if (type == AccountType.WEIXIN) {
			checkWeixin(openId, call.text("weixinAccessToken"));
			a = byWeixin(openId);
		} else {
			a = type == AccountType.EMAIL ? byEmail(call.text("userName")) : byMobile(call.text("userName"));
		}
		if (a == null) {
			throw new ApiError(ErrorCode.USER_NOT_EXIST, "no such user");
		} else if ((type == AccountType.PASSWORD || type == AccountType.EMAIL)
				&& (a.password == null || !a.password.equals(call.text("password")))) {
			throw new ApiError(ErrorCode.USER_AUTHENTICATION_ERROR, "wrong password");
		} else if (!a.activated) {
			throw new ApiError(ErrorCode.USER_EMAIL_NOT_ACTIVATED, "mail not activated");
		}
		return a;
	}

	/**
	 * WeChat's OAuth code exchange: the app's id and secret, a single-use code "openid.nonce" that
	 * the WeChat app handed out; errors come as WeChat gives them, errcode and errmsg.
	 */
	private Object weixinAccessToken(Call call) {
		String code = call.text("code");
		JsonObject reply = new JsonObject();
		if (!WeiXinAPI.APP_ID.equals(call.text("appid")) || !WeiXinAPI.APP_SECRET.equals(call.text("secret"))) {
			reply.addProperty("errcode", 40125);
			reply.addProperty("errmsg", "invalid appid or secret");
		} else if (!"authorization_code".equals(call.text("grant_type"))) {
			reply.addProperty("errcode", 40002);
			reply.addProperty("errmsg", "invalid grant_type");
		} else if (code == null || code.indexOf('.') <= 0 || !usedWxCodes.add(code)) {
			reply.addProperty("errcode", 40029);
			reply.addProperty("errmsg", "invalid code");
		} else {
			// The open id is the text before the first dot of the code; WeChat's real codes are
			// opaque and carry no open id, and WeChat finds the user from its own record of the
			// code.
			String openId = code.substring(0, code.indexOf('.'));
			String token = UUID.randomUUID().toString().replace("-", "");
			// The token is kept with no expiry, though the reply states expires_in 7200 seconds as
			// WeChat does; a real WeChat access token stops working after that time.
			wxTokens.put(token, openId);
			reply.addProperty("access_token", token);
			reply.addProperty("expires_in", 7200);
			reply.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
			reply.addProperty("openid", openId);
			reply.addProperty("scope", "snsapi_userinfo");
			// The unionid here comes from the open id alone; WeChat instead gives one unionid per
			// user, shared by all apps of the same developer account.
			reply.addProperty("unionid", "u" + UUID.nameUUIDFromBytes(openId.getBytes(StandardCharsets.UTF_8))
					.toString().replace("-", ""));
		}
		RestServer.log("WeChat OAuth code " + code + " -> " + reply);
		return reply;
	}

	private void checkWeixin(String openId, String token) throws ApiError {
		if (openId == null || !openId.equals(wxTokens.get(token))) {
			throw new ApiError(ErrorCode.WEIXIN_AUTHENTICATE_FAILED, "WeChat token not valid for this open id");
		}
	}

	private static void checkQQ(String openId, String token) throws ApiError {
		if (openId == null || openId.isEmpty()) {
			throw new ApiError(ErrorCode.QQ_INVALID_OPENID, "no QQ open id");
		} else if (token == null || token.isEmpty()) {
			throw new ApiError(ErrorCode.QQ_INVALID_ACCESSTOKEN, "no QQ access token");
		}
	}

	private static void checkPassword(String password) throws ApiError {
		if (password == null || password.length() < 6 || password.length() > 16) {
			throw new ApiError(ErrorCode.INVALID_USER_REGISTRATION_INPUT, "password of 6 to 16 characters needed");
		}
	}

	private String newCode(VerificationCodeType type, String target) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(type + ":" + target, code);
		return code;
	}

	/** A code must match the last one sent to the target for that purpose; it is then used up. */
	private void useCode(VerificationCodeType type, String target, String code) throws ApiError {
		if (code == null || !code.equals(codes.get(type + ":" + target))) {
			throw new ApiError(ErrorCode.INVALID_VERIFICATION_CODE, "wrong verification code");
		}
		codes.remove(type + ":" + target);
	}

	private void mailActivation(Account a) {
		RestServer.log("mail to " + a.email + ": activate your account at " + activationLink(a.email, newCode(
				VerificationCodeType.REGISTER, a.email)));
	}

	private String activationLink(String email, String code) {
		return "http://127.0.0.1:" + server.port + "/activate?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
				+ "&code=" + code;
	}

	/** The code last sent (by SMS or mail) to a mobile number or mail address for that purpose, or null. */
	public String sentCode(VerificationCodeType type, String target) {
		return codes.get(type + ":" + target);
	}

	/** The activation link last mailed to the address, or null. */
	public String activationLink(String email) {
		String code = sentCode(VerificationCodeType.REGISTER, email);
		return code == null ? null : activationLink(email, code);
	}

	private Account find(Predicate<Account> match) {
		for (Account a : all) {
			if (match.test(a)) {
				return a;
			}
		}
		return null;
	}

	private Account byMobile(String mobile) {
		return mobile == null ? null : find(a -> mobile.equals(a.mobile));
	}

	private Account byEmail(String email) {
		return email == null ? null : find(a -> email.equalsIgnoreCase(a.email));
	}

	private Account byQQ(String openId) {
		return openId == null ? null : find(a -> openId.equals(a.profile.getBindedQQOpenId()));
	}

	private Account byWeixin(String openId) {
		return openId == null ? null : find(a -> openId.equals(a.profile.getBindedWechatOpenId()));
	}

	boolean isClientToken(String token) {
		return token != null && clientTokens.contains(token);
	}

	public Account byAccessToken(String token) {
		return token == null ? null : byToken.get(token);
	}

	/** A new access token for the account. */
	public String issueToken(Account a) {
		String token = UUID.randomUUID().toString();
		byToken.put(token, a);
		return token;
	}

	/** A new user signed in by mobile number or mail and password. */
	public Account add(String mobile, String email, String password) {
		Account a = new Account();
		a.mobile = mobile;
		a.email = email;
		a.password = password;
		a.profile.setUserId(a.userId);
		a.profile.setBindedMobile(mobile);
		a.profile.setBindedEmail(email);
		all.add(a);
		return a;
	}

	/** The reply of a sign-in: the profile and a new access token. */
	public JsonObject authentication(Account a) {
		JsonObject token = new JsonObject();
		token.addProperty("accessToken", issueToken(a));
		JsonObject auth = new JsonObject();
		auth.add("userProfile", server.gson.toJsonTree(a.profile));
		auth.add("userRegistrationResponse", token);
		auth.addProperty("registerCompleted", a.profile.getGender() != null);
		return auth;
	}

	public Account byUserId(String userId) {
		for (Account a : all) {
			if (a.userId.equals(userId)) {
				return a;
			}
		}
		return null;
	}
}
