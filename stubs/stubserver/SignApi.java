/*
 * Part of the stand-in server (see StubServer): the endpoints of attendance sign-in.
 */
package stubserver;

final class SignApi {

	private SignApi() {
	}

	static void register(final StubServer s) {
	}
}
