/*
 * Part of the stand-in server (see StubServer): the endpoints of main page, settings, password retrieval and notices.
 */
package stubserver;

final class MainApi {

	private MainApi() {
	}

	static void register(final StubServer s) {
	}
}
