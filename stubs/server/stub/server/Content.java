package stub.server;

/**
 * The content library: articles, recipes, series and videos, from a data file beside it, in the server stand-in.
 */
public class Content {

	Content(RestServer server) {
	}
}
