/*
 * Part of the stand-in server (see StubServer): registers each part's endpoints.
 */
package stubserver;

final class Api {

	private Api() {
	}

	static void register(StubServer s) {
		UserApi.register(s);
	}
}
