// Stand-in for the app's REST backend: one request, with its path, body, query and token.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.util.Map;

/**
 * One request to the server stand-in: the environment and api names of its path, its JSON body,
 * query parameters and bearer token.
 */
public class Call {

	public final String environment;
	public final String api;
	public final String method;
	public final JsonElement body;
	public final Map<String, String> query;
	public final String token;
	/** The caller's IP address. */
	public final String address;
	private final RestServer server;

	Call(RestServer server, String environment, String api, String method, String body,
			Map<String, String> query, String token, String address) {
		this.server = server;
		this.address = address;
		this.environment = environment;
		this.api = api;
		this.method = method;
		this.body = body == null || body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
		this.query = query;
		this.token = token;
	}

	public <T> T body(Class<T> type) {
		return new Gson().fromJson(body, type);
	}

	/** The body's member (or the query parameter) of that name as text; null when absent. */
	public String text(String name) {
		if (body.isJsonObject()) {
			JsonElement e = ((JsonObject) body).get(name);
			if (e != null && !e.isJsonNull()) {
				return e.isJsonPrimitive() ? e.getAsString() : e.toString();
			}
		}
		return query.get(name);
	}

	public JsonElement member(String name) {
		return body.isJsonObject() ? ((JsonObject) body).get(name) : null;
	}

	/** The body's member of that name as an entity (type and id), else a refusal. */
	public Entity entity(String name) throws ApiError {
		JsonElement e = member(name);
		if (e == null || !e.isJsonObject()) {
			throw new ApiError(ErrorCode.INVALID_PARAMETER, "no target");
		}
		return server.gson.fromJson(e, Entity.class);
	}

	/** The account whose access token the request carries, else 401. */
	public Accounts.Account user() throws ApiError {
		Accounts.Account a = server.accounts.byAccessToken(token);
		if (a == null) {
			throw ApiError.unauthorized();
		}
		return a;
	}

	/** The request must carry a client token that authenticateClient handed out, else 401. */
	public void requireClient() throws ApiError {
		if (!server.accounts.isClientToken(token)) {
			throw ApiError.unauthorized();
		}
	}
}
