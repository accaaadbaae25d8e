/*
 * Part of the stand-in server (see StubServer): the endpoints of orders. Table "orders" holds a user's orders;
 * the other tables hold each order's rows by orderId: charges, contract, review, purchase orders (one per
 * supplier), order lines (each with its room, its purchase order and its storage state), installs, call-back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class OrderApi {

	private OrderApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/orderHttp/queryOrderAll", req -> orders(s, req));
		byOrder(s, "/oppein/orderHttp/orderChargeInfo", "orderCharges");
		byOrder(s, "/oppein/orderHttp/orderPlacePact", "orderPacts");
		byOrder(s, "/oppein/orderHttp/orderCensorInfo", "orderCensors");
		byOrder(s, "/oppein/orderHttp/orderpurlist", "purchaseOrders");
		byOrder(s, "/oppein/approveHttp/orderDetail", "orderLines");
		byOrder(s, "/oppein/orderHttp/orderinstoragedetail", "orderLines");
		byOrder(s, "/oppein/orderHttp/getProductList", "orderLines");
		byOrder(s, "/oppein/orderHttp/installorders", "orderInstalls");
		s.route("/oppein/orderHttp/orderBuyerInfo", req -> list(s.find("orderLines", "purId", req.get("purId"))));
		s.route("/oppein/orderHttp/loadcallresult", req -> {
			JsonObject o = s.first("orderCallbacks", "orderId", req.get("orderId"));
			return o == null ? JsonNull.INSTANCE : o;
		});
	}

	/** An endpoint answering the rows of table that belong to the order named by the parameter orderId. */
	private static void byOrder(final StubServer s, String path, final String table) {
		s.route(path, req -> list(s.find(table, "orderId", req.get("orderId"))));
	}

	/**
	 * The user's orders, newest first, those whose customer name, phone or order code holds the word query
	 * when one is sent, 10 a page.
	 */
	private static JsonArray orders(StubServer s, StubServer.Req req) {
		String query = req.get("query");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : s.find("orders", "userId", req.get("userId"))) {
			if (query == null || has(o, "custName", query) || has(o, "phone", query) || has(o, "orderCode", query)) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
		return StubServer.page(rows, req.getInt("pages", 1), 10);
	}

	private static boolean has(JsonObject o, String field, String word) {
		return o.has(field) && o.get(field).getAsString().contains(word.trim());
	}

	private static JsonArray list(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonElement e : rows) {
			a.add(e);
		}
		return a;
	}
}
