package stub.server;

/**
 * Weighings: preparation, analysed results, pending measurements, home analytics and the start call, in the server stand-in.
 */
public class Measurements {

	Measurements(RestServer server) {
	}
}
