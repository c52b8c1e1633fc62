// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's paths for my centre, profile, points, settings and updates. They change the
 * accounts under "users" (password, mobile, profile, avatar). State of its own: "points" (point
 * history rows: user_id, point_name, create_time, user_point), "point_rules" (description and
 * rules: point_key, point_name, point_value), "feedback" (what the accounts sent). The points an
 * account got for ads ("ad_points") and spent on bills ("bills" used_point) are part of its history
 * too. The apk that "version".apk_url names is served here.
 */
public class MyApi implements StandInServer.Api {
	private final SecureRandom random = new SecureRandom();
	/** The last change-of-mobile code per account and mobile, e.g. "101:old:138..." -> "123456". */
	private final Map<String, String> codes = new HashMap<String, String>();

	@Override
	public void register(StandInServer server) {
		JsonArray users = server.array("users");
		JsonArray communities = server.array("communities");

		server.post("/api/My/updatePassword", req -> {
			JsonObject user = req.user();
			user.addProperty("password", req.need("password"));
			user.addProperty("update_time", StandInServer.now());
			return StandInServer.ok();
		});

		server.post("/api/My/updateMember", req -> {
			JsonObject user = req.user();
			String mobile = req.need("mobile");
			JsonObject other = StandInServer.find(users, "mobile", mobile);
			if (other != null && other != user) {
				throw new StandInServer.Fail(StandInServer.MOBILE_EXISTS);
			}
			AccountApi.setProfile(user, communities, req);
			user.addProperty("mobile", mobile);
			user.addProperty("update_time", StandInServer.now());
			return StandInServer.ok();
		});

		// image_id: an attachment this account uploaded (FILE_UPLOAD, RepairApi)
		server.post("/api/My/updateAvatar", req -> {
			JsonObject user = req.user();
			JsonObject attachment = StandInServer.find(server.array("attachments"), "attachment_id", req.need("image_id"));
			if (attachment == null
					|| !StandInServer.str(attachment, "user_id").equals(StandInServer.str(user, "user_id"))) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			user.addProperty("avatar", StandInServer.str(attachment, "image_path"));
			user.addProperty("update_time", StandInServer.now());
			JsonObject answer = StandInServer.ok();
			answer.addProperty("avatar", StandInServer.str(attachment, "image_path"));
			return answer;
		});

		// without mobile: a code to the account's own number; with it: a code to the new number
		server.post("/api/Visitor/updateMobile", req -> {
			JsonObject user = req.user();
			String mobile = req.param("mobile");
			if (mobile == null || mobile.trim().isEmpty()) {
				return sendCode(user, "old:" + StandInServer.str(user, "mobile"));
			}
			if (StandInServer.find(users, "mobile", mobile) != null) {
				throw new StandInServer.Fail(StandInServer.MOBILE_EXISTS);
			}
			return sendCode(user, "new:" + mobile);
		});

		server.post("/api/Visitor/submitMobile", req -> {
			JsonObject user = req.user();
			String code = req.need("code");
			String mobile = req.need("mobile");
			if (StandInServer.find(users, "mobile", mobile) != null) {
				throw new StandInServer.Fail(StandInServer.MOBILE_EXISTS);
			}
			String key = StandInServer.str(user, "user_id") + ":new:" + mobile;
			if (!code.equals(codes.get(key))) {
				throw new StandInServer.Fail(StandInServer.WRONG_CODE);
			}
			codes.remove(key);
			user.addProperty("mobile", mobile);
			user.addProperty("update_time", StandInServer.now());
			return StandInServer.ok();
		});

		// the account's point history, newest first, paged; point_total is its points now
		server.post("/api/Point/getPoint", req -> {
			JsonObject user = req.user();
			JsonObject answer = StandInServer.page(history(server, user), req);
			answer.addProperty("point_total", StandInServer.str(user, "user_point"));
			return answer;
		});

		server.post("/api/Point/pointRule", req -> {
			req.user();
			JsonObject rules = server.data.getAsJsonObject("point_rules");
			JsonObject answer = StandInServer.ok(rules.getAsJsonArray("rules").deepCopy());
			answer.addProperty("description", StandInServer.str(rules, "description"));
			return answer;
		});

		server.post("/api/My/myAdvise", req -> {
			JsonObject user = req.user();
			JsonObject feedback = new JsonObject();
			feedback.addProperty("feedback_id", server.newId());
			feedback.addProperty("user_id", StandInServer.str(user, "user_id"));
			feedback.addProperty("mobile", StandInServer.str(user, "mobile"));
			feedback.addProperty("content", req.need("content"));
			feedback.addProperty("create_time", StandInServer.now());
			server.array("feedback").add(feedback);
			return StandInServer.ok();
		});

		// the package of the newer version that /api/Version/upgrade offers (AccountApi)
		String apkUrl = StandInServer.str(server.data.getAsJsonObject("version"), "apk_url");
		if (apkUrl.startsWith("/")) {
			final byte[] apk = apk(StandInServer.str(server.data.getAsJsonObject("version"), "version_id"));
			server.get(apkUrl, req -> new StandInServer.Resource("application/vnd.android.package-archive", apk));
		}
	}

