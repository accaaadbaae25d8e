/*
 * Part of the stand-in server (see StubServer): the endpoints of attendance sign-in. Each employee signs from the
 * one device registered for them (table signDevices); a day's signs are one row of table signs; the app checks the
 * distance to the sign sites itself, the server refuses a second sign of the same kind on a day and asks first on a
 * rest day (table signRestDays) or for a sign-out with no sign-in that day (night-shift rest).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

final class SignApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private SignApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/app/sign/checkregister", req -> device(s, req.get("empId"), req.get("phoneId"), false));
		s.route("/oppein/app/sign/empphoneregister", req -> device(s, req.get("empId"), req.get("phoneId"), true));
		s.route("/oppein/app/sign/initialize", req -> initialize(s, req.get("userId")));
		s.route("/oppein/app/sign/savesign", req -> save(s, req));
		s.route("/oppein/app/sign/signlist", req -> {
			List<JsonObject> rows = s.find("signs", "userId", req.get("userId"));
			rows.removeIf(r -> !r.get("day").getAsString().startsWith(req.get("beginTime")));
			rows.sort((a, b) -> b.get("day").getAsString().compareTo(a.get("day").getAsString()));
			JsonObject o = new JsonObject();
			o.addProperty("days", String.valueOf(rows.size()));
			o.add("data", StubServer.page(rows, req.getInt("pages", 1), 5));
			return o;
		});
	}

	/** Checks (or, when register, makes) the link of an employee to a device: result 0 refused, 1 unregistered / registered, 2 this device. */
	private static JsonObject device(StubServer s, String empId, String phoneId, boolean register) {
		synchronized (s) {
			JsonObject mine = s.first("signDevices", "empId", empId);
			JsonObject taken = s.first("signDevices", "phoneId", phoneId);
			if (mine != null && !mine.get("phoneId").getAsString().equals(phoneId)) {
				return result("0", "您已在其他设备上注册，请使用注册的设备签到");
			}
			if (mine == null && taken != null) {
				return result("0", "该设备已被其他员工注册");
			}
			if (mine != null) {
				return result("2", "设备已注册");
			}
			if (!register) {
				return result("1", "该设备尚未注册，是否注册为考勤设备？");
			}
			JsonObject d = new JsonObject();
			d.addProperty("empId", empId);
			d.addProperty("phoneId", phoneId);
			s.table("signDevices").add(d);
			return result("1", "注册成功");
		}
	}

	private static JsonObject initialize(StubServer s, String userId) {
		JsonObject today = today(s, userId);
		boolean up = today != null && today.has("upSignTime");
		boolean down = today != null && today.has("downSignTime");
		JsonObject o = new JsonObject();
		o.addProperty("state", up && down ? "4" : down ? "3" : up ? "2" : "1");
		o.add("address", s.table("signSites"));
		o.add("time", s.table("signTimes"));
		o.add("sign", today == null ? new JsonObject() : today);
		return o;
	}

	/** type 1 signs in, 2 signs out; flag "3" confirms a rest day, night "4" a sign-out with no sign-in. */
	private static JsonObject save(StubServer s, StubServer.Req req) {
		String userId = req.get("userId");
		String side = "1".equals(req.get("type")) ? "up" : "down";
		String word = "up".equals(side) ? "签到" : "签退";
		synchronized (s) {
			JsonObject row = today(s, userId);
			String day = LocalDateTime.now().toLocalDate().toString();
			if (row != null && row.has(side + "SignTime")) {
				return result("2", "今天" + word + "已完成，请勿重复" + word + "！");
			}
			if (s.first("signRestDays", "day", day) != null && !"3".equals(req.get("flag"))) {
				return result("3", "今天是非工作日，确定要" + word + "吗？");
			}
			if (row == null && "down".equals(side) && !"4".equals(req.get("night"))) {
				return result("4", "今天没有上班签到记录，是否按夜班正常休息签退？");
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("userId", userId);
				row.addProperty("day", day);
				row.add("upTime", s.table("signTimes").get(0).getAsJsonObject().get("MVALUE"));
				row.add("downTime", s.table("signTimes").get(1).getAsJsonObject().get("MVALUE"));
				s.table("signs").add(row);
			}
			row.addProperty(side + "SignTime", LocalDateTime.now().format(TIME));
			for (String key : new String[] { "Longitude", "Latitude", "SignSite" }) {
				row.addProperty(side + key, req.get(side + key));
			}
			return result("1", word + "成功");
		}
	}

	private static JsonObject today(StubServer s, String userId) {
		String day = LocalDateTime.now().toLocalDate().toString();
		for (JsonObject r : s.find("signs", "userId", userId)) {
			if (day.equals(r.get("day").getAsString())) {
				return r;
			}
		}
		return null;
	}

	private static JsonObject result(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("msg", msg);
		return o;
	}
}
