// Stand-in for the app's REST backend: a refusal with its HTTP status and the app's error code.
package stub.server;

/**
 * A refusal of the server stand-in: HTTP status (400 unless said otherwise) with the application
 * error code that the app's NetErrorParser reads from {"error": {"code": …, "message": …}}.
 */
public class ApiError extends Exception {

	final int status;
	final int code;

	public ApiError(int code, String message) {
		this(400, code, message);
	}

	public ApiError(int status, int code, String message) {
		super(message);
		this.status = status;
		this.code = code;
	}

	/** 401: no valid token in the Authorization header. */
	static ApiError unauthorized() {
		return new ApiError(401, 0, "unauthorized");
	}
}
