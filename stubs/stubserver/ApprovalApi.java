/*
 * Part of the stand-in server (see StubServer): the endpoints of approvals.
 */
package stubserver;

final class ApprovalApi {

	private ApprovalApi() {
	}

	static void register(final StubServer s) {
	}
}
