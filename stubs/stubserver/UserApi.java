/*
 * Part of the stand-in server (see StubServer): login, the main page's counts and slide show.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class UserApi {

	private UserApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/userHttp/login", req -> login(s, req));
		s.route("/oppein/userHttp/getMainPageInfo", req -> {
			String userId = req.get("userId");
			int questions = 0;
			for (JsonObject q : s.find("questions", "userId", userId)) {
				questions += "0".equals(q.get("status").getAsString()) ? 1 : 0;
			}
			int notices = 0;
			for (JsonObject n : s.find("notices", "userId", userId)) {
				notices += "1".equals(n.get("state").getAsString()) ? 0 : 1;
			}
			JsonObject o = new JsonObject();
			o.addProperty("question", questions);
			o.addProperty("notice", notices);
			return o;
		});
		s.route("/oppein/chartsHttp/queryAccessoryList", req -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : s.table("mainPictures")) {
				JsonObject p = new JsonObject();
				p.addProperty("path", s.baseUrl() + e.getAsJsonObject().get("path").getAsString());
				a.add(p);
			}
			return a;
		});
	}

	private static JsonObject login(StubServer s, StubServer.Req req) throws Exception {
		JsonObject user = s.first("users", "loginName", req.get("loginName"));
		JsonObject o = new JsonObject();
		if (user == null || !md5(user.get("password").getAsString()).equals(req.get("password"))) {
			o.addProperty("isLogin", false);
			o.addProperty("error", user == null ? "用户名不存在" : "密码错误");
			return o;
		}
		for (String key : new String[] { "userId", "loginName", "userName", "headUrl", "userCode", "departMent", "phone", "isActive", "isSecurity" }) {
			o.add(key, user.get(key));
		}
		o.add("securityName", user.get("security"));
		JsonObject app = s.table("app").get(0).getAsJsonObject();
		o.add("versionNum", app.get("versionNum"));
		o.add("msg", app.get("msg"));
		o.addProperty("versionUrl", s.baseUrl() + app.get("versionUrl").getAsString());
		o.addProperty("isLogin", true);
		return o;
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
