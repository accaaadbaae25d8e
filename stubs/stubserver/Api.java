/*
 * Part of the stand-in server (see StubServer): registers each part's endpoints.
 */
package stubserver;

final class Api {

	private Api() {
	}

	static void register(StubServer s) {
		UserApi.register(s);
		MainApi.register(s);
		CustomerApi.register(s);
		ApprovalApi.register(s);
		OrderApi.register(s);
		InstallApi.register(s);
		MarketApi.register(s);
		FlowApi.register(s);
		SignApi.register(s);
		TrainApi.register(s);
		MessageApi.register(s);
	}
}
