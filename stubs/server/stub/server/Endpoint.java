// Stand-in for the app's REST backend: one endpoint's handler.
package stub.server;

/**
 * One REST endpoint of the server stand-in; its reply object is written as JSON by Gson.
 */
public interface Endpoint {
	Object handle(Call call) throws ApiError;
}
