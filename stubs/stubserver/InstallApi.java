/*
 * Part of the stand-in server (see StubServer): the endpoints of install call-backs. A task (table installTasks)
 * waits in the unfinished list while its status is "22" (not installed yet) or "23" (to report); a report
 * (table installReports, with the photos it brought) moves it to "30", the finished list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class InstallApi {

	private InstallApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/installcallbackHttp/installcallbackList", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : s.find("installTasks", "userId", req.get("userId"))) {
				String st = t.get("status").getAsString();
				if ("1".equals(req.get("listType")) ? !"30".equals(st) : "2".equals(req.get("listType")) && "30".equals(st)) {
					JsonObject row = t.deepCopy();
					row.add("installdate", t.get("installDate"));
					rows.add(row);
				}
			}
			return StubServer.page(rows, req.getInt("pages", 1), 10);
		});
		s.route("/oppein/installcallbackHttp/queryInstallcallbackInfo", req -> {
			JsonObject t = s.first("installTasks", "orderId", req.get("orderId"));
			return t == null ? new JsonObject() : t;
		});
		s.route("/oppein/installcallbackHttp/loadrecords", req -> {
			JsonArray a = new JsonArray();
			List<JsonObject> reports = s.find("installReports", "orderId", req.get("orderId"));
			for (int i = reports.size() - 1; i >= 0; i--) {
				JsonObject r = reports.get(i).deepCopy();
				JsonArray urls = new JsonArray();
				for (JsonElement p : r.getAsJsonArray("paths")) {
					urls.add(s.baseUrl() + p.getAsString());
				}
				r.add("paths", urls);
				a.add(r);
			}
			return a;
		});
		s.route("/oppein/installcallbackHttp/queryinstallfailreason", req -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : s.table("installFailReasons")) {
				JsonArray pair = new JsonArray();
				pair.add(e.getAsJsonObject().get("code"));
				pair.add(e.getAsJsonObject().get("label"));
				a.add(pair);
			}
			return a;
		});
		s.route("/oppein/installcallbackHttp/saveInstallcallback", req -> save(s, req));
	}

	/** Keeps a report of a task waiting for one; success false (data: why) when the task or the report is not fit. */
	private static JsonObject save(StubServer s, StubServer.Req req) {
		JsonObject o = new JsonObject();
		synchronized (s) {
			String why = check(s, req);
			o.addProperty("success", why == null);
			o.addProperty("state", why == null ? "0" : "1");
			if (why != null) {
				o.addProperty("data", why);
				return o;
			}
			JsonArray reports = s.table("installReports");
			String id = "R" + (reports.size() + 1);
			JsonArray paths = new JsonArray();
			for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
				String path = "/file/install/" + id + "_" + f.getKey() + ".jpg";
				s.putFile(path, f.getValue());
				paths.add(path);
			}
			JsonObject failReason = s.first("installFailReasons", "code", req.get("failReason"));
			JsonObject r = new JsonObject();
			r.addProperty("id", id);
			r.addProperty("orderId", req.get("orderId"));
			r.addProperty("userId", req.get("userId"));
			r.addProperty("status", req.get("status"));
			r.addProperty("failReason", req.get("failReason"));
			r.addProperty("failReasonName", failReason == null ? "" : failReason.get("label").getAsString());
			r.addProperty("installResult", req.get("installResult"));
			r.addProperty("reportTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			r.add("paths", paths);
			reports.add(r);
			s.first("installTasks", "orderId", req.get("orderId")).addProperty("status", "30");
			o.addProperty("data", id);
		}
		return o;
	}

	private static String check(StubServer s, StubServer.Req req) {
		JsonObject t = s.first("installTasks", "orderId", req.get("orderId"));
		if (t == null || !t.get("userId").getAsString().equals(req.get("userId"))) {
			return "任务不存在";
		}
		if (!"23".equals(t.get("status").getAsString())) {
			return "该任务不在待汇报状态";
		}
		String status = req.get("status");
		if (!"01".equals(status) && !("02".equals(status) && s.first("installFailReasons", "code", req.get("failReason")) != null)) {
			return "汇报结果或未完成原因有误";
		}
		if (req.get("installResult") == null || req.get("installResult").isEmpty() || req.files.isEmpty() || req.files.size() > 5) {
			return "汇报内容或图片有误";
		}
		return null;
	}
}
