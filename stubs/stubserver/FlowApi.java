/*
 * Part of the stand-in server (see StubServer): the endpoints of customer flow.
 * Tables: flowStaff (one row per user and menu: MENU_NAME "销售" or "店长", the user's shop), flowIntents and
 * flowTimeSlots (the form's choices), flowRecords (walk-in customers; status "1" not approved, "2" approved).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class FlowApi {

	private FlowApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/app/custflow/menu", req -> {
			JsonArray a = new JsonArray();
			for (JsonObject staff : s.find("flowStaff", "userId", req.get("userId"))) {
				JsonObject m = new JsonObject();
				m.add("MENU_NAME", staff.get("MENU_NAME"));
				a.add(m);
			}
			return a;
		});
		s.route("/oppein/app/custflow/combox", req -> {
			JsonObject o = new JsonObject();
			o.add("custIntent", s.table("flowIntents"));
			o.add("timeSlot", s.table("flowTimeSlots"));
			return o;
		});
		s.route("/oppein/app/custflow/list", req -> list(s, req));
		s.route("/oppein/app/custflow/save", req -> save(s, req));
		s.route("/oppein/app/custflow/updatestate", req -> {
			int changed = 0;
			synchronized (s) {
				for (String id : req.get("id").split(",")) {
					JsonObject r = s.first("flowRecords", "id", id.trim());
					if (r != null && !req.get("status").equals(r.get("status").getAsString())) {
						r.addProperty("status", req.get("status"));
						changed++;
					}
				}
			}
			return changed == 0 ? result(false, "没有可审批的记录") : result(true, "审批成功" + changed + "条");
		});
	}

	/** type "1" not approved / "2" approved; sec "2" (shop manager) gives the whole shop's records, else the user's own; newest first, 5 a page. */
	private static JsonArray list(StubServer s, StubServer.Req req) {
		JsonObject staff = s.first("flowStaff", "userId", req.get("userId"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (staff != null) {
			boolean shop = "2".equals(req.get("sec"));
			for (JsonObject r : s.find("flowRecords", "status", req.get("type"))) {
				String owner = shop ? staff.get("branchId").getAsString() : req.get("userId");
				if (owner.equals(r.get(shop ? "branchId" : "userId").getAsString())) {
					rows.add(r);
				}
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> r.get("createTime").getAsString())
				.thenComparing(r -> Integer.parseInt(r.get("id").getAsString())).reversed());
		return StubServer.page(rows, req.getInt("pages", 1), 5);
	}

	private static JsonObject save(StubServer s, StubServer.Req req) {
		JsonObject staff = s.first("flowStaff", "userId", req.get("userId"));
		String name = req.get("custName") == null ? "" : req.get("custName").trim();
		String phone = req.get("phone") == null ? "" : req.get("phone");
		if (staff == null) {
			return result(false, "您不是门店人员，不能登记客流");
		}
		if (name.isEmpty()) {
			return result(false, "客户姓名不能为空");
		}
		if (!phone.isEmpty() && !phone.matches("1[3-9]\\d{9}")) {
			return result(false, "电话号码输入有误！");
		}
		JsonObject r = new JsonObject();
		synchronized (s) {
			JsonArray records = s.table("flowRecords");
			int id = 0;
			for (JsonElement e : records) {
				id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			}
			r.addProperty("id", String.valueOf(id + 1));
			r.addProperty("userId", req.get("userId"));
			r.add("branchId", staff.get("branchId"));
			r.addProperty("status", "1");
			r.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			r.addProperty("custName", name);
			r.addProperty("phone", phone);
			for (String key : new String[] { "address", "remark", "sex", "custIntent", "timeSlot", "times" }) {
				r.addProperty(key, req.get(key));
			}
			r.addProperty("custIntentName", nameOf(s, "flowIntents", req.get("custIntent")));
			r.addProperty("timeSoltName", nameOf(s, "flowTimeSlots", req.get("timeSlot")));
			r.add("empName", s.first("users", "userId", req.get("userId")).get("userName"));
			r.add("branchName", staff.get("branchName"));
			records.add(r);
		}
		return result(true, "登记成功");
	}

	private static String nameOf(StubServer s, String table, String code) {
		JsonObject o = s.first(table, "code", code);
		return o == null ? "" : o.get("name").getAsString();
	}

	private static JsonObject result(boolean success, String data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("state", success ? "1" : "0");
		o.addProperty("data", data);
		return o;
	}
}
