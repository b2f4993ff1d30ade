package stub.server;

/**
 * Scale configuration: Wi-Fi, display settings, cities, in the server stand-in.
 */
public class DeviceConfig {

	DeviceConfig(RestServer server) {
	}
}
