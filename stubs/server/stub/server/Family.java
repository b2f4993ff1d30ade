package stub.server;

/**
 * Family members, QR binding, member timelines and moments, in the server stand-in.
 */
public class Family {

	Family(RestServer server) {
	}
}