	/** A random 6-digit code kept for the account and key; the app compares it on the phone, so it is answered too. */
	private JsonObject sendCode(JsonObject user, String key) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(StandInServer.str(user, "user_id") + ":" + key, code);
		// the stand-in is the SMS gateway too: the line the phone's inbox would show
		System.out.println("SMS to " + key.substring(key.indexOf(':') + 1) + ": " + code);
		JsonObject answer = StandInServer.ok();
		answer.addProperty("mobile_code", code);
		return answer;
	}

	/** The rows of "points", "ad_points" and bills paid with points that are the account's, newest first. */
	private static JsonArray history(StandInServer server, JsonObject user) {
		String userId = StandInServer.str(user, "user_id");
		String mobile = StandInServer.str(user, "mobile");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.array("points")) {
			JsonObject row = e.getAsJsonObject();
			if (StandInServer.str(row, "user_id").equals(userId)) {
				rows.add(row(StandInServer.str(row, "point_name"), StandInServer.str(row, "create_time"),
						StandInServer.str(row, "user_point")));
			}
		}
		for (JsonElement e : server.array("ad_points")) {
			JsonObject given = e.getAsJsonObject();
			if (StandInServer.str(given, "mobile").equals(mobile)) {
				rows.add(row("浏览广告：" + StandInServer.str(given, "ad_name"), StandInServer.str(given, "create_time"),
						StandInServer.str(given, "point")));
			}
		}
		for (JsonElement e : server.array("bills")) {
			JsonObject bill = e.getAsJsonObject();
			String used = StandInServer.str(bill, "used_point");
			if (StandInServer.str(bill, "mobile").equals(mobile) && !used.isEmpty() && !used.equals("0")) {
				rows.add(row("积分抵扣：" + StandInServer.str(bill, "bill_name"), StandInServer.str(bill, "update_time"),
						"-" + used));
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(StandInServer.str(b, "create_time")),
				Long.parseLong(StandInServer.str(a, "create_time"))));
		JsonArray all = new JsonArray();
		for (JsonObject row : rows) {
			all.add(row);
		}
		return all;
	}

	private static JsonObject row(String name, String time, String point) {
		JsonObject row = new JsonObject();
		row.addProperty("point_name", name);
		row.addProperty("create_time", time);
		row.addProperty("user_point", point);
		return row;
	}

	/** The stand-in's package of the offered version: 256 KiB that name it, as nothing installs it here. */
	private static byte[] apk(String versionId) {
		byte[] name = ("logistics version " + versionId + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] apk = new byte[256 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = name[i % name.length];
		}
		return apk;
	}
}
