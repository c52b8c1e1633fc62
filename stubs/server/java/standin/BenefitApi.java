// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * The server stand-in's paths for benefits, shaking for prizes and my benefits. State:
 * "merchants"; "benefits" (type "1" join, "2" shake; probability in percent; welfare_type "1" a
 * thing sent by courier, "2" redeemed at the merchant with a code); "benefit_prizes" (who joined a
 * benefit or won it by shaking: cid, bid, mobile, number, create_time, claimed); "benefit_shakes"
 * (chances used per account and benefit); "my_benefits" (each account's benefits); "pay_records"
 * (each account's payments, PlayApi adds them; play_id names the trip paid for).
 */
public class BenefitApi implements StandInServer.Api {
	/** Shakes each account has per benefit. */
	static final int CHANCES = 3;
	/** BENEFIT_SHAKE's answers besides 0 (a win), as AffordableDetailShakeActivity reads them. */
	static final int NO_CHANCES = 10024;
	static final int SOLD_OUT = 10025;
	static final int NOT_WON = 10026;

	private final SecureRandom random = new SecureRandom();

	@Override
	public void register(StandInServer server) {
		JsonArray merchants = server.array("merchants");
		JsonArray benefits = server.array("benefits");
		JsonArray prizes = server.array("benefit_prizes");
		JsonArray shakes = server.array("benefit_shakes");
		JsonArray mine = server.array("my_benefits");
		JsonArray payments = server.array("pay_records");

		server.post("/api/Benefit/getList", req -> {
			String mobile = mobile(req);
			JsonArray data = new JsonArray();
			for (JsonElement e : benefits) {
				data.add(summary(e.getAsJsonObject(), prizes, mobile));
			}
			return StandInServer.page(data, req);
		});

		server.post("/api/Benefit/detail", req -> {
			String mobile = mobile(req);
			JsonObject benefit = benefit(benefits, req.need("bid"));
			JsonObject data = summary(benefit, prizes, mobile);
			for (String field : new String[] { "start_time", "merchant_id", "prize", "rule", "get_way", "get_rule",
					"description", "probability" }) {
				data.addProperty(field, StandInServer.str(benefit, field));
			}
			JsonObject merchant = StandInServer.find(merchants, "merchant_id", StandInServer.str(benefit, "merchant_id"));
			data.addProperty("merchant_name", StandInServer.str(merchant, "name"));
			data.addProperty("merchant_logo", StandInServer.str(merchant, "logo_img"));
			data.addProperty("merchant_desc", StandInServer.str(merchant, "desc"));
			data.addProperty("surplus", String.valueOf(CHANCES - used(shakes, benefit, mobile)));
			data.addProperty("is_coupon", prize(prizes, benefit, mobile) != null ? "1" : "0");
			data.addProperty("new_amount", String.valueOf(left(benefit, prizes)));
			// the other benefits that have not ended, three at most
			JsonArray recommend = new JsonArray();
			for (JsonElement e : benefits) {
				JsonObject other = e.getAsJsonObject();
				if (recommend.size() < 3 && other != benefit
						&& Long.parseLong(StandInServer.str(other, "end_time")) > Long.parseLong(StandInServer.now())) {
					recommend.add(brief(other));
				}
			}
			data.add("recommend", recommend);
			return StandInServer.ok(data);
		});

		// a join-type benefit: the account joins once while stock lasts and has it among its benefits
		server.post("/api/Benefit/joinBenefit", req -> {
			String mobile = mobile(req);
			JsonObject benefit = benefit(benefits, req.need("benefit_id"));
			if (prize(prizes, benefit, mobile) != null) {
				throw new StandInServer.Fail(NO_CHANCES);
			}
			if (left(benefit, prizes) <= 0) {
				throw new StandInServer.Fail(SOLD_OUT);
			}
			JsonObject prize = newPrize(server, benefit, mobile);
			prize.addProperty("claimed", "1");
			prizes.add(prize);
			mine.add(welfare(benefit, prize, merchants, server));
			return StandInServer.ok();
		});

		// a shake: uses one of the account's chances; the benefit's own probability decides a win, and
		// a win spends the account's remaining chances
		server.post("/api/Benefit/shake", req -> {
			String mobile = mobile(req);
			JsonObject benefit = benefit(benefits, req.need("bid"));
			if (left(benefit, prizes) <= 0) {
				throw new StandInServer.Fail(SOLD_OUT);
			}
			JsonObject shake = null;
			for (JsonElement e : shakes) {
				JsonObject s = e.getAsJsonObject();
				if (StandInServer.str(s, "bid").equals(StandInServer.str(benefit, "bid"))
						&& StandInServer.str(s, "mobile").equals(mobile)) {
					shake = s;
				}
			}
			if (shake == null) {
				shake = new JsonObject();
				shake.addProperty("bid", StandInServer.str(benefit, "bid"));
				shake.addProperty("mobile", mobile);
				shake.addProperty("used", "0");
				shakes.add(shake);
			}
			int used = Integer.parseInt(StandInServer.str(shake, "used"));
			if (used >= CHANCES) {
				throw new StandInServer.Fail(NO_CHANCES);
			}
			int probability = Integer.parseInt(StandInServer.str(benefit, "probability"));
			if (random.nextInt(100) < probability) {
				shake.addProperty("used", String.valueOf(CHANCES));
				JsonObject prize = newPrize(server, benefit, mobile);
				prize.addProperty("claimed", "0");
				prizes.add(prize);
				JsonObject data = new JsonObject();
				data.addProperty("cid", StandInServer.str(prize, "cid"));
				return StandInServer.ok(data);
			}
			shake.addProperty("used", String.valueOf(used + 1));
			JsonObject answer = new JsonObject();
			answer.addProperty("code", NOT_WON);
			JsonObject data = new JsonObject();
			data.addProperty("surplus", String.valueOf(CHANCES - used - 1));
			answer.add("data", data);
			return answer;
		});

		// claims a prize won by shaking: it becomes one of the account's benefits
		server.post("/api/Benefit/getBenefit", req -> {
			String mobile = mobile(req);
			JsonObject prize = StandInServer.find(prizes, "cid", req.need("cid"));
			if (prize == null || !StandInServer.str(prize, "mobile").equals(mobile)
					|| StandInServer.str(prize, "claimed").equals("1")) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			prize.addProperty("claimed", "1");
			mine.add(welfare(benefit(benefits, StandInServer.str(prize, "bid")), prize, merchants, server));
			return StandInServer.ok();
		});

		server.post("/api/Merchant/detail", req -> {
			req.user();
			JsonObject merchant = StandInServer.find(merchants, "merchant_id", req.need("merchant_id"));
			if (merchant == null) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			JsonObject data = new JsonObject();
			for (String field : new String[] { "name", "address", "workday", "banner", "logo_img", "phone" }) {
				data.addProperty(field, StandInServer.str(merchant, field));
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : benefits) {
				JsonObject benefit = e.getAsJsonObject();
				if (StandInServer.str(benefit, "merchant_id").equals(StandInServer.str(merchant, "merchant_id"))) {
					list.add(brief(benefit));
				}
			}
			data.add("benefit", list);
			return StandInServer.ok(data);
		});

		// who joined or won a benefit, newest first
		server.post("/api/Benefit/winningList", req -> {
			req.user();
			String bid = req.need("benefit_id");
			JsonArray users = server.array("users");
			JsonArray data = new JsonArray();
			for (int i = prizes.size() - 1; i >= 0; i--) {
				JsonObject prize = prizes.get(i).getAsJsonObject();
				if (StandInServer.str(prize, "bid").equals(bid)) {
					JsonObject user = StandInServer.find(users, "mobile", StandInServer.str(prize, "mobile"));
					JsonObject item = new JsonObject();
					item.addProperty("username", StandInServer.str(user, "username"));
					item.addProperty("avatar", StandInServer.str(user, "avatar"));
					item.addProperty("create_time", StandInServer.str(prize, "create_time"));
					item.addProperty("number", StandInServer.str(prize, "number"));
					data.add(item);
				}
			}
			return StandInServer.page(data, req);
		});

		server.post("/api/Benefit/myBenefit", req -> StandInServer.page(owned(mine, mobile(req)), req));

		// benefit_id: the ids of the account's benefits to remove, comma-separated
		server.post("/api/Benefit/delDenefit", req -> {
			String mobile = mobile(req);
			List<String> ids = Arrays.asList(req.need("benefit_id").split(","));
			for (int i = mine.size() - 1; i >= 0; i--) {
				JsonObject welfare = mine.get(i).getAsJsonObject();
				if (StandInServer.str(welfare, "mobile").equals(mobile)
						&& ids.contains(StandInServer.str(welfare, "benefit_id"))) {
					mine.remove(i);
				}
			}
			return StandInServer.ok();
		});

		// the account's payments; one for a trip carries the trip (play), which the record opens
		server.post("/api/Pay/getList", req -> {
			JsonArray data = owned(payments, mobile(req));
			for (JsonElement e : data) {
				JsonObject record = e.getAsJsonObject();
				JsonObject play = StandInServer.find(server.array("plays"), "play_id", StandInServer.str(record, "play_id"));
				if (play != null) {
					record.add("play", play.deepCopy());
				}
			}
			return StandInServer.page(data, req);
		});
	}

	private static String mobile(StandInServer.Request req) {
		return StandInServer.str(req.user(), "mobile");
	}

	private static JsonObject benefit(JsonArray benefits, String bid) {
		JsonObject benefit = StandInServer.find(benefits, "bid", bid);
		if (benefit == null) {
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		}
		return benefit;
	}

	/** The account's entry for the benefit (joined, or won by shaking), or null. */
	private static JsonObject prize(JsonArray prizes, JsonObject benefit, String mobile) {
		for (JsonElement e : prizes) {
			JsonObject prize = e.getAsJsonObject();
			if (StandInServer.str(prize, "bid").equals(StandInServer.str(benefit, "bid"))
					&& StandInServer.str(prize, "mobile").equals(mobile)) {
				return prize;
			}
		}
		return null;
	}

	private static int count(JsonArray prizes, JsonObject benefit, boolean claimedOnly) {
		int n = 0;
		for (JsonElement e : prizes) {
			JsonObject prize = e.getAsJsonObject();
			if (StandInServer.str(prize, "bid").equals(StandInServer.str(benefit, "bid"))
					&& (!claimedOnly || StandInServer.str(prize, "claimed").equals("1"))) {
				n++;
			}
		}
		return n;
	}

	/** Stock left: the amount less those joined or won. */
	private static int left(JsonObject benefit, JsonArray prizes) {
		return Integer.parseInt(StandInServer.str(benefit, "amount")) - count(prizes, benefit, false);
	}

	private static int used(JsonArray shakes, JsonObject benefit, String mobile) {
		for (JsonElement e : shakes) {
			JsonObject s = e.getAsJsonObject();
			if (StandInServer.str(s, "bid").equals(StandInServer.str(benefit, "bid"))
					&& StandInServer.str(s, "mobile").equals(mobile)) {
				return Integer.parseInt(StandInServer.str(s, "used"));
			}
		}
		return 0;
	}

	/** A benefit as the lists show it; join counts those joined, or for a shake those who claimed. */
	private static JsonObject summary(JsonObject benefit, JsonArray prizes, String mobile) {
		JsonObject item = brief(benefit);
		item.addProperty("end_time", StandInServer.str(benefit, "end_time"));
		item.addProperty("amount", StandInServer.str(benefit, "amount"));
		item.addProperty("join", String.valueOf(count(prizes, benefit, true)));
		item.addProperty("is_join", prize(prizes, benefit, mobile) != null ? "1" : "0");
		item.addProperty("is_not", left(benefit, prizes) > 0 ? "1" : "0");
		return item;
	}

	private static JsonObject brief(JsonObject benefit) {
		JsonObject item = new JsonObject();
		for (String field : new String[] { "bid", "name", "type", "image_path", "value" }) {
			item.addProperty(field, StandInServer.str(benefit, field));
		}
		return item;
	}

	private JsonObject newPrize(StandInServer server, JsonObject benefit, String mobile) {
		JsonObject prize = new JsonObject();
		prize.addProperty("cid", server.newId());
		prize.addProperty("bid", StandInServer.str(benefit, "bid"));
		prize.addProperty("mobile", mobile);
		prize.addProperty("number", String.format("%08d", random.nextInt(100000000)));
		prize.addProperty("create_time", StandInServer.now());
		return prize;
	}

	/** The account's benefit from a prize: its number is the redeem code, the QR code links to it. */
	private static JsonObject welfare(JsonObject benefit, JsonObject prize, JsonArray merchants, StandInServer server) {
		JsonObject merchant = StandInServer.find(merchants, "merchant_id", StandInServer.str(benefit, "merchant_id"));
		String code = StandInServer.str(prize, "number");
		JsonObject welfare = new JsonObject();
		welfare.addProperty("mobile", StandInServer.str(prize, "mobile"));
		welfare.addProperty("benefit_id", StandInServer.str(benefit, "bid"));
		welfare.addProperty("name", StandInServer.str(benefit, "name"));
		welfare.addProperty("type", StandInServer.str(benefit, "welfare_type"));
		welfare.addProperty("get_way", StandInServer.str(benefit, "get_way"));
		welfare.addProperty("pay_status", "0");
		welfare.addProperty("express_no", "");
		welfare.addProperty("valid_date", StandInServer.str(benefit, "valid_date"));
		welfare.addProperty("merchant_address", StandInServer.str(merchant, "address"));
		welfare.addProperty("merchant_phone", StandInServer.str(merchant, "phone"));
		welfare.addProperty("prize", StandInServer.str(benefit, "prize"));
		welfare.addProperty("get_url", server.base() + "/benefit/get?code=" + code);
		welfare.addProperty("code", code);
		return welfare;
	}

	/** The account's rows, newest first, without the account field. */
	private static JsonArray owned(JsonArray rows, String mobile) {
		JsonArray data = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject row = rows.get(i).getAsJsonObject();
			if (StandInServer.str(row, "mobile").equals(mobile)) {
				JsonObject item = row.deepCopy();
				item.remove("mobile");
				data.add(item);
			}
		}
		return data;
	}
}
