/*
 * Part of the stand-in server (see StubServer): the endpoints of install call-backs.
 */
package stubserver;

final class InstallApi {

	private InstallApi() {
	}

	static void register(final StubServer s) {
	}
}
