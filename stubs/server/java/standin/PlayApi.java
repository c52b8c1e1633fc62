// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The server stand-in's paths for trips, payments (the charge URL) and fees. State: "plays" (the
 * trips, with their price in amount); "play_joins" (who signed up for which trip, and whether it is
 * paid); "bills" (each account's property (type "0") and parking (type "1") bills, status "0"
 * unpaid or "1" paid; scale is the yuan one point is worth); "charges" (what the charge URL gave
 * out); trip payments go to "pay_records", the list that BenefitApi's /api/Pay/getList shows.
 */
public class PlayApi implements StandInServer.Api {
	/** The channels the payment SDK takes. */
	static final String[] CHANNELS = { "alipay", "wx", "bfb", "upacp", "jdpay_wap" };

	@Override
	public void register(StandInServer server) {
		JsonArray plays = server.array("plays");
		JsonArray joins = server.array("play_joins");
		JsonArray bills = server.array("bills");
		JsonArray charges = server.array("charges");
		JsonArray payments = server.array("pay_records");

		server.post("/api/Play/getList", req -> {
			req.user();
			return StandInServer.page(plays, req);
		});

		// the gallery's links that are pages of this server are given in full
		server.post("/api/Play/detail", req -> {
			req.user();
			JsonObject play = play(plays, req.need("play_id")).deepCopy();
			for (JsonElement e : play.getAsJsonArray("images")) {
				JsonObject image = e.getAsJsonObject();
				if (StandInServer.str(image, "url").startsWith("/")) {
					image.addProperty("url", server.base() + StandInServer.str(image, "url"));
				}
			}
			return StandInServer.ok(play);
		});

		server.post("/api/Play/joinPlay", req -> {
			String mobile = StandInServer.str(req.user(), "mobile");
			JsonObject play = play(plays, req.need("play_id"));
			join(joins, play, mobile);
			return StandInServer.ok();
		});

		// the trips the account signed up for, newest sign-up first, with whether each is paid
		server.post("/api/Play/myPlay", req -> {
			String mobile = StandInServer.str(req.user(), "mobile");
			JsonArray data = new JsonArray();
			for (int i = joins.size() - 1; i >= 0; i--) {
				JsonObject join = joins.get(i).getAsJsonObject();
				if (StandInServer.str(join, "mobile").equals(mobile)) {
					JsonObject item = play(plays, StandInServer.str(join, "play_id")).deepCopy();
					item.addProperty("join_time", StandInServer.str(join, "create_time"));
					item.addProperty("is_pay", StandInServer.str(join, "is_pay"));
					data.add(item);
				}
			}
			return StandInServer.page(data, req);
		});

		// A payment the phone made: for a trip (play_id; kept in the account's payments) or a bill
		// (bill_id, use_point "1" when points pay part of it; the bill becomes paid). amount is what
		// was paid, in yuan; pay_type "1" Alipay, "2" WeChat.
		server.post("/api/Pay/insertPay", req -> {
			String mobile = StandInServer.str(req.user(), "mobile");
			String payType = req.need("pay_type");
			float amount = Float.parseFloat(req.need("amount"));
			if (req.param("play_id") != null) {
				JsonObject play = play(plays, req.need("play_id"));
				if (!same(amount, Float.parseFloat(StandInServer.str(play, "amount")))) {
					throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
				}
				join(joins, play, mobile).addProperty("is_pay", "1");
				JsonObject record = new JsonObject();
				record.addProperty("mobile", mobile);
				record.addProperty("pay_type", payType);
				record.addProperty("pay_name", StandInServer.str(play, "play_name"));
				record.addProperty("order_number", StandInServer.now() + server.newId());
				record.addProperty("amount", String.format(Locale.ROOT, "%.2f", amount));
				record.addProperty("create_time", StandInServer.now());
				record.addProperty("play_id", StandInServer.str(play, "play_id"));
				payments.add(record);
			} else {
				JsonObject bill = bill(bills, req.need("bill_id"), mobile);
				if (!StandInServer.str(bill, "status").equals("0")) {
					throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
				}
				JsonObject user = req.user();
				int points = number(StandInServer.str(user, "user_point"));
				float scale = Float.parseFloat(StandInServer.str(bill, "scale"));
				float due = Float.parseFloat(StandInServer.str(bill, "amount"));
				// as the bill screens reckon it: the points' worth in whole yuan, at most the bill
				int used = 0;
				float paid = due;
				if ("1".equals(req.param("use_point"))) {
					int worth = (int) (points * scale);
					if (worth <= due) {
						used = points;
						paid = due - worth;
					} else {
						used = (int) Math.ceil(due / scale);
						paid = 0;
					}
				}
				if (!same(amount, paid)) {
					throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
				}
				user.addProperty("user_point", String.valueOf(points - used));
				bill.addProperty("status", "1");
				bill.addProperty("paid", String.format(Locale.ROOT, "%.2f", paid));
				bill.addProperty("used_point", String.valueOf(used));
				bill.addProperty("pay_type", payType);
				bill.addProperty("update_time", StandInServer.now());
			}
			return StandInServer.ok();
		});

		// status "0" unpaid or "1" paid, type "0" property or "1" parking
		server.post("/api/Bill/getList", req -> {
			String mobile = StandInServer.str(req.user(), "mobile");
			String status = req.need("status");
			String type = req.need("type");
			JsonArray data = new JsonArray();
			for (JsonElement e : bills) {
				JsonObject bill = e.getAsJsonObject();
				if (StandInServer.str(bill, "mobile").equals(mobile) && StandInServer.str(bill, "status").equals(status)
						&& StandInServer.str(bill, "type").equals(type)) {
					data.add(shown(bill));
				}
			}
			return StandInServer.page(data, req);
		});

		// with the account's points now, which an unpaid bill may use
		server.post("/api/Bill/detail", req -> {
			JsonObject user = req.user();
			JsonObject data = shown(bill(bills, req.need("bill_id"), StandInServer.str(user, "mobile")));
			String points = StandInServer.str(user, "user_point");
			data.addProperty("user_point", points.isEmpty() ? "0" : points);
			return StandInServer.ok(data);
		});

		// PayHelper.GET_CHARGE_URL: a charge for the channel and amount (in fen) the phone posts
		server.get("/demo/charge", req -> {
			String channel = req.need("channel");
			int amount = Integer.parseInt(req.need("amount"));
			if (!Arrays.asList(CHANNELS).contains(channel) || amount <= 0) {
				return null;
			}
			JsonObject charge = new JsonObject();
			charge.addProperty("id", "ch_" + server.newId());
			charge.addProperty("object", "charge");
			charge.addProperty("created", Long.parseLong(StandInServer.now()));
			charge.addProperty("paid", false);
			charge.addProperty("channel", channel);
			charge.addProperty("amount", amount);
			charge.addProperty("currency", "cny");
			charges.add(charge);
			return new StandInServer.Resource("application/json; charset=utf-8",
					charge.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JsonObject play(JsonArray plays, String id) {
		JsonObject play = StandInServer.find(plays, "play_id", id);
		if (play == null) {
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		}
		return play;
	}

	/** The account's sign-up for the trip, made now if there is none. */
	private static JsonObject join(JsonArray joins, JsonObject play, String mobile) {
		for (JsonElement e : joins) {
			JsonObject join = e.getAsJsonObject();
			if (StandInServer.str(join, "play_id").equals(StandInServer.str(play, "play_id"))
					&& StandInServer.str(join, "mobile").equals(mobile)) {
				return join;
			}
		}
		JsonObject join = new JsonObject();
		join.addProperty("play_id", StandInServer.str(play, "play_id"));
		join.addProperty("mobile", mobile);
		join.addProperty("is_pay", "0");
		join.addProperty("create_time", StandInServer.now());
		joins.add(join);
		return join;
	}

	/** The account's bill; someone else's bill is as unknown as a missing one. */
	private static JsonObject bill(JsonArray bills, String id, String mobile) {
		JsonObject bill = StandInServer.find(bills, "bill_id", id);
		if (bill == null || !StandInServer.str(bill, "mobile").equals(mobile)) {
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		}
		return bill;
	}

	/** A bill without the account field. */
	private static JsonObject shown(JsonObject bill) {
		JsonObject item = bill.deepCopy();
		item.remove("mobile");
		return item;
	}

	private static boolean same(float a, float b) {
		return Math.abs(a - b) < 0.005f;
	}

	private static int number(String value) {
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}
}
