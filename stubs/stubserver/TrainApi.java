/*
 * Part of the stand-in server (see StubServer): the endpoints of training.
 */
package stubserver;

final class TrainApi {

	private TrainApi() {
	}

	static void register(final StubServer s) {
	}
}
