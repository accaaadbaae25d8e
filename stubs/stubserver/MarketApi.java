/*
 * Part of the stand-in server (see StubServer): the endpoints of the sales map.
 */
package stubserver;

final class MarketApi {

	private MarketApi() {
	}

	static void register(final StubServer s) {
	}
}
