package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commands of the nearby/contacts screens (AddContactsTopListActivity, AddContactsByMaillist, NearSquaresActivity)
 * that the other handlers lack.
 *
 * mobile.getContacts type 12 (InviteTopRequest: a page of the invite top list, seeded table "invite_top" of
 * stubs/data/backend-nearby.json) and type 13 (ContactRequest/ContactsRequest: which of the sent phone numbers
 * are accounts); the other types go on to PeopleCommands.
 */
class NearbyCommands {

	static void register() {
		BackendServer.register("mobile.getContacts", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				switch (r.body.optInt("type", -1)) {
				case 12:
					return inviteTop(r.body, s);
				case 13:
					return matchPhones(r.body, s);
				default:
					return PeopleCommands.contacts(r.body, s);
				}
			}
		});
	}

	/** A page (1-based, PeopleCommands.PAGE rows) of the seeded invite top list. */
	static JSONObject inviteTop(JSONObject b, BackendState s) throws Exception {
		JSONArray rows = s.table("invite_top");
		int page = Math.max(1, b.optInt("pageIndex", 1));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * PeopleCommands.PAGE; i < rows.length() && i < page * PeopleCommands.PAGE; i++) {
			result.put(rows.getJSONObject(i));
		}
		return BackendServer.ok().put("result", result);
	}

	/** The accounts whose number is among "phoneNumbers" (comma separated), in the order sent. */
	static JSONObject matchPhones(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONArray result = new JSONArray();
		for (String phone : b.optString("phoneNumbers").split(",")) {
			JSONObject user = s.userByNumber(phone.trim());
			if (user == null || user.optString("uid").equals(uid)) {
				continue;
			}
			JSONObject basic = user.optJSONObject("static");
			result.put(new JSONObject().put("phoneNum", phone.trim()).put("uid", user.optString("uid"))
					.put("name", basic == null ? "" : basic.optString("name"))
					.put("head", basic == null ? "" : basic.optString("head"))
					.put("value", PeopleCommands.relation(uid, user.optString("uid"), s)));
		}
		return BackendServer.ok().put("result", result);
	}
}
