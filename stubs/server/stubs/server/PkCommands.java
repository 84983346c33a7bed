package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The face-score PK commands of the backend stand-in (facescore.*, as RequestTask/ApiRequest (6046 rank, 6048 add,
 * 6049 own) and PkRequest (getToastInfo, deletePKPic: the photo leaves the table) send them). Photos live in the table "facescores":
 * {id, uid, nick, pic, gender (1 boy, 2 girl), score, likes, time}; seeded ones (stubs/data/backend-pk.json) without
 * "time" count as added when the stand-in started. A photo added gets its score from its picture (60-99) and the
 * gender of its owner's profile (static gender 1 is a boy). Lists answer under "list", one photo under "info", with
 * "beatPercent": the share of photos of its gender that score lower.
 */
class PkCommands {

	static final int ILLEGAL_USER = 401;
	static final int NO_PHOTO = 404;
	static final long START = System.currentTimeMillis();
	static final long DAY = 24L * 3600 * 1000;

	static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				synchronized (s) {
					return answer(r.cmd, r.body, s);
				}
			}
		};
		for (String cmd : new String[] { "facescore.addFacescore", "facescore.getOwnFacescore",
				"facescore.getFacescoreRank", "facescore.getToastInfo", "facescore.vote4LikeFacescore",
				"facescore.deletePKPic" }) {
			BackendServer.register(cmd, h);
		}
	}

	static JSONObject answer(String cmd, JSONObject b, BackendState s) throws Exception {
		if (cmd.equals("facescore.addFacescore")) {
			JSONObject user = s.user(b.optString("uid"));
			if (user == null) {
				return BackendServer.error(ILLEGAL_USER);
			}
			String pic = b.optString("pic");
			if (pic.length() == 0) {
				return BackendServer.error(NO_PHOTO);
			}
			JSONObject st = user.optJSONObject("static");
			JSONObject row = new JSONObject().put("id", nextId(s)).put("uid", user.getString("uid"))
					.put("nick", st == null ? "" : st.optString("name")).put("pic", pic)
					.put("gender", st != null && st.optInt("gender") == 1 ? 1 : 2)
					.put("score", 60 + (pic.hashCode() & 0x7fffffff) % 40).put("likes", 0)
					.put("time", System.currentTimeMillis());
			s.table("facescores").put(row);
			return BackendServer.ok().put("info", withBeat(row, s));
		} else if (cmd.equals("facescore.getOwnFacescore")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : rows(s)) {
				if (row.optString("uid").equals(b.optString("uid"))) {
					rows.add(0, row);
				}
			}
			return BackendServer.ok().put("list", page(rows, b, s));
		} else if (cmd.equals("facescore.getFacescoreRank")) {
			int opt = b.optInt("opt", 1);
			long since = opt == 1 ? System.currentTimeMillis() - DAY
					: opt == 2 ? System.currentTimeMillis() - 7 * DAY : 0;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : rows(s)) {
				if (row.optInt("gender") == b.optInt("gender") && row.optLong("time", START) >= since) {
					rows.add(row);
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					int c = y.optInt("score") - x.optInt("score");
					return c != 0 ? c : y.optInt("likes") - x.optInt("likes");
				}
			});
			return BackendServer.ok().put("list", page(rows, b, s));
		}
		JSONObject row = s.find("facescores", "id", b.optString("id"));
		if (row == null) {
			return BackendServer.error(NO_PHOTO);
		}
		if (cmd.equals("facescore.vote4LikeFacescore")) {
			row.put("likes", row.optInt("likes") + 1);
			return BackendServer.ok().put("likes", row.optInt("likes"));
		}
		if (cmd.equals("facescore.deletePKPic")) {
			JSONArray t = s.table("facescores");
			for (int i = 0; i < t.length(); i++) {
				if (t.optJSONObject(i) == row) {
					t.remove(i);
				}
			}
			return BackendServer.ok().put("msg", "删除成功");
		}
		return BackendServer.ok().put("info", withBeat(row, s));
	}

	static List<JSONObject> rows(BackendState s) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray t = s.table("facescores");
		for (int i = 0; i < t.length(); i++) {
			rows.add(t.optJSONObject(i));
		}
		return rows;
	}

	static JSONArray page(List<JSONObject> rows, JSONObject b, BackendState s) throws Exception {
		int size = b.optInt("pageSize", 10);
		int from = (Math.max(1, b.optInt("pageIndex", 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			out.put(withBeat(rows.get(i), s));
		}
		return out;
	}

	/** A copy of the photo with the share of its gender's photos that score lower. */
	static JSONObject withBeat(JSONObject row, BackendState s) throws Exception {
		int all = 0, lower = 0;
		for (JSONObject r : rows(s)) {
			if (r.optInt("gender") == row.optInt("gender") && r != row) {
				all++;
				if (r.optInt("score") < row.optInt("score")) {
					lower++;
				}
			}
		}
		return new JSONObject(row.toString()).put("beatPercent", all == 0 ? 100 : lower * 100 / all);
	}

	static int nextId(BackendState s) {
		int max = 0;
		for (JSONObject r : rows(s)) {
			max = Math.max(max, r.optInt("id"));
		}
		return max + 1;
	}
}
