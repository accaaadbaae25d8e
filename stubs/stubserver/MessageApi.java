/*
 * Part of the stand-in server (see StubServer): the endpoints of messaging.
 */
package stubserver;

final class MessageApi {

	private MessageApi() {
	}

	static void register(final StubServer s) {
	}
}
