/*
 * Part of the stand-in server (see StubServer): the endpoints of training. Table trainings holds the trainings
 * (statusEnd "1" once ended), table trainBookings a user's booking of one: state applied (awaiting approval, may be
 * cancelled), approved (may sign in by the training's QR code "oppein" + id), rejected or signed.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TrainApi {

	/** A booking's state in the order of the list's status (none -1, 0 .. 3). */
	private static final List<String> STATES = Arrays.asList("applied", "approved", "rejected", "signed");

	private TrainApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/trainhttp/querytrain", req -> list(s, req.get("userId"), req.get("type"), req.getInt("pages", 1)));
		s.route("/oppein/trainhttp/gettrain", req -> detail(s, req.get("userId"), req.get("trainId")));
		s.route("/oppein/trainhttp/save", req -> book(s, req));
		s.route("/oppein/trainhttp/delete", req -> cancel(s, req.get("userId"), req.get("trainId")));
		s.route("/oppein/hr/train/qrcodesign", req -> sign(s, req.get("userId"), req.get("trainId")));
	}

	/** Type 1: the user's bookings of open trainings; 2: open trainings the user has not booked; 3: ended trainings the user booked. */
	private static Object list(StubServer s, String userId, String type, int page) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (s) {
			for (int i = 0; i < s.table("trainings").size(); i++) {
				JsonObject t = s.table("trainings").get(i).getAsJsonObject();
				JsonObject b = booking(s, userId, t.get("id").getAsString());
				boolean ended = "1".equals(t.get("statusEnd").getAsString());
				if (("1".equals(type) && !ended && b != null) || ("2".equals(type) && !ended && b == null)
						|| ("3".equals(type) && ended && b != null)) {
					JsonObject row = t.deepCopy();
					row.addProperty("status", String.valueOf(b == null ? -1 : STATES.indexOf(b.get("state").getAsString())));
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> a.get("trainTime").getAsString().compareTo(b.get("trainTime").getAsString()));
		return StubServer.page(rows, page, 10);
	}

	/** The training with the user's step: 0 not booked, 1 booked (or rejected), 2 approved, 3 signed, 4 signed and ended. */
	private static JsonObject detail(StubServer s, String userId, String trainId) {
		synchronized (s) {
			JsonObject t = s.first("trainings", "id", trainId);
			if (t == null) {
				return result(false, "培训不存在");
			}
			JsonObject b = booking(s, userId, trainId);
			String state = b == null ? "" : b.get("state").getAsString();
			int step = Arrays.asList("", "applied", "approved", "signed").indexOf(state);
			JsonObject o = t.deepCopy();
			o.addProperty("status", String.valueOf(step < 0 ? 1 : step == 3 && "1".equals(t.get("statusEnd").getAsString()) ? 4 : step));
			JsonObject wrap = new JsonObject();
			wrap.add("data", o);
			return wrap;
		}
	}

	private static JsonObject book(StubServer s, StubServer.Req req) {
		String userId = req.get("userId");
		synchronized (s) {
			JsonObject t = s.first("trainings", "id", req.get("trainId"));
			if (t == null) {
				return result(false, "培训不存在");
			}
			if ("1".equals(t.get("statusEnd").getAsString())) {
				return result(false, "该培训已结束，不能预约");
			}
			if (booking(s, userId, req.get("trainId")) != null) {
				return result(false, "您已预约该培训");
			}
			JsonObject b = new JsonObject();
			b.addProperty("trainId", req.get("trainId"));
			b.addProperty("userId", userId);
			b.addProperty("remark", req.get("remark") == null ? "" : req.get("remark"));
			b.addProperty("state", "applied");
			s.table("trainBookings").add(b);
			return result(true, "预约成功，请等待审批");
		}
	}

	private static JsonObject cancel(StubServer s, String userId, String trainId) {
		synchronized (s) {
			JsonObject b = booking(s, userId, trainId);
			if (b == null) {
				return result(false, "您未预约该培训");
			}
			if (!"applied".equals(b.get("state").getAsString())) {
				return result(false, "该预约已审批，不能取消");
			}
			s.table("trainBookings").remove(b);
			return result(true, "已取消预约");
		}
	}

	private static JsonObject sign(StubServer s, String userId, String trainId) {
		synchronized (s) {
			JsonObject t = s.first("trainings", "id", trainId);
			if (t == null) {
				return result(false, "二维码无效");
			}
			if ("1".equals(t.get("statusEnd").getAsString())) {
				return result(false, "该培训已结束");
			}
			JsonObject b = booking(s, userId, trainId);
			String state = b == null ? "" : b.get("state").getAsString();
			if (b == null) {
				return result(false, "您未预约该培训，不能签到");
			}
			if ("signed".equals(state)) {
				return result(false, "您已签到，请勿重复签到");
			}
			if (!"approved".equals(state)) {
				return result(false, "预约未通过审批，不能签到");
			}
			b.addProperty("state", "signed");
			b.addProperty("signTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			return result(true, "签到成功");
		}
	}

	private static JsonObject booking(StubServer s, String userId, String trainId) {
		for (JsonObject b : s.find("trainBookings", "trainId", trainId)) {
			if (b.get("userId").getAsString().equals(userId)) {
				return b;
			}
		}
		return null;
	}

	private static JsonObject result(boolean success, String data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("data", data);
		return o;
	}
}
