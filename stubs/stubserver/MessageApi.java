/*
 * Part of the stand-in server (see StubServer): the endpoints of messaging.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MessageApi {

	private MessageApi() {
	}

	static void register(final StubServer s) {
		// 通讯录: 各分支机构及其员工 (员工的 SUPER_CODE 是分支机构的 ID)
		s.route("/oppein/messageHttp/getContactsList", req -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : s.table("branches")) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				JsonArray users = new JsonArray();
				for (JsonObject emp : s.find("employees", "SUPER_CODE", b.get("ID").getAsString())) {
					users.add(emp);
				}
				b.add("userArray", users);
				a.add(b);
			}
			return a;
		});
	}
}
