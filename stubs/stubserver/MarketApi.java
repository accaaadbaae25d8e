/*
 * Part of the stand-in server (see StubServer): the endpoints of the sales map. Branches ("mapBranches") hang under
 * an org code (a user's departMent); their staff ("mapStaff") under the branch code; the figures are sums of the
 * sales records ("sales", each dated daysAgo days before today) within the range asked. Today is the date named by
 * the system property stub.today (yyyy-MM-dd), else the machine's date.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MarketApi {

	private static final String[] COUNTS = { "custNum", "reportC", "reportA", "reportZA" };
	private static final String[] AMOUNTS = { "recorded", "chargeOff" };

	private MarketApi() {
	}

	static void register(final StubServer s) {
		s.route("/oppein/app/map/queryorgbranch", req -> branches(s, req.get("empCode")));
		s.route("/oppein/app/map/querymapdata", req -> {
			JsonArray a = new JsonArray();
			a.add(sums(s, req.get("branchId"), req.get("empId"), req.get("type")));
			return a;
		});
		s.route("/oppein/app/map/querybranchemp", req -> {
			JsonArray a = new JsonArray();
			s.find("mapStaff", "branchCode", req.get("branchCode")).forEach(a::add);
			return a;
		});
		s.route("/oppein/app/map/ordermapdata", req -> ranking(s, req.get("order"), req.get("type")));
	}

	/** The branches under the user's org: "1" those with a place of their own, "2" groups sharing one place. */
	private static JsonObject branches(StubServer s, String empCode) {
		JsonObject user = s.first("users", "userCode", empCode);
		List<JsonObject> rows = user == null ? new ArrayList<JsonObject>() : s.find("mapBranches", "orgCode", user.get("departMent").getAsString());
		Map<String, JsonArray> places = new LinkedHashMap<String, JsonArray>();
		for (JsonObject b : rows) {
			String place = b.get("latitude").getAsString() + "," + b.get("longitude").getAsString();
			places.computeIfAbsent(",".equals(place) ? b.get("branchId").getAsString() : place, k -> new JsonArray()).add(b);
		}
		JsonArray own = new JsonArray();
		JsonObject shared = new JsonObject();
		for (Map.Entry<String, JsonArray> e : places.entrySet()) {
			if (e.getValue().size() == 1) {
				own.add(e.getValue().get(0));
			} else {
				shared.add(e.getKey(), e.getValue());
			}
		}
		JsonObject o = new JsonObject();
		o.add("1", own);
		o.add("2", shared);
		return o;
	}

	/** The figures of a branch (of one of its staff when empId is given) summed over the range type. */
	private static JsonObject sums(StubServer s, String branchId, String empId, String type) {
		LocalDate today = today();
		long[] counts = new long[COUNTS.length];
		BigDecimal[] amounts = { BigDecimal.ZERO, BigDecimal.ZERO };
		for (JsonObject r : s.find("sales", "branchId", branchId)) {
			if ((empId == null || empId.equals(r.get("empId").getAsString()))
					&& inRange(today.minusDays(r.get("daysAgo").getAsLong()), today, type)) {
				for (int i = 0; i < counts.length; i++) {
					counts[i] += r.get(COUNTS[i]).getAsLong();
				}
				for (int i = 0; i < amounts.length; i++) {
					amounts[i] = amounts[i].add(r.get(AMOUNTS[i]).getAsBigDecimal());
				}
			}
		}
		JsonObject o = new JsonObject();
		for (int i = 0; i < counts.length; i++) {
			o.addProperty(COUNTS[i], String.valueOf(counts[i]));
		}
		for (int i = 0; i < amounts.length; i++) {
			o.addProperty(AMOUNTS[i], amounts[i].toPlainString());
		}
		return o;
	}

	/** Every branch with its customers and amount for the range, most first: by customers ("c") or amount ("f"). */
	private static JsonArray ranking(StubServer s, String order, String type) {
		String key = "f".equals(order) ? "recorded" : "custNum";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("mapBranches")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			JsonObject sum = sums(s, b.get("branchId").getAsString(), null, type);
			b.add("recorded", sum.get("recorded"));
			b.add("custNum", sum.get("custNum"));
			rows.add(b);
		}
		rows.sort(Comparator.comparing((JsonObject b) -> b.get(key).getAsBigDecimal()).reversed());
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** Whether a record of that date falls in the range: day, weekday (from Monday), month, year; none = always. */
	private static boolean inRange(LocalDate date, LocalDate today, String type) {
		if (date.isAfter(today)) {
			return false;
		}
		if ("day".equals(type)) {
			return date.equals(today);
		} else if ("weekday".equals(type)) {
			return !date.isBefore(today.with(DayOfWeek.MONDAY));
		} else if ("month".equals(type)) {
			return !date.isBefore(today.withDayOfMonth(1));
		} else if ("year".equals(type)) {
			return date.getYear() == today.getYear();
		}
		return true;
	}

	private static LocalDate today() {
		String day = System.getProperty("stub.today");
		return day == null || day.isEmpty() ? LocalDate.now() : LocalDate.parse(day);
	}
}
