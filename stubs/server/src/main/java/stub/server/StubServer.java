package stub.server;

/** Stand-in for the app's server (filled by the network issue). */
public class StubServer {
}
