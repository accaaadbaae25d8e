/*
 * Part of the stand-in server (see StubServer): the endpoints of customers, products, promotions and questions.
 */
package stubserver;

final class CustomerApi {

	private CustomerApi() {
	}

	static void register(final StubServer s) {
	}
}
