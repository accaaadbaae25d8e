/*
 * Part of the stand-in server (see StubServer): the endpoints of customer flow.
 */
package stubserver;

final class FlowApi {

	private FlowApi() {
	}

	static void register(final StubServer s) {
	}
}
