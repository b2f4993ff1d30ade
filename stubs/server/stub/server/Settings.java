package stub.server;

/**
 * App version check and user settings (units), in the server stand-in.
 */
public class Settings {

	Settings(RestServer server) {
	}
}
