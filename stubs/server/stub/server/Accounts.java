package stub.server;

import com.zalsarel.android.mo.domain.dto.ClientInfo;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts of the server stand-in: client tokens, users with their sign-in names, passwords and
 * access tokens, and the endpoints that hand them out.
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
		public final DTOUserProfile profile = new DTOUserProfile();
	}

	private final Set<String> clientTokens = new HashSet<>();
	private final Map<String, Account> byToken = new HashMap<>();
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
