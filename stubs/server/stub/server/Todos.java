package stub.server;

/**
 * Messages and shared to-dos, in the server stand-in.
 */
public class Todos {

	Todos(RestServer server) {
	}
}
