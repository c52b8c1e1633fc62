// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import static standin.StandInServer.PARAM_ERROR;
import static standin.StandInServer.find;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer.Fail;
import standin.StandInServer.Request;

/**
 * The server stand-in's paths for the service hub, repairs and key hand-over, and the file upload
 * that every screen with photos uses.
 *
 * Seed data (stubs/server/seed.json): "xiaoqu_info" (a community's service phones, times and texts,
 * by xiaoqu_id = the account's community_id), "repairs" and "trusteeships" (per account, by
 * user_id), "attachments" (uploaded files: attachment_id, image_path, use_for, user_id).
 *
 * Repair status: 0 waiting, 1 in progress (the property's side; seeded), 2 finished, 3 rated,
 * 4 cancelled. Key hand-over status: 0 waiting, 1 holding the key, 2 done, 3 cancelled.
 */
public class RepairApi implements StandInServer.Api {

	@Override
	public void register(final StandInServer server) {
		// the community's service information of the account's community; {} when it has none
		server.post("/api/common/getInfo", req -> {
			JsonObject info = find(server.array("xiaoqu_info"), "xiaoqu_id", str(req.user(), "community_id"));
			return ok(info == null ? new JsonObject() : info.deepCopy());
		});

		// one uploaded file (field userfile); its attachment_id is then named by image_id elsewhere
		server.post("/api/UploadFile/upload", req -> {
			JsonObject user = req.user();
			StandInServer.Part part = req.files.get("userfile");
			if (part == null || part.data.length == 0) {
				throw new Fail(PARAM_ERROR);
			}
			JsonObject attachment = new JsonObject();
			attachment.addProperty("attachment_id", server.newId());
			attachment.addProperty("image_path", server.store(part));
			attachment.addProperty("use_for", req.param("use_for") == null ? "" : req.param("use_for"));
			attachment.addProperty("user_id", str(user, "user_id"));
			server.array("attachments").add(attachment);
			JsonObject answer = ok();
			answer.addProperty("attachment_id", str(attachment, "attachment_id"));
			return answer;
		});

		// ---- repairs ----
		server.post("/api/Repair/add", req -> {
			JsonObject user = req.user();
			String cate = req.need("cate_id");
			if (!cate.equals("0") && !cate.equals("1")) {
				throw new Fail(PARAM_ERROR);
			}
			JsonObject repair = new JsonObject();
			repair.addProperty("repair_id", server.newId());
			repair.addProperty("user_id", str(user, "user_id"));
			repair.addProperty("status", "0");
			repair.addProperty("cate_id", cate);
			repair.addProperty("username", req.need("username"));
			repair.addProperty("mobile", req.need("mobile"));
			repair.addProperty("address", req.need("address"));
			repair.addProperty("description", req.need("description"));
			for (String field : new String[] { "community_id", "building_id", "unit", "family_id" }) {
				repair.addProperty(field, req.param(field) == null ? "" : req.param(field));
			}
			if (cate.equals("0")) {
				// a household repair needs a time, "yyyy-MM-dd HH:mm"
				String appointment = req.need("appointment");
				repair.addProperty("appointment", appointment);
				repair.addProperty("appointment_time", String.valueOf(parseMinute(appointment).getTime() / 1000));
			} else {
				repair.addProperty("appointment", "");
				repair.addProperty("appointment_time", "");
			}
			String now = StandInServer.now();
			repair.addProperty("create_time", now);
			repair.addProperty("create_datetime", minute(Long.parseLong(now)));
			repair.addProperty("repair_member_name", "");
			repair.addProperty("repair_member_mobile", "");
			repair.add("images", images(server, user, req.param("image_id")));
			repair.add("comment_images", new JsonArray());
			server.array("repairs").add(repair);
			JsonObject answer = ok();
			answer.addProperty("repair_id", str(repair, "repair_id"));
			return answer;
		});

		server.post("/api/Repair/getList", req -> StandInServer.page(newestFirst(server.array("repairs"), "repair_id", req.user()), req));

		server.post("/api/Repair/detail", req -> ok(repair(server, req).deepCopy()));

		// the owner's only change of status here is cancelling (4) an order not yet finished
		server.post("/api/Repair/update_status", req -> {
			JsonObject repair = repair(server, req);
			String status = str(repair, "status");
			if (!req.need("status").equals("4") || !(status.equals("0") || status.equals("1"))) {
				throw new Fail(PARAM_ERROR);
			}
			repair.addProperty("status", "4");
			return ok();
		});

		server.post("/api/repair/set_complete", req -> {
			JsonObject repair = repair(server, req);
			if (!str(repair, "status").equals("1")) {
				throw new Fail(PARAM_ERROR);
			}
			repair.addProperty("status", "2");
			return ok();
		});

		// rating a finished order: three marks of 1 to 5 (sent as "3.0"), a text and photos
		server.post("/api/Repair/comment", req -> {
			JsonObject repair = repair(server, req);
			if (!str(repair, "status").equals("2")) {
				throw new Fail(PARAM_ERROR);
			}
			String speed = mark(req.need("speed"));
			String attitude = mark(req.need("attitude"));
			String quality = mark(req.need("quality"));
			JsonArray commentImages = images(server, req.user(), req.param("image_id"));
			repair.addProperty("evalue_speed", speed);
			repair.addProperty("evalue_attitude", attitude);
			repair.addProperty("evalue_quality", quality);
			repair.addProperty("evalue_content", req.param("content") == null ? "" : req.param("content"));
			repair.add("comment_images", commentImages);
			repair.addProperty("status", "3");
			return ok();
		});

		// ---- key hand-over ----
		server.post("/api/Trusteeship/add", req -> {
			JsonObject user = req.user();
			JsonObject trusteeship = new JsonObject();
			trusteeship.addProperty("trusteeship_id", server.newId());
			trusteeship.addProperty("user_id", str(user, "user_id"));
			trusteeship.addProperty("status", "0");
			trusteeship.addProperty("create_time", StandInServer.now());
			trusteeship.addProperty("description", req.need("description"));
			server.array("trusteeships").add(trusteeship);
			return ok();
		});

		server.post("/api/Trusteeship/getList",
				req -> StandInServer.page(newestFirst(server.array("trusteeships"), "trusteeship_id", req.user()), req));

		server.post("/api/Trusteeship/detail", req -> ok(trusteeship(server, req).deepCopy()));

		// the owner's only change of status is cancelling (3) a hand-over still waiting
		server.post("/api/Trusteeship/updateStatus", req -> {
			JsonObject trusteeship = trusteeship(server, req);
			if (!req.need("status").equals("3") || !str(trusteeship, "status").equals("0")) {
				throw new Fail(PARAM_ERROR);
			}
			trusteeship.addProperty("status", "3");
			return ok();
		});
	}

