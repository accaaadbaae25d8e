/*
 * Part of the stand-in server (see StubServer): the endpoints of orders.
 */
package stubserver;

final class OrderApi {

	private OrderApi() {
	}

	static void register(final StubServer s) {
	}
}
