// Part of the stand-in for the app's server (StandInServer), written for this project: one area's paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The server stand-in's paths for complaints, neighbour mediation, other services and visitor access.
 * Complaints ("complaints", cate_id 0 complaint / 1 suggestion / 2 praise, status 0 waiting / 1 in hand /
 * 2 done / 3 cancelled) with their replies ("complaint_comments"), mediation requests ("mediations",
 * status 0 open / 1 resolved / 2 cancelled) belong to the account that filed them; the estate's services
 * ("services") to a community; visit applications ("visitors", status 0 waiting / 1 authorised / 2 refused
 * / 3 cancelled) to the applicant and to the owner whose mobile they name. Lists come newest first.
 */
public class NeighbourApi implements StandInServer.Api {
	/** CHECK_MOBILE's answer for a mobile that is no owner's: the app checks this code itself. */
	static final int NO_SUCH_OWNER = 4200;

	@Override
	public void register(StandInServer server) {
		JsonArray users = server.array("users");
		JsonArray complaints = server.array("complaints");
		JsonArray comments = server.array("complaint_comments");
		JsonArray mediations = server.array("mediations");
		JsonArray services = server.array("services");
		JsonArray visitors = server.array("visitors");

		// ---- complaints, praise and suggestions ----

		server.post("/api/Complaint/add", req -> {
			JsonObject user = req.user();
			String cate = req.need("cate_id");
			String description = req.need("description");
			if (!cate.matches("[012]")) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			JsonObject complaint = new JsonObject();
			complaint.addProperty("complaint_id", server.newId());
			complaint.addProperty("user_id", StandInServer.str(user, "user_id"));
			complaint.addProperty("cate_id", cate);
			complaint.addProperty("status", "0");
			complaint.addProperty("create_time", StandInServer.now());
			complaint.addProperty("description", description);
			complaint.add("images", RepairApi.images(server, user, req.param("image_id")));
			complaints.add(complaint);
			return StandInServer.ok();
		});

		server.post("/api/Complaint/getList", req ->
				StandInServer.page(newestFirst(complaints, "user_id", StandInServer.str(req.user(), "user_id")), req));

		server.post("/api/Complaint/detail", req -> StandInServer.ok(own(complaints, "complaint_id", req)));

		server.post("/api/Complaint/update_status", req -> {
			JsonObject complaint = own(complaints, "complaint_id", req);
			String status = StandInServer.str(complaint, "status");
			if (!req.need("status").equals("3") || !(status.equals("0") || status.equals("1"))) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			complaint.addProperty("status", "3");
			return StandInServer.ok();
		});

		server.post("/api/Complaint/getComment", req -> {
			String id = StandInServer.str(own(complaints, "complaint_id", req), "complaint_id");
			return StandInServer.page(newestFirst(comments, "complaint_id", id), req);
		});

		server.post("/api/Complaint/reply", req -> {
			JsonObject complaint = own(complaints, "complaint_id", req);
			JsonObject comment = new JsonObject();
			comment.addProperty("complaint_id", StandInServer.str(complaint, "complaint_id"));
			comment.addProperty("user_id", StandInServer.str(req.user(), "user_id"));
			comment.addProperty("create_time", StandInServer.now());
			comment.addProperty("content", req.need("content"));
			comments.add(comment);
			return StandInServer.ok(comment);
		});

		// ---- neighbour mediation ----

		server.post("/api/Mediation/add", req -> {
			JsonObject user = req.user();
			JsonObject mediation = new JsonObject();
			mediation.addProperty("mediation_id", server.newId());
			mediation.addProperty("user_id", StandInServer.str(user, "user_id"));
			mediation.addProperty("status", "0");
			mediation.addProperty("create_time", StandInServer.now());
			mediation.addProperty("description", req.need("description"));
			mediation.addProperty("mediation_time", req.need("mediation_time"));
			mediation.addProperty("address", req.need("address"));
			mediation.add("images", RepairApi.images(server, user, req.param("image_id")));
			mediations.add(mediation);
			return StandInServer.ok();
		});

		server.post("/api/Mediation/getList", req ->
				StandInServer.page(newestFirst(mediations, "user_id", StandInServer.str(req.user(), "user_id")), req));

		server.post("/api/Mediation/detail", req -> StandInServer.ok(own(mediations, "mediation_id", req)));

		server.post("/api/Mediation/update_status", req -> {
			JsonObject mediation = own(mediations, "mediation_id", req);
			if (!req.need("status").equals("2") || !StandInServer.str(mediation, "status").equals("0")) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			mediation.addProperty("status", "2");
			return StandInServer.ok();
		});

		// ---- the estate's other services ----

		server.post("/api/Service/getList", req -> StandInServer.page(
				filter(services, "community_id", StandInServer.str(req.user(), "community_id")), req));

		// ---- visitor access ----

		server.post("/api/common/mobile_is_exist", req -> {
			req.user();
			JsonObject owner = owner(users, req.need("mobile"));
			if (owner == null) {
				throw new StandInServer.Fail(NO_SUCH_OWNER);
			}
			JsonObject data = new JsonObject();
			data.addProperty("accredit_name", StandInServer.str(owner, "username"));
			data.addProperty("accredit_com_name", StandInServer.str(owner, "com_name"));
			return StandInServer.ok(data);
		});

		server.post("/api/Visitor/add", req -> {
			JsonObject user = req.user();
			String accreditMobile = req.need("accredit_mobile");
			JsonObject visit = new JsonObject();
			visit.addProperty("visitor_id", server.newId());
			visit.addProperty("user_id", StandInServer.str(user, "user_id"));
			visit.addProperty("visitor_mobile", StandInServer.str(user, "mobile"));
			visit.addProperty("role", StandInServer.str(user, "role"));
			visit.addProperty("visitor_name", req.need("visitor_name"));
			visit.addProperty("gender", req.need("gender"));
			visit.addProperty("visitor_time", req.need("visitor_time"));
			visit.addProperty("is_car", req.need("is_car"));
			visit.addProperty("car_number", req.need("is_car").equals("是") ? req.need("car_number") : "");
			JsonObject owner = owner(users, accreditMobile);
			if (owner == null) {
				throw new StandInServer.Fail(StandInServer.NO_MOBILE);
			}
			visit.addProperty("accredit_mobile", accreditMobile);
			visit.addProperty("accredit_name", StandInServer.str(owner, "username"));
			visit.addProperty("accredit_com_name", StandInServer.str(owner, "com_name"));
			visit.addProperty("status", "0");
			visit.addProperty("create_time", StandInServer.now());
			visitors.add(visit);
			return StandInServer.ok();
		});

		// type 0: the applications that name my mobile (for me to authorise); type 1: my own applications
		server.post("/api/Visitor/getList", req -> {
			JsonObject user = req.user();
			String type = req.need("type");
			if (type.equals("0")) {
				return StandInServer.page(newestFirst(visitors, "accredit_mobile", StandInServer.str(user, "mobile")), req);
			} else if (type.equals("1")) {
				return StandInServer.page(newestFirst(visitors, "user_id", StandInServer.str(user, "user_id")), req);
			}
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		});

		// a waiting application: the owner it names authorises (1) or refuses (2) it, the applicant cancels it (3)
		server.post("/api/Visitor/update_status", req -> {
			JsonObject user = req.user();
			JsonObject visit = StandInServer.find(visitors, "visitor_id", req.need("visitor_id"));
			String status = req.need("status");
			if (visit == null || !StandInServer.str(visit, "status").equals("0")) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			boolean named = StandInServer.str(visit, "accredit_mobile").equals(StandInServer.str(user, "mobile"));
			boolean applicant = StandInServer.str(visit, "user_id").equals(StandInServer.str(user, "user_id"));
			if (!((status.equals("1") || status.equals("2")) && named || status.equals("3") && applicant)) {
				throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
			}
			visit.addProperty("status", status);
			return StandInServer.ok();
		});
	}

