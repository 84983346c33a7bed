package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commands of the message box and "who visited me" screens that the other handlers lack, in the shapes their
 * request classes parse: mobileUser.infoSelf type 2 (UserinfoOperation 1408, VisitListActivity: my visitors, the
 * latest look of each, newest first, 20 a page; a user without VIP (dynamic.vipLevel < 1) is refused with 780 and
 * the number of visitors of the last vistDay days) and mobileUser.update type 5 (1409: clears my visitors; the
 * other types go on to WorldsCommands). Visits are the "visits" rows {uid, vid, time} that mobileUser.info keeps.
 */
class LegacyCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int NOT_VIP = 780; // 非贵宾：只告诉有几人来过
	static final int VISIT_DAYS = 7;
	static final int PAGE = 20;

	static void register() {
		BackendServer.register("mobileUser.infoSelf", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return infoSelf(r.body, s);
			}
		});
		BackendServer.register("mobileUser.update", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (r.body.optInt("type") != 5) {
					return WorldsCommands.answer(r.cmd, r.body, s);
				}
				String uid = r.body.optString("uid");
				if (s.user(uid) == null || !s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL_USER);
				}
				JSONArray visits = s.table("visits");
				for (int i = visits.length() - 1; i >= 0; i--) {
					if (visits.getJSONObject(i).optString("uid").equals(uid)) {
						visits.remove(i);
					}
				}
				return BackendServer.ok();
			}
		});
	}

	static JSONObject infoSelf(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject user = s.user(uid);
		if (b.optInt("type") != 2) {
			return BackendServer.error(501); // 其他类型(等级详情等)这里不答
		}
		if (user == null || !s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		// 每位来访者只留最近的一次，最新的在前
		List<JSONObject> latest = new ArrayList<JSONObject>();
		JSONArray visits = s.table("visits");
		for (int i = visits.length() - 1; i >= 0; i--) {
			JSONObject v = visits.getJSONObject(i);
			if (!v.optString("uid").equals(uid) || s.user(v.optString("vid")) == null) {
				continue;
			}
			boolean seen = false;
			for (JSONObject l : latest) {
				seen |= l.optString("vid").equals(v.optString("vid"));
			}
			if (!seen) {
				latest.add(v);
			}
		}
		JSONObject dynamic = user.optJSONObject("dynamic");
		if (dynamic == null || dynamic.optInt("vipLevel") < 1) {
			long since = System.currentTimeMillis() - VISIT_DAYS * 24L * 3600 * 1000;
			int recent = 0;
			for (JSONObject l : latest) {
				recent += l.optLong("time") >= since ? 1 : 0;
			}
			return BackendServer.error(NOT_VIP).put("vistDay", VISIT_DAYS).put("vistDayNum", recent);
		}
		int page = Math.max(1, b.optInt("pageNum", 1));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < latest.size() && i < page * PAGE; i++) {
			JSONObject visitor = s.user(latest.get(i).optString("vid"));
			rows.put(PeopleCommands.row(visitor, 0, "").put("onlineTime",
					new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(latest.get(i).optLong("time")))));
		}
		return BackendServer.ok().put("isVisit", 1).put("visitNum", latest.size()).put("visits", rows.toString());
	}
}
