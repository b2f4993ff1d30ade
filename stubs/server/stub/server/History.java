package stub.server;

/**
 * Weight history, goals, charts, physique reports and antenatal check data, in the server stand-in.
 */
public class History {

	History(RestServer server) {
	}
}