	/** The registered owner (role "1") with this mobile, or null. */
	private static JsonObject owner(JsonArray users, String mobile) {
		for (JsonElement e : users) {
			JsonObject user = e.getAsJsonObject();
			if (StandInServer.str(user, "mobile").equals(mobile) && StandInServer.str(user, "role").equals("1")) {
				return user;
			}
		}
		return null;
	}

	/** The record with the id the request names, when it belongs to the request's account. */
	private static JsonObject own(JsonArray records, String idField, StandInServer.Request req) {
		JsonObject user = req.user();
		JsonObject record = StandInServer.find(records, idField, req.need(idField));
		if (record == null || !StandInServer.str(record, "user_id").equals(StandInServer.str(user, "user_id"))) {
			throw new StandInServer.Fail(StandInServer.PARAM_ERROR);
		}
		return record;
	}

	private static JsonArray filter(JsonArray records, String field, String value) {
		JsonArray matching = new JsonArray();
		for (JsonElement e : records) {
			if (StandInServer.str(e.getAsJsonObject(), field).equals(value)) {
				matching.add(e);
			}
		}
		return matching;
	}

	/** The matching records, the latest added first. */
	private static JsonArray newestFirst(JsonArray records, String field, String value) {
		JsonArray matching = filter(records, field, value);
		JsonArray reversed = new JsonArray();
		for (int i = matching.size() - 1; i >= 0; i--) {
			reversed.add(matching.get(i));
		}
		return reversed;
	}
}
