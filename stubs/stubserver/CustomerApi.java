/*
 * Part of the stand-in server (see StubServer): the endpoints of customers, products, promotions and questions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class CustomerApi {

	/** The pattern in which the app sends back the lastTime of its last product sync. */
	private static final String SYNC_TIME = "yyyy-MM-dd HH:mm:ss";

	private CustomerApi() {
	}

	static void register(final StubServer s) {
		registerCustomers(s);
		registerProducts(s);
		registerPromotions(s);
		registerQuestions(s);
	}

	private static void registerCustomers(final StubServer s) {
		// 我的客户 (isAttention 0): the user's own customers; 我的关注 (1): those the user follows. Pages of 10.
		s.route("/oppein/customerHttp/queryCustomerList", req -> {
			String userId = req.get("userId");
			List<JsonObject> rows = "1".equals(req.get("isAttention")) ? followed(s, userId) : s.find("customers", "userId", userId);
			return StubServer.page(rows, req.getInt("pages", 1), 10);
		});
		s.route("/oppein/customerHttp/queryCustomerInfo", req -> {
			JsonObject c = s.first("customers", "custId", req.get("customerId"));
			if (c == null) {
				return new JsonObject();
			}
			JsonObject o = c.deepCopy();
			o.addProperty("attention", isFollowed(s, req.get("userId"), req.get("customerId")) ? "1" : "0");
			return o;
		});
		// isAttention "1" follows the customer, "0" unfollows it.
		s.route("/oppein/customerHttp/attention", req -> {
			String userId = req.get("userId");
			String custId = req.get("customerId");
			JsonObject o = new JsonObject();
			if (s.first("customers", "custId", custId) == null) {
				o.addProperty("isAttention", false);
				o.addProperty("error", "客户不存在");
				return o;
			}
			synchronized (s) {
				JsonArray t = s.table("attentions");
				for (int i = t.size() - 1; i >= 0; i--) {
					JsonObject a = t.get(i).getAsJsonObject();
					if (a.get("userId").getAsString().equals(userId) && a.get("custId").getAsString().equals(custId)) {
						t.remove(i);
					}
				}
				if ("1".equals(req.get("isAttention"))) {
					JsonObject a = new JsonObject();
					a.addProperty("userId", userId);
					a.addProperty("custId", custId);
					t.add(a);
				}
			}
			o.addProperty("isAttention", true);
			return o;
		});
	}

	private static boolean isFollowed(StubServer s, String userId, String custId) {
		for (JsonObject a : s.find("attentions", "userId", userId)) {
			if (a.get("custId").getAsString().equals(custId)) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> followed(StubServer s, String userId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject a : s.find("attentions", "userId", userId)) {
			JsonObject c = s.first("customers", "custId", a.get("custId").getAsString());
			if (c != null) {
				rows.add(c);
			}
		}
		return rows;
	}

	private static void registerProducts(final StubServer s) {
		// lastTime "" gets the whole catalogue as insert. Every answer keeps a copy of the catalogue under the
		// lastTime it hands out; a later lastTime gets the difference from the latest copy of that second
		// (new, changed and removed rows).
		// A lastTime the server does not know gets lastTime 0, so that the app starts over with a full sync.
		s.route("/oppein/productHttp/queryProduct", req -> {
			String lastTime = req.get("lastTime") == null ? "" : req.get("lastTime");
			synchronized (s) {
				JsonArray now = s.table("products").deepCopy();
				JsonObject o = new JsonObject();
				if (lastTime.isEmpty()) {
					o.add("insert", now);
				} else {
					List<JsonObject> syncs = s.find("productSyncs", "lastTime", lastTime);
					if (syncs.isEmpty()) {
						o.addProperty("lastTime", 0);
						return o;
					}
					diff(syncs.get(syncs.size() - 1).getAsJsonArray("rows"), now, o);
				}
				long time = System.currentTimeMillis();
				JsonObject sync = new JsonObject();
				sync.addProperty("lastTime", new SimpleDateFormat(SYNC_TIME, Locale.CHINA).format(new Date(time)));
				sync.add("rows", now);
				s.table("productSyncs").add(sync);
				o.addProperty("lastTime", time);
				return o;
			}
		});
		// the specifications of one product (the categoryId of a third-level row)
		s.route("/oppein/productHttp/queryProductInfo", req -> rows(s.find("productSpecs", "categoryId", req.get("categoryId"))));
		s.route("/oppein/productHttp/queryHistoryPrice", req -> rows(s.find("productPrices", "productId", req.get("productId"))));
	}

	/** Fills insert, update and delete with the rows of now that are new or changed, and those of before now lacks. */
	private static void diff(JsonArray before, JsonArray now, JsonObject o) {
		JsonArray insert = new JsonArray();
		JsonArray update = new JsonArray();
		JsonArray delete = new JsonArray();
		for (JsonElement e : now) {
			JsonElement old = byCategory(before, e);
			if (old == null) {
				insert.add(e);
			} else if (!old.equals(e)) {
				update.add(e);
			}
		}
		for (JsonElement e : before) {
			if (byCategory(now, e) == null) {
				delete.add(e);
			}
		}
		o.add("insert", insert);
		o.add("update", update);
		o.add("delete", delete);
	}

	private static JsonElement byCategory(JsonArray rows, JsonElement row) {
		String id = row.getAsJsonObject().get("categoryId").getAsString();
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().get("categoryId").getAsString().equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static JsonArray rows(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	private static void registerPromotions(final StubServer s) {
		// productTypeName "1" 橱柜, "2" 衣柜; pages of 10
		s.route("/oppein/promotionHttp/queryPromotion", req ->
				StubServer.page(s.find("promotions", "productTypeName", req.get("productTypeName")), req.getInt("pages", 1), 10));
		s.route("/oppein/promotionHttp/queryPromotionInfo", req -> {
			JsonObject p = s.first("promotions", "promId", req.get("promotionId"));
			return p == null ? new JsonObject() : p;
		});
	}

	private static void registerQuestions(final StubServer s) {
		// the user's questions of one status ("0" 未完成, "1" 未回访, "2" 已回访), pages of 5
		s.route("/oppein/questionHttp/queryQuestionAll", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject q : s.find("questions", "userId", req.get("userId"))) {
				if (q.get("status").getAsString().equals(req.get("status"))) {
					rows.add(q);
				}
			}
			return StubServer.page(rows, req.getInt("pages", 1), 5);
		});
		// the detail names the customer's fields customerName, customerPhone, customerAddress
		s.route("/oppein/questionHttp/queryQuestionInfo", req -> {
			JsonObject q = s.first("questions", "questionId", req.get("questionId"));
			JsonObject o = new JsonObject();
			if (q != null) {
				for (String key : new String[] { "status", "urgency", "report", "describe", "visitDt" }) {
					o.add(key, q.get(key));
				}
				o.add("customerName", q.get("custName"));
				o.add("customerPhone", q.get("phone"));
				o.add("customerAddress", q.get("address"));
			}
			return o;
		});
		// a report finishes an unfinished question: it is then waiting for the call-back (status "1")
		s.route("/oppein/questionHttp/report", req -> {
			JsonObject q = s.first("questions", "questionId", req.get("questionId"));
			JsonObject o = new JsonObject();
			if (q == null || !"0".equals(q.get("status").getAsString())) {
				o.addProperty("isReport", false);
				o.addProperty("error", q == null ? "问题不存在" : "该问题已汇报");
				return o;
			}
			synchronized (s) {
				q.addProperty("status", "1");
				q.addProperty("report", req.get("reportInfo"));
			}
			o.addProperty("isReport", true);
			return o;
		});
	}
}
