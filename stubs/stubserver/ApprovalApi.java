/*
 * Part of the stand-in server (see StubServer): the endpoints of approvals.
 * Table "approvals": one application per row, userId = the approver, isApprove "0" pending / "1" handled
 * (approveTime = when); "approvalRecords": the audit trail by orderId; "orderLines": an order's lines by orderId.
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

final class ApprovalApi {

	private static final String[] LIST = { "orderId", "status", "custName", "phone", "orderTime", "address",
			"designerName", "branchName", "salesApproveDiscount", "deadlineApproveTime" };

	private static final String[] DETAIL = { "custName", "phone", "address", "sourceName", "designerName",
			"orderCode", "productType", "installDate", "price", "promotionName", "totalAmount", "contAmount",
			"priceDesc", "salesApprovePrice", "salesApproveRemark", "deadlineApproveTime", "deadlineApproveRemark",
			"levelName", "salesApproveDiscount", "branchName" };

	private static final String[] RECORD = { "auditTime", "resultType", "auditorName", "remarks" };

	private ApprovalApi() {
	}

	static void register(final StubServer s) {
		// 审批列表: isApprove "0" 待我审批 (申请时间新的在前), "1" 我已审批 (审批时间新的在前); 10 条一页
		s.route("/oppein/approveHttp/queryApproveList", req -> {
			String isApprove = req.get("isApprove");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : s.find("approvals", "userId", req.get("userId"))) {
				if (a.get("isApprove").getAsString().equals(isApprove)) {
					rows.add(a);
				}
			}
			String by = "1".equals(isApprove) ? "approveTime" : "orderTime";
			rows.sort(Comparator.comparing((JsonObject a) -> a.get(by).getAsString()).reversed());
			JsonArray out = new JsonArray();
			for (JsonElement e : StubServer.page(rows, req.getInt("pages", 1), 10)) {
				out.add(pick(e.getAsJsonObject(), LIST));
			}
			return out;
		});
		s.route("/oppein/approveHttp/queryApproveInfo", req -> {
			JsonObject a = s.first("approvals", "orderId", req.get("orderId"));
			if (a == null) {
				return null;
			}
			JsonObject o = pick(a, DETAIL);
			// 申请时间即列表里的 orderTime
			o.add("createTime", a.get("orderTime"));
			return o;
		});
		s.route("/oppein/approveHttp/queryApproveRecord", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject r : s.find("approvalRecords", "orderId", req.get("orderId"))) {
				out.add(pick(r, RECORD));
			}
			return out;
		});
		// 订单明细 (审批和订单中心共用): 去掉 orderId 的各行
		s.route("/oppein/approveHttp/approve", req -> approve(s, req));
	}

	/** resultType "01" 同意, "02" 驳回 (remarks 为理由): 申请转为已审批, 并记一条审批记录 */
	private static JsonObject approve(StubServer s, StubServer.Req req) {
		JsonObject o = new JsonObject();
		synchronized (s) {
			JsonObject a = null;
			for (JsonObject r : s.find("approvals", "orderId", req.get("orderId"))) {
				a = r.get("userId").getAsString().equals(req.get("userId")) ? r : a;
			}
			String error = a == null ? "没有该审批申请" : !"0".equals(a.get("isApprove").getAsString()) ? "该申请已审批"
					: !a.get("status").getAsString().equals(req.get("auditType")) ? "审批类型不符" : null;
			o.addProperty("isApprove", error == null);
			if (error != null) {
				o.addProperty("error", error);
				return o;
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			a.addProperty("isApprove", "1");
			a.addProperty("approveTime", now);
			JsonObject user = s.first("users", "userId", req.get("userId"));
			JsonObject rec = new JsonObject();
			rec.addProperty("orderId", req.get("orderId"));
			rec.addProperty("resultType", req.get("resultType"));
			rec.addProperty("auditorName", user.get("userName").getAsString());
			rec.addProperty("auditTime", now);
			rec.addProperty("remarks", req.get("remarks"));
			s.table("approvalRecords").add(rec);
		}
		return o;
	}

	private static JsonObject pick(JsonObject row, String[] keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, row.get(k));
		}
		return o;
	}
}
