// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The server stand-in's paths for the home screen's ads, unread count and ad points (the push
 * configuration is AccountApi's, the push server PushServer). State: "ads" (ad_id, position_id,
 * ad_name, image_path, url, content, point; a url starting with "/" is a page of this server);
 * "ad_points" (the points each account was given for opening an ad, once per ad).
 */
public class HomeApi implements StandInServer.Api {
	@Override
	public void register(StandInServer server) {
		JsonArray ads = server.array("ads");
		JsonArray adPoints = server.array("ad_points");

		// position_id: "1" the home, "2" benefits, "3" trips
		server.post("/api/Ad/getList", req -> {
			req.user();
			String position = req.need("position_id");
			JsonArray data = new JsonArray();
			for (JsonElement e : ads) {
				JsonObject ad = e.getAsJsonObject();
				if (StandInServer.str(ad, "position_id").equals(position)) {
					JsonObject item = new JsonObject();
					for (String field : new String[] { "ad_id", "position_id", "ad_name", "image_path" }) {
						item.addProperty(field, StandInServer.str(ad, field));
					}
					String url = StandInServer.str(ad, "url");
					item.addProperty("url", url.startsWith("/") ? server.base() + url : url);
					data.add(item);
				}
			}
			return StandInServer.ok(data);
		});

		// The account's messages (NoticeApi's "messages") that it has neither read nor deleted.
		server.post("/api/message/notReadCount", req -> {
			JsonObject user = req.user();
			int count = 0;
			for (JsonObject message : NoticeApi.mine(server.array("messages"), user)) {
				if (!NoticeApi.has(message, "read_by", user)) {
					count++;
				}
			}
			return StandInServer.ok(new JsonPrimitive(String.valueOf(count)));
		});

		// The account gets the ad's points the first time it opens the ad.
		server.post("/api/ad/recordPoint", req -> {
			JsonObject user = req.user();
			JsonObject ad = StandInServer.find(ads, "ad_id", req.need("ad_id"));
			if (ad == null) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			String mobile = StandInServer.str(user, "mobile");
			for (JsonElement e : adPoints) {
				JsonObject given = e.getAsJsonObject();
				if (StandInServer.str(given, "mobile").equals(mobile)
						&& StandInServer.str(given, "ad_id").equals(StandInServer.str(ad, "ad_id"))) {
					return StandInServer.ok();
				}
			}
			int point = number(StandInServer.str(ad, "point"));
			JsonObject given = new JsonObject();
			given.addProperty("mobile", mobile);
			given.addProperty("ad_id", StandInServer.str(ad, "ad_id"));
			given.addProperty("position_id", StandInServer.str(ad, "position_id"));
			given.addProperty("ad_name", StandInServer.str(ad, "ad_name"));
			given.addProperty("point", String.valueOf(point));
			given.addProperty("create_time", StandInServer.now());
			adPoints.add(given);
			String had = StandInServer.str(user, "user_point");
			user.addProperty("user_point", String.valueOf(number(had) + point));
			return StandInServer.ok();
		});

		server.get("/ad/page", req -> {
			JsonObject ad = StandInServer.find(ads, "ad_id", req.param("ad_id") == null ? "" : req.param("ad_id"));
			if (ad == null) {
				return null;
			}
			return StandInServer.Resource.html("<html><body><h2>" + StandInServer.str(ad, "ad_name") + "</h2><p>"
					+ StandInServer.str(ad, "content") + "</p></body></html>");
		});
	}

	private static int number(String value) {
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}
}
