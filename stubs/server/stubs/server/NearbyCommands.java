package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commands of the nearby/contacts screens (AddContactsTopListActivity, AddContactsByMaillist, NearSquaresActivity)
 * that the other handlers lack.
 *
 * mobile.getContacts type 12 (InviteTopRequest: a page of the invite top list, seeded table "invite_top" of
 * stubs/data/backend-nearby.json) and type 13 (ContactRequest/ContactsRequest: which of the sent phone numbers
 * are accounts) and type 15 (ContactsRequest of MaillistSearchActivity's 关注: uid follows tid, answered with tid's
 * row and the relation now as "value") and type 16 (ContactsRequest of AddContactsSelfActivity: a page of the accounts
 * that registered with uid as their invite code, "inviter"); the other types go on to PeopleCommands.
 *
 * mobile.nearUser (NearUserInfo of NearUserActivity): the other users nearest the position sent (as mobileChance.user
 * finds them), 20 a page without those in "uidList"; "type" 1 the men, 2 the women (0 all), "date" 0-3 those whose
 * last log-in ("loginTime") is within 15 minutes, an hour, a day, three days; each with that time as "onlineTime".
 *
 * broadcast.nearby (BroadcastRequest of NearSquaresActivity): kind 1 takes the sender's position (lat, lng), keeps it
 * and answers the nearby broadcasts (table "near_broadcasts": those within RADIUS_KM of the position, oldest first, each
 * with its distance in km) under "list" and the nearby area's id under "other_msg"; kind 3 pages back before
 * "lastId", kind 2 lists the ones that mention the sender. broadcast.new with a "broadcastId" of that area posts to
 * the nearby broadcasts at the sender's last position (a valid session only); without one it stays a square
 * broadcast as ContentCommands adds it, paid with 100 of the sender's diamonds (600 when they are short).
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
				case 15:
					return followContact(r.body, s);
				case 16:
					return invitees(r.body, s);
				default:
					return PeopleCommands.contacts(r.body, s);
				}
			}
		});
		BackendServer.register("mobile.nearUser", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return nearUsers(r.body, s);
			}
		});
		BackendServer.register("broadcast.nearby", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return nearbyBroadcasts(r.body, s);
			}
		});
		BackendServer.register("broadcast.new", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!AREA.equals(r.body.optString("broadcastId"))) {
					// a square broadcast costs broadcast.check's price (100 diamonds); 600 when the jewel is short
					JSONObject a = ChannelCommands.account(r.body.optString("uid"), s);
					if (a == null || a.optInt("jewel") < 100) {
						return BackendServer.error(Worlds2Commands.NO_JEWEL).put("msg", "钻石余额不足");
					}
					a.put("jewel", a.optInt("jewel") - 100);
					return ContentCommands.newBroadcast(r.body, s);
				}
				return postNearby(r.body, s);
			}
		});
	}

	static final String AREA = "near";
	static final double RADIUS_KM = 50;
	static final int BROADCAST_PAGE = 20;

	static JSONObject nearbyBroadcasts(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int kind = b.optInt("kind");
		if (kind == 1) {
			JSONObject pos = s.find("near_positions", "uid", uid);
			if (pos == null) {
				pos = new JSONObject().put("uid", uid);
				s.table("near_positions").put(pos);
			}
			pos.put("lat", b.optDouble("lat")).put("lng", b.optDouble("lng"));
		}
		JSONObject pos = s.find("near_positions", "uid", uid);
		if (pos == null) {
			return BackendServer.error(PeopleCommands.ILLEGAL_USER);
		}
		int before = kind == 3 ? b.optInt("lastId", Integer.MAX_VALUE) : Integer.MAX_VALUE;
		JSONArray rows = s.table("near_broadcasts");
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			double km = PeopleCommands.distanceKm(pos.getDouble("lat"), pos.getDouble("lng"), row.getDouble("lat"),
					row.getDouble("lng"));
			boolean mentionsMe = row.optString("mentions").endsWith("^#" + uid) || row.optString("mentions").contains("^#" + uid + "^@#");
			if (km > RADIUS_KM || row.getInt("id") >= before || (kind == 2 && !mentionsMe)) {
				continue;
			}
			found.put(new JSONObject(row.toString()).put("distance", String.format(java.util.Locale.US, "%.2fkm", km)));
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, found.length() - BROADCAST_PAGE); i < found.length(); i++) {
			page.put(found.get(i));
		}
		return BackendServer.ok().put("list", page).put("other_msg", AREA);
	}

	static JSONObject postNearby(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject pos = s.find("near_positions", "uid", uid);
		if (!s.checkSession(uid, b.optString("loginCode")) || pos == null) {
			return BackendServer.error(PeopleCommands.ILLEGAL_USER);
		}
		JSONObject user = s.user(uid);
		JSONObject basic = user == null ? new JSONObject() : user.optJSONObject("static");
		JSONObject row = new JSONObject().put("userId", Integer.parseInt(uid)).put("type", b.optInt("type", 1))
				.put("content", b.optString("content")).put("mentions", b.optString("mentions", ""))
				.put("username", basic.optString("name")).put("head", basic.optString("head"))
				.put("sex", basic.optInt("gender")).put("lat", pos.getDouble("lat")).put("lng", pos.getDouble("lng"))
				.put("time", new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()));
		ContentCommands.add(s, "near_broadcasts", row);
		return BackendServer.ok().put("result", String.valueOf(row.get("id")));
	}

	static final long[] NEAR_MINUTES = { 15, 60, 1440, 4320 };

	static JSONObject nearUsers(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (s.user(uid) == null) {
			return BackendServer.error(PeopleCommands.ILLEGAL_USER);
		}
		JSONArray found = PeopleCommands.nearby(new JSONObject().put("uid", uid).put("latitude", b.optDouble("latitude"))
				.put("longitude", b.optDouble("longitude")).put("gender", b.optInt("type")), s).getJSONArray("result");
		JSONArray shown = b.optJSONArray("uidList") == null ? new JSONArray() : b.optJSONArray("uidList");
		int date = b.optInt("date", -1);
		long window = date >= 0 && date < NEAR_MINUTES.length ? NEAR_MINUTES[date] * 60000 : Long.MAX_VALUE;
		JSONArray page = new JSONArray();
		for (int i = 0; i < found.length() && page.length() < PeopleCommands.PAGE; i++) {
			JSONObject row = found.getJSONObject(i);
			String login = row.optString("loginTime");
			if (PeopleCommands.contains(shown, row.optString("uid")) || login.length() == 0
					|| System.currentTimeMillis() - WorldsCommands.time(login) > window) {
				continue;
			}
			if (row.optString("distance").length() == 0) {
				row.remove("distance");
			}
			page.put(row.put("onlineTime", login));
		}
		return BackendServer.ok().put("result", page.toString()).put("geoHashPast", "");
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

	/**
	 * A page (1-based, PeopleCommands.PAGE rows) of the accounts uid invited, oldest first, each with its registration
	 * as "time" and its last log-in as "onlineTime" ("-1" while hiding); none on the page is 901, the screen's empty view.
	 */
	static JSONObject invitees(JSONObject b, BackendState s) throws Exception {
		JSONArray users = s.table("users");
		int page = Math.max(1, b.optInt("pageIndex", 1));
		int skip = (page - 1) * PeopleCommands.PAGE;
		JSONArray result = new JSONArray();
		for (int i = 0; i < users.length() && result.length() < PeopleCommands.PAGE; i++) {
			JSONObject user = users.getJSONObject(i);
			if (!b.optString("uid").equals(user.optString("inviter")) || skip-- > 0) {
				continue;
			}
			JSONObject basic = user.getJSONObject("static");
			result.put(PeopleCommands.row(user, 0, "").put("time", basic.optString("regTime"))
					.put("onlineTime", PeopleCommands.onlineTime(user)));
		}
		return result.length() == 0 ? BackendServer.error(PeopleCommands.NO_USER) : BackendServer.ok().put("result", result);
	}

	/** Follows tid as type 4 does and answers tid as UserInfo.parsingVisit reads him. */
	static JSONObject followContact(JSONObject b, BackendState s) throws Exception {
		JSONObject followed = PeopleCommands.contacts(new JSONObject(b.toString()).put("type", 4), s);
		if (!followed.optBoolean("state")) {
			return followed;
		}
		String tid = b.optString("tid");
		return BackendServer.ok().put("result",
				PeopleCommands.row(s.user(tid), PeopleCommands.relation(b.optString("uid"), tid, s), ""));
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
