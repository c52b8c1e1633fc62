// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's paths for notices, search, messages and surveys, and the pages of each.
 * State:
 * <ul>
 * <li>"notices": notice_id, type ("1" 小区通知, events one signs up for; "2" 小区公告; "3" 缴费通知;
 * "4" 服务通知), notice_name, description, content, logo_img, create_time; read_by (the user_id of
 * each account that opened its page) and joins (each sign-up: user_id and what the app sent).</li>
 * <li>"messages": message_id, user_id (the account it is for; empty for every account), title,
 * content, create_time; read_by and deleted_by (user_ids). An account's unread messages are those
 * for it that are in neither list.</li>
 * <li>"surveys": survey_id, survey_name, description, create_time, questions ("question|option|option..."),
 * answers (each: user_id, create_time, the chosen option per question).</li>
 * </ul>
 * Lists come newest first. Searching (type 1 notices, 2 benefits of BenefitApi's "benefits", 3 the
 * account's messages) matches the keyword in the title or text, ignoring case.
 */
public class NoticeApi implements StandInServer.Api {
	@Override
	public void register(StandInServer server) {
		JsonArray notices = server.array("notices");
		JsonArray messages = server.array("messages");
		JsonArray surveys = server.array("surveys");
		JsonArray benefits = server.array("benefits");

		// The service notices' page (type 4) also lists the pay notices (type 3), which have no page
		// of their own in the app.
		server.post("/api/Notice/getList", req -> {
			JsonObject user = req.user();
			String type = req.need("type");
			JsonArray data = new JsonArray();
			for (JsonObject notice : newestFirst(notices)) {
				String kind = StandInServer.str(notice, "type");
				if (kind.equals(type) || (type.equals("4") && kind.equals("3"))) {
					JsonObject item = new JsonObject();
					for (String field : new String[] { "notice_id", "type", "notice_name", "description", "logo_img",
							"create_time" }) {
						item.addProperty(field, StandInServer.str(notice, field));
					}
					item.addProperty("url", noticeUrl(server, notice, req));
					item.addProperty("is_read", has(notice, "read_by", user) ? "1" : "0");
					item.addProperty("is_join", joinOf(notice, user) != null ? "1" : "0");
					data.add(item);
				}
			}
			return StandInServer.page(data, req);
		});

		// Signing up for an event notice, once per account; the app sends who and where from.
		server.post("/api/Notice/noticeJoin", req -> {
			JsonObject user = req.user();
			JsonObject notice = StandInServer.find(notices, "notice_id", req.need("notice_id"));
			if (notice == null || !StandInServer.str(notice, "type").equals("1")) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			if (joinOf(notice, user) == null) {
				JsonObject join = new JsonObject();
				join.addProperty("user_id", StandInServer.str(user, "user_id"));
				for (String field : new String[] { "username", "mobile", "com_name", "building", "unit", "room_no" }) {
					join.addProperty(field, req.param(field) == null ? "" : req.param(field));
				}
				join.addProperty("create_time", StandInServer.now());
				list(notice, "joins").add(join);
			}
			return StandInServer.ok();
		});

		// A notice's page; the account whose token the address carries has now read it.
		server.get("/notice/page", req -> {
			JsonObject notice = StandInServer.find(notices, "notice_id", req.param("id") == null ? "" : req.param("id"));
			if (notice == null) {
				return null;
			}
			JsonObject user = userOrNull(req);
			if (user != null && !has(notice, "read_by", user)) {
				list(notice, "read_by").add(StandInServer.str(user, "user_id"));
			}
			return page(StandInServer.str(notice, "notice_name"), StandInServer.str(notice, "create_time"),
					"<p>" + escape(StandInServer.str(notice, "content")) + "</p>");
		});

		server.post("/api/Search/getList", req -> {
			JsonObject user = req.user();
			String type = req.need("type");
			String tag = req.need("tag").trim().toLowerCase();
			JsonArray data = new JsonArray();
			if (type.equals("1")) {
				for (JsonObject notice : newestFirst(notices)) {
					if (matches(tag, notice, "notice_name", "description", "content")) {
						JsonObject item = new JsonObject();
						item.addProperty("title", StandInServer.str(notice, "notice_name"));
						item.addProperty("content", StandInServer.str(notice, "description"));
						item.addProperty("create_time", StandInServer.str(notice, "create_time"));
						item.addProperty("logo_img", StandInServer.str(notice, "logo_img"));
						item.addProperty("url", noticeUrl(server, notice, req));
						data.add(item);
					}
				}
			} else if (type.equals("2")) {
				for (JsonElement e : benefits) {
					JsonObject benefit = e.getAsJsonObject();
					if (matches(tag, benefit, "name", "description")) {
						JsonObject item = new JsonObject();
						item.addProperty("id", StandInServer.str(benefit, "bid"));
						item.addProperty("type", StandInServer.str(benefit, "type"));
						item.addProperty("title", StandInServer.str(benefit, "name"));
						item.addProperty("content", StandInServer.str(benefit, "description"));
						item.addProperty("create_time", StandInServer.str(benefit, "start_time"));
						item.addProperty("logo_img", StandInServer.str(benefit, "image_path"));
						data.add(item);
					}
				}
			} else if (type.equals("3")) {
				for (JsonObject message : mine(messages, user)) {
					if (matches(tag, message, "title", "content")) {
						JsonObject item = new JsonObject();
						for (String field : new String[] { "title", "content", "create_time" }) {
							item.addProperty(field, StandInServer.str(message, field));
						}
						item.addProperty("url", messageUrl(server, message));
						data.add(item);
					}
				}
			} else {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			return StandInServer.page(data, req);
		});

		server.post("/api/Message/getList", req -> {
			JsonObject user = req.user();
			JsonArray data = new JsonArray();
			for (JsonObject message : mine(messages, user)) {
				JsonObject item = new JsonObject();
				for (String field : new String[] { "message_id", "title", "content", "create_time" }) {
					item.addProperty(field, StandInServer.str(message, field));
				}
				item.addProperty("status", has(message, "read_by", user) ? "1" : "0");
				item.addProperty("url", messageUrl(server, message));
				data.add(item);
			}
			return StandInServer.page(data, req);
		});

		server.post("/api/Message/updateStatus", req -> {
			JsonObject user = req.user();
			mark(message(messages, user, req.need("message_id")), "read_by", user);
			return StandInServer.ok();
		});

		server.post("/api/Message/updateStatusAll", req -> {
			JsonObject user = req.user();
			for (JsonObject message : mine(messages, user)) {
				mark(message, "read_by", user);
			}
			return StandInServer.ok();
		});

		server.post("/api/Message/delMessage", req -> {
			JsonObject user = req.user();
			mark(message(messages, user, req.need("message_id")), "deleted_by", user);
			return StandInServer.ok();
		});

		server.post("/api/Message/delAll", req -> {
			JsonObject user = req.user();
			for (JsonObject message : mine(messages, user)) {
				mark(message, "deleted_by", user);
			}
			return StandInServer.ok();
		});

		server.get("/message/page", req -> {
			JsonObject message = StandInServer.find(messages, "message_id", req.param("id") == null ? "" : req.param("id"));
			if (message == null) {
				return null;
			}
			return page(StandInServer.str(message, "title"), StandInServer.str(message, "create_time"),
					"<p>" + escape(StandInServer.str(message, "content")) + "</p>");
		});

		server.post("/api/Survey/getList", req -> {
			req.user();
			JsonArray data = new JsonArray();
			for (JsonObject survey : newestFirst(surveys)) {
				JsonObject item = new JsonObject();
				for (String field : new String[] { "survey_id", "survey_name", "description", "create_time" }) {
					item.addProperty(field, StandInServer.str(survey, field));
				}
				item.addProperty("survey_url", server.base() + "/survey/page?id=" + StandInServer.str(survey, "survey_id")
						+ "&token=" + req.param("token"));
				data.add(item);
			}
			return StandInServer.page(data, req);
		});

		// The survey as a form; it is sent to /survey/submit with the same token.
		server.get("/survey/page", req -> {
			JsonObject survey = StandInServer.find(surveys, "survey_id", req.param("id") == null ? "" : req.param("id"));
			if (survey == null) {
				return null;
			}
			StringBuilder form = new StringBuilder();
			form.append("<p>").append(escape(StandInServer.str(survey, "description"))).append("</p>");
			form.append("<form action=\"/survey/submit\" method=\"get\">");
			form.append("<input type=\"hidden\" name=\"id\" value=\"").append(escape(StandInServer.str(survey, "survey_id")))
					.append("\"/><input type=\"hidden\" name=\"token\" value=\"")
					.append(escape(req.param("token") == null ? "" : req.param("token"))).append("\"/>");
			JsonArray questions = list(survey, "questions");
			for (int i = 0; i < questions.size(); i++) {
				String[] parts = questions.get(i).getAsString().split("\\|");
				form.append("<p>").append(i + 1).append("、").append(escape(parts[0])).append("</p>");
				for (int j = 1; j < parts.length; j++) {
					form.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"")
							.append(escape(parts[j])).append("\"/>").append(escape(parts[j])).append("</label><br/>");
				}
			}
			form.append("<p><input type=\"submit\" value=\"提交\"/></p></form>");
			return page(StandInServer.str(survey, "survey_name"), StandInServer.str(survey, "create_time"), form.toString());
		});

		// Keeps the account's answers (each question answered with one of its options), once per account.
		server.get("/survey/submit", req -> {
			JsonObject survey = StandInServer.find(surveys, "survey_id", req.param("id") == null ? "" : req.param("id"));
			JsonObject user = userOrNull(req);
			if (survey == null || user == null) {
				return null;
			}
			String title = StandInServer.str(survey, "survey_name");
			for (JsonElement e : list(survey, "answers")) {
				if (StandInServer.str(e.getAsJsonObject(), "user_id").equals(StandInServer.str(user, "user_id"))) {
					return page(title, "", "<p>您已提交过此调研，感谢参与！</p>");
				}
			}
			JsonArray questions = list(survey, "questions");
			JsonObject answer = new JsonObject();
			answer.addProperty("user_id", StandInServer.str(user, "user_id"));
			answer.addProperty("create_time", StandInServer.now());
			for (int i = 0; i < questions.size(); i++) {
				String chosen = req.param("q" + i);
				List<String> options = new ArrayList<String>();
				String[] parts = questions.get(i).getAsString().split("\\|");
				for (int j = 1; j < parts.length; j++) {
					options.add(parts[j]);
				}
				if (chosen == null || !options.contains(chosen)) {
					return page(title, "", "<p>第" + (i + 1) + "题未作答，请返回填写。</p>");
				}
				answer.addProperty("q" + i, chosen);
			}
			list(survey, "answers").add(answer);
			return page(title, "", "<p>提交成功，感谢参与！</p>");
		});
	}

	/** The notice's page for the account of the request's token, so that opening it marks it read. */
	private static String noticeUrl(StandInServer server, JsonObject notice, StandInServer.Request req) {
		return server.base() + "/notice/page?id=" + StandInServer.str(notice, "notice_id") + "&token=" + req.param("token");
	}

	private static String messageUrl(StandInServer server, JsonObject message) {
		return server.base() + "/message/page?id=" + StandInServer.str(message, "message_id");
	}

	/** The account's messages that it has not deleted, newest first. */
	static List<JsonObject> mine(JsonArray messages, JsonObject user) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String userId = StandInServer.str(user, "user_id");
		for (JsonObject message : newestFirst(messages)) {
			String to = StandInServer.str(message, "user_id");
			if ((to.isEmpty() || to.equals(userId)) && !has(message, "deleted_by", user)) {
				list.add(message);
			}
		}
		return list;
	}

	/** One of the account's messages, or a PARAM_ERROR answer. */
	private static JsonObject message(JsonArray messages, JsonObject user, String messageId) {
		for (JsonObject message : mine(messages, user)) {
			if (StandInServer.str(message, "message_id").equals(messageId)) {
				return message;
			}
		}
		throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
	}

	private static List<JsonObject> newestFirst(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		list.sort((a, b) -> Long.compare(time(b), time(a)));
		return list;
	}

	private static long time(JsonObject o) {
		String time = StandInServer.str(o, "create_time");
		return time.isEmpty() ? 0 : Long.parseLong(time);
	}

	/** The array under the field, made empty when missing. */
	private static JsonArray list(JsonObject o, String field) {
		if (!o.has(field) || !o.get(field).isJsonArray()) {
			o.add(field, new JsonArray());
		}
		return o.getAsJsonArray(field);
	}

	/** Whether the account's user_id is in the field's list. */
	static boolean has(JsonObject o, String field, JsonObject user) {
		String userId = StandInServer.str(user, "user_id");
		for (JsonElement e : list(o, field)) {
			if (e.getAsString().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static void mark(JsonObject o, String field, JsonObject user) {
		if (!has(o, field, user)) {
			list(o, field).add(StandInServer.str(user, "user_id"));
		}
	}

	private static JsonObject joinOf(JsonObject notice, JsonObject user) {
		return StandInServer.find(list(notice, "joins"), "user_id", StandInServer.str(user, "user_id"));
	}

	private static JsonObject userOrNull(StandInServer.Request req) {
		try {
			return req.user();
		} catch (StandInServer.Fail fail) {
			return null;
		}
	}

	private static boolean matches(String tag, JsonObject o, String... fields) {
		for (String field : fields) {
			if (StandInServer.str(o, field).toLowerCase().contains(tag)) {
				return true;
			}
		}
		return false;
	}

	private static StandInServer.Resource page(String title, String time, String body) {
		String date = time.isEmpty() ? ""
				: new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Long.parseLong(time) * 1000));
		return StandInServer.Resource.html("<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" "
				+ "content=\"width=device-width\"/><title>" + escape(title) + "</title></head><body><h3>" + escape(title)
				+ "</h3>" + (date.isEmpty() ? "" : "<p style=\"color:#888\">" + date + "</p>") + body + "</body></html>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
