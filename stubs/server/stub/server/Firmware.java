package stub.server;

/**
 * Firmware versions, firmware files and upgrade states, in the server stand-in.
 */
public class Firmware {

	Firmware(RestServer server) {
	}
}
