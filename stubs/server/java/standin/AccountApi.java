// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's paths for log in, register and recover a password:
 * accounts under "users", communities with their buildings and rooms under "communities", and the
 * version and push configuration ("version", "push") that /api/Version/upgrade answers.
 */
public class AccountApi implements StandInServer.Api {
	private final SecureRandom random = new SecureRandom();
	/** The last SMS code sent per purpose and mobile, e.g. "visitor:139..." -> "123456". */
	private final Map<String, String> codes = new HashMap<String, String>();

	@Override
	public void register(StandInServer server) {
		JsonArray users = server.array("users");
		JsonArray communities = server.array("communities");

		server.post("/api/common/login", req -> {
			String mobile = req.need("mobile");
			String password = req.need("password");
			JsonObject user = StandInServer.find(users, "mobile", mobile);
			if (user == null || !StandInServer.str(user, "password").equals(password)) {
				throw new StandInServer.Fail(StandInServer.WRONG_PASSWORD);
			}
			JsonObject data = new JsonObject();
			data.addProperty("token", server.newToken(user));
			return StandInServer.ok(data);
		});

		server.post("/api/My/myInfo", req -> {
			JsonObject data = req.user().deepCopy();
			data.remove("password");
			return StandInServer.ok(data);
		});

		// owner registration: the room is picked on the phone; building_id and family_id carry the
		// building and room numbers the picker shows
		server.post("/api/common/register", req -> {
			String mobile = req.need("mobile");
			String password = req.need("password");
			if (StandInServer.find(users, "mobile", mobile) != null) {
				throw new StandInServer.Fail(StandInServer.MOBILE_EXISTS);
			}
			JsonObject user = newUser(server, mobile, password, "1");
			setProfile(user, communities, req);
			users.add(user);
			return StandInServer.ok();
		});

		// visitor registration: a code to a mobile not yet registered, then the password
		server.post("/api/Common/sendCode", req -> {
			String mobile = req.need("mobile");
			if (StandInServer.find(users, "mobile", mobile) != null) {
				throw new StandInServer.Fail(StandInServer.MOBILE_EXISTS);
			}
			return sendCode("visitor:" + mobile);
		});

		server.post("/api/common/addVisitor", req -> {
			String mobile = req.need("mobile");
			String password = req.need("password");
			if (StandInServer.find(users, "mobile", mobile) != null) {
				throw new StandInServer.Fail(StandInServer.MOBILE_EXISTS);
			}
			if (codes.remove("visitor:" + mobile) == null) {
				throw new StandInServer.Fail(StandInServer.WRONG_CODE);
			}
			users.add(newUser(server, mobile, password, "2"));
			return StandInServer.ok();
		});

		// password recovery: a code to a registered mobile, then the new password
		server.post("/api/common/findPassword", req -> {
			String mobile = req.need("mobile");
			if (StandInServer.find(users, "mobile", mobile) == null) {
				throw new StandInServer.Fail(StandInServer.NO_MOBILE);
			}
			return sendCode("find:" + mobile);
		});

		server.post("/api/common/resetPassword", req -> {
			String mobile = req.need("mobile");
			String password = req.need("password");
			JsonObject user = StandInServer.find(users, "mobile", mobile);
			if (user == null) {
				throw new StandInServer.Fail(StandInServer.NO_MOBILE);
			}
			if (codes.remove("find:" + mobile) == null) {
				throw new StandInServer.Fail(StandInServer.WRONG_CODE);
			}
			user.addProperty("password", password);
			user.addProperty("update_time", StandInServer.now());
			return StandInServer.ok();
		});

		server.post("/api/common/getCom", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : communities) {
				JsonObject c = e.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.addProperty("community_id", StandInServer.str(c, "community_id"));
				item.addProperty("com_name", StandInServer.str(c, "com_name"));
				data.add(item);
			}
			return StandInServer.ok(data);
		});

		server.post("/api/common/getBuilding", req -> {
			JsonObject community = StandInServer.find(communities, "community_id", req.need("community_id"));
			JsonArray data = new JsonArray();
			if (community != null) {
				for (JsonElement e : community.getAsJsonArray("buildings")) {
					JsonObject b = e.getAsJsonObject();
					JsonObject item = new JsonObject();
					item.addProperty("building_id", StandInServer.str(b, "building_id"));
					item.addProperty("building", StandInServer.str(b, "building"));
					item.addProperty("units", StandInServer.str(b, "units"));
					data.add(item);
				}
			}
			return StandInServer.ok(data);
		});

		// building_id is the building's number, as BuildListActivity passes it on
		server.post("/api/common/getRoom", req -> {
			String unit = req.need("unit");
			String number = req.need("building_id");
			JsonObject community = StandInServer.find(communities, "community_id", req.need("community_id"));
			JsonArray data = new JsonArray();
			JsonObject building = community == null ? null
					: StandInServer.find(community.getAsJsonArray("buildings"), "building", number);
			if (building != null) {
				for (JsonElement e : building.getAsJsonArray("rooms")) {
					JsonObject r = e.getAsJsonObject();
					if (StandInServer.str(r, "unit").equals(unit)) {
						JsonObject item = new JsonObject();
						item.addProperty("building_id", StandInServer.str(building, "building_id"));
						item.addProperty("building", StandInServer.str(building, "building"));
						item.addProperty("unit", unit);
						item.addProperty("room_no", StandInServer.str(r, "room_no"));
						item.addProperty("family_id", StandInServer.str(r, "family_id"));
						data.add(item);
					}
				}
			}
			return StandInServer.ok(data);
		});

		// one path for VERSION (util.VersionCheack) and MESSAGE_CONFIG (main.LoadingActivity): the
		// newest version and the push server's address
		server.post("/api/Version/upgrade", req -> {
			JsonObject version = server.data.getAsJsonObject("version");
			JsonObject push = server.data.getAsJsonObject("push");
			PushServer.start();
			JsonObject data = new JsonObject();
			String apkUrl = StandInServer.str(version, "apk_url");
			data.addProperty("version_id", StandInServer.str(version, "version_id"));
			data.addProperty("apk_url", apkUrl.startsWith("/") ? server.base() + apkUrl : apkUrl);
			data.addProperty("upgrade_point", StandInServer.str(version, "upgrade_point"));
			data.addProperty("host", StandInServer.str(push, "host"));
			data.addProperty("port", System.getProperty("standin.push.port", StandInServer.str(push, "port")));
			data.addProperty("message_channel", StandInServer.str(push, "message_channel"));
			return StandInServer.ok(data);
		});
	}

	/** A random 6-digit code kept for the key; the app compares it on the phone, so it is answered too. */
	private JsonObject sendCode(String key) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		// the stand-in is the SMS gateway too: the line the phone's inbox would show
		System.out.println("SMS to " + key.substring(key.indexOf(':') + 1) + ": " + code);
		JsonObject answer = StandInServer.ok();
		answer.addProperty("mobile_code", code);
		return answer;
	}

	/**
	 * Sets the profile that a form sends: username, gender, birthday (yyyy-MM-dd, kept as unix
	 * seconds), community_id and the room picked, where building_id, unit and family_id carry the
	 * building, unit and room numbers the picker shows; the room's own ids are kept. Nothing is set
	 * when a field is missing or the room is unknown (PARAM_ERROR).
	 */
	static void setProfile(JsonObject user, JsonArray communities, StandInServer.Request req) {
		String username = req.need("username");
		String birthday = req.need("birthday");
		String gender = req.need("gender");
		String unit = req.need("unit");
		String number = req.need("building_id");
		String roomNo = req.need("family_id");
		JsonObject community = StandInServer.find(communities, "community_id", req.need("community_id"));
		JsonObject building = community == null ? null
				: StandInServer.find(community.getAsJsonArray("buildings"), "building", number);
		JsonObject room = null;
		if (building != null) {
			for (JsonElement e : building.getAsJsonArray("rooms")) {
				JsonObject r = e.getAsJsonObject();
				if (StandInServer.str(r, "unit").equals(unit) && StandInServer.str(r, "room_no").equals(roomNo)) {
					room = r;
				}
			}
		}
		if (room == null) {
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		}
		String seconds;
		try {
			seconds = String.valueOf(LocalDate.parse(birthday).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
		} catch (DateTimeParseException e) {
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		}
		user.addProperty("username", username);
		user.addProperty("gender", gender);
		user.addProperty("birthday", seconds);
		user.addProperty("community_id", StandInServer.str(community, "community_id"));
		user.addProperty("com_name", StandInServer.str(community, "com_name"));
		user.addProperty("building_id", StandInServer.str(building, "building_id"));
		user.addProperty("building", StandInServer.str(building, "building"));
		user.addProperty("unit", unit);
		user.addProperty("family_id", StandInServer.str(room, "family_id"));
		user.addProperty("room_no", StandInServer.str(room, "room_no"));
	}

	private static JsonObject newUser(StandInServer server, String mobile, String password, String role) {
		JsonObject user = new JsonObject();
		user.addProperty("id", server.newId());
		user.addProperty("user_id", server.newId());
		user.addProperty("mobile", mobile);
		user.addProperty("password", password);
		user.addProperty("role", role);
		for (String field : new String[] { "username", "gender", "birthday", "community_id", "com_name",
				"building_id", "building", "unit", "family_id", "room_no", "avatar" }) {
			user.addProperty(field, "");
		}
		user.addProperty("user_point", "0");
		user.addProperty("create_time", StandInServer.now());
		user.addProperty("update_time", StandInServer.now());
		return user;
	}
}
