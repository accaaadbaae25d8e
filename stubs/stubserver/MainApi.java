/*
 * Part of the stand-in server (see StubServer): the endpoints of main page, settings, password retrieval and notices.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

final class MainApi {

	private static final Random RANDOM = new Random();

	private MainApi() {
	}

	static void register(final StubServer s) {
		registerUser(s);
		registerNotices(s);
	}

	private static void registerUser(final StubServer s) {
		// 个人信息: 头像存为文件路径, 返回时拼成完整地址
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
		// 只改可编辑的电话、心情, headUrl 不空时是新头像的 Base64
		s.route("/oppein/userHttp/updatePersonalInfo", req -> {
			JsonObject msg = JsonParser.parseString(req.get("str")).getAsJsonObject();
			String empId = msg.get("empId").getAsString();
			JsonObject info = s.first("personalInfo", "empId", empId);
			if (info == null) {
				return result("isUpdate", false, "用户不存在");
			}
			String head = msg.has("headUrl") ? msg.get("headUrl").getAsString() : "";
			synchronized (s) {
				info.add("phoneNumber", msg.get("phoneNumber"));
				info.add("mood", msg.get("mood"));
				if (!head.isEmpty()) {
					String path = "/file/head/" + empId + ".jpg";
					s.putFile(path, Base64.getMimeDecoder().decode(head));
					info.addProperty("headUrl", path);
				}
			}
			return result("isUpdate", true, "");
		});
		s.route("/oppein/feedbackHttp/addFeedback", req -> {
			String content = req.get("content");
			if (s.first("users", "userId", req.get("userId")) == null) {
				return result("isYes", false, "用户不存在");
			}
			if (content == null || content.trim().isEmpty()) {
				return result("isYes", false, "反馈内容不能为空");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", req.get("userId"));
			row.addProperty("content", content);
			row.addProperty("createTime", now());
			synchronized (s) {
				s.table("feedback").add(row);
			}
			return result("isYes", true, "");
		});
		// 找回密码: 向绑定的邮箱发验证码(这里记在 resetCodes 里), 验证码也返回给客户端比对
		s.route("/oppein/userHttp/setEmail", req -> {
			String email = req.get("emailAddress");
			JsonObject o = result("isEmail", false, "该邮箱未绑定账号");
			o.addProperty("validation", "");
			if (s.first("personalInfo", "email", email) == null) {
				return o;
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			synchronized (s) {
				removeRows(s, "resetCodes", "email", email);
				JsonObject row = new JsonObject();
				row.addProperty("email", email);
				row.addProperty("validation", code);
				s.table("resetCodes").add(row);
			}
			o = result("isEmail", true, "");
			o.addProperty("validation", code);
			return o;
		});
		// 新密码是明文; 只有发过验证码的邮箱可以改, 改后验证码作废
		s.route("/oppein/userHttp/forgetpwd", req -> {
			String email = req.get("email");
			String pwd = req.get("newPwd");
			JsonObject info = s.first("personalInfo", "email", email);
			if (info == null || s.first("resetCodes", "email", email) == null) {
				return result("isUpdate", false, "请先获取验证码");
			}
			if (pwd == null || pwd.isEmpty()) {
				return result("isUpdate", false, "新密码不能为空");
			}
			synchronized (s) {
				s.first("users", "userId", info.get("empId").getAsString()).addProperty("password", pwd);
				removeRows(s, "resetCodes", "email", email);
			}
			return result("isUpdate", true, "");
		});
	}

	private static void registerNotices(final StubServer s) {
		// 通知列表: 按用户、类型(c 厂家 / w 网点)、状态(1 已读, 其余未读)筛选, 新的在前, 每页5条
		s.route("/oppein/noticeHttp/queryNotice", req -> {
			boolean read = "1".equals(req.get("state"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : s.find("notices", "userId", req.get("userId"))) {
				if (n.get("type").getAsString().equals(req.get("type")) && "1".equals(n.get("state").getAsString()) == read) {
					rows.add(pick(n, "noticeId", "title", "urgency", "creatTime", "context", "state"));
				}
			}
			rows.sort((a, b) -> b.get("creatTime").getAsString().compareTo(a.get("creatTime").getAsString()));
			return StubServer.page(rows, req.getInt("pages", 1), 5);
		});
		// 通知详情: 看过即标为已读
		s.route("/oppein/noticeHttp/queryNoticeInfo", req -> {
			JsonObject n = notice(s, req);
			if (n == null) {
				return new JsonObject();
			}
			synchronized (s) {
				n.addProperty("state", "1");
			}
			JsonObject o = pick(n, "title", "sender", "context", "attchment");
			o.add("createTime", n.get("creatTime"));
			return o;
		});
		s.route("/oppein/noticeHttp/deleteNotice", req -> {
			JsonObject n = notice(s, req);
			if (n == null) {
				return result("isDelete", false, "通知不存在");
			}
			synchronized (s) {
				s.table("notices").remove(n);
			}
			JsonObject o = new JsonObject();
			o.addProperty("isDelete", true);
			return o;
		});
		// 附件: 只按 noticeId 找文件; 没有附件时 404
		s.route("/oppein/notice/download", req -> {
			JsonObject n = s.first("notices", "noticeId", req.get("noticeId"));
			return n == null || n.get("file").getAsString().isEmpty() ? null : s.file(n.get("file").getAsString());
		});
	}

	/** The user's notice named by the request, or null. */
	private static JsonObject notice(StubServer s, StubServer.Req req) {
		JsonObject n = s.first("notices", "noticeId", req.get("noticeId"));
		return n != null && n.get("userId").getAsString().equals(req.get("userId")) ? n : null;
	}

	private static JsonObject pick(JsonObject row, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			o.add(f, row.get(f));
		}
		return o;
	}

	private static JsonObject result(String key, boolean ok, String error) {
		JsonObject o = new JsonObject();
		o.addProperty(key, ok);
		o.addProperty("error", error);
		return o;
	}

	private static void removeRows(StubServer s, String table, String field, String value) {
		JsonArray t = s.table(table);
		for (JsonElement e : s.find(table, field, value)) {
			t.remove(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