	/**
	 * The images named by a comma-joined list of attachment ids the account uploaded, as
	 * [{"image_path": ...}]; empty when ids is empty. Other areas use it for their image_id too.
	 */
	public static JsonArray images(StandInServer server, JsonObject user, String ids) {
		JsonArray images = new JsonArray();
		if (ids == null || ids.trim().isEmpty()) {
			return images;
		}
		for (String id : ids.split(",")) {
			JsonObject attachment = find(server.array("attachments"), "attachment_id", id.trim());
			if (attachment == null || !str(attachment, "user_id").equals(str(user, "user_id"))) {
				throw new Fail(PARAM_ERROR);
			}
			JsonObject image = new JsonObject();
			image.addProperty("image_path", str(attachment, "image_path"));
			images.add(image);
		}
		return images;
	}

	/** The account's own repair named by repair_id. */
	private static JsonObject repair(StandInServer server, Request req) {
		return own(server.array("repairs"), "repair_id", req.need("repair_id"), req.user());
	}

	/** The account's own key hand-over named by trusteeship_id. */
	private static JsonObject trusteeship(StandInServer server, Request req) {
		return own(server.array("trusteeships"), "trusteeship_id", req.need("trusteeship_id"), req.user());
	}

	private static JsonObject own(JsonArray all, String field, String id, JsonObject user) {
		JsonObject found = find(all, field, id);
		if (found == null || !str(found, "user_id").equals(str(user, "user_id"))) {
			throw new Fail(PARAM_ERROR);
		}
		return found;
	}

	/** The account's records, the newest first (the later id first within one second). */
	private static JsonArray newestFirst(JsonArray all, final String idField, JsonObject user) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : all) {
			if (str(e.getAsJsonObject(), "user_id").equals(str(user, "user_id"))) {
				mine.add(e.getAsJsonObject());
			}
		}
		mine.sort((a, b) -> {
			int byTime = Long.compare(Long.parseLong(str(b, "create_time")), Long.parseLong(str(a, "create_time")));
			return byTime != 0 ? byTime : Long.compare(Long.parseLong(str(b, idField)), Long.parseLong(str(a, idField)));
		});
		JsonArray list = new JsonArray();
		for (int i = 0; i < mine.size(); i++) {
			list.add(mine.get(i));
		}
		return list;
	}

	/** A mark of 1 to 5 as the app sends it ("4.0"), kept as a whole number ("4"). */
	private static String mark(String value) {
		try {
			int mark = (int) Float.parseFloat(value);
			if (mark >= 1 && mark <= 5) {
				return String.valueOf(mark);
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new Fail(PARAM_ERROR);
	}

	private static Date parseMinute(String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			throw new Fail(PARAM_ERROR);
		}
	}

	private static String minute(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
