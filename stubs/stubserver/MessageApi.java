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
		// 员工名片 (与个人中心同一地址): 按 empId 取个人资料, 头像路径拼成完整地址
		s.route("/oppein/userHttp/getPersonalInfo", req -> {
			JsonObject info = s.first("personalInfo", "empId", req.get("userId"));
			if (info == null) {
				return "1";
			}
			JsonObject o = info.deepCopy();
			String head = o.get("headUrl").getAsString();
			o.addProperty("headUrl", head.isEmpty() ? "" : s.baseUrl() + head);
			return o;
		});
	}
}
