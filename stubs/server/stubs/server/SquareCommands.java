package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The square's own commands of the backend stand-in, as SquareFragment sends them through RequestClient
 * (the broadcasts themselves are in ContentCommands): broadcast.report (1704: id, text, reason, loginCode)
 * keeps one report per broadcast and session in square_reports and answers the text the square toasts;
 * broadcast.status (1705: uid, mode 1 the square is shown, 2 hidden) keeps the user's mode in
 * square_status.
 */
class SquareCommands {

	static void register() {
		BackendServer.register("broadcast.report", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return report(r.body, s);
			}
		});
		BackendServer.register("broadcast.status", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject row = s.find("square_status", "uid", r.body.optString("uid"));
				if (s.user(r.body.optString("uid")) == null) {
					return BackendServer.error(WorldsCommands.ILLEGAL_USER);
				} else if (row == null) {
					s.table("square_status").put(row = new JSONObject().put("uid", r.body.optString("uid")));
				}
				row.put("mode", r.body.optInt("mode")).put("time", Worlds2Commands.now());
				return BackendServer.ok().put("mode", row.optInt("mode"));
			}
		});
	}

	static JSONObject report(JSONObject b, BackendState s) throws Exception {
		JSONObject broadcast = s.find("broadcasts", "id", b.optString("id"));
		if (broadcast == null) {
			return BackendServer.error(WorldsCommands.REFUSED).put("msg", "该广播不存在");
		}
		JSONArray reports = s.table("square_reports");
		int count = 0;
		for (int i = 0; i < reports.length(); i++) {
			JSONObject row = reports.getJSONObject(i);
			if (row.optString("id").equals(b.optString("id"))) {
				if (row.optString("key").equals(b.optString("loginCode"))) {
					return BackendServer.ok().put("msg", "你已经举报过这条广播了");
				}
				count++;
			}
		}
		reports.put(new JSONObject().put("id", b.optString("id")).put("key", b.optString("loginCode"))
				.put("text", b.optString("text")).put("reason", b.optInt("reason")).put("time", Worlds2Commands.now()));
		return BackendServer.ok().put("msg", "已举报" + WorldsCommands.name(broadcast.optString("uid"), s) + "的广播"
				+ (count > 0 ? "（共" + (count + 1) + "人举报）" : "") + "，我们会尽快处理");
	}
}
