package stub.server;

/**
 * Bound scales, their binding, details and battery upkeep, in the server stand-in.
 */
public class Devices {

	Devices(RestServer server) {
	}
}
