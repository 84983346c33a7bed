package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The post detail commands of the backend stand-in as PublishTalkRequest (TalkDetailActivity) sends them:
 * dongtai46.getDetail answers the post as a TalkItem under "info" and its comments under "list" (and still the
 * "dtDeTail"/"plsHost" that TalkOperation reads), dongtai46.addComment stores a comment in the post's "pls",
 * the storage of ContentCommands' addPl. item() is also the row of the feed's "list" (TalkSelfActivity's
 * dongtai46.getByUid).
 */
class TalkDetailCommands {

	static void register() {
		ContentCommands.reg("dongtai46.getDetail", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = ContentCommands.post(r, s);
				if (post == null) {
					return BackendServer.error(501);
				}
				post = ContentCommands.likedBy(post, r.body.optString("uid"));
				JSONArray pls = post.optJSONArray("pls");
				if (pls == null) {
					pls = new JSONArray();
				}
				JSONArray comments = new JSONArray();
				for (int i = 0; i < pls.length(); i++) {
					JSONObject pl = pls.getJSONObject(i);
					comments.put(new JSONObject().put("commentId", pl.opt("id")).put("id", post.opt("id"))
							.put("content", pl.optString("replayContext")).put("commentUid", pl.optString("uid"))
							.put("commentName", pl.optString("name")).put("nickname", pl.optString("name"))
							.put("uid", pl.optString("uid")).put("time", pl.optString("time")));
				}
				return BackendServer.ok().put("info", item(post)).put("list", comments).put("dtDeTail", post)
						.put("plsHost", pls);
			}
		});
		ContentCommands.reg("dongtai46.addComment", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject post = ContentCommands.post(r, s);
				if (post == null) {
					return BackendServer.error(501);
				}
				JSONArray pls = post.optJSONArray("pls");
				if (pls == null) {
					pls = new JSONArray();
					post.put("pls", pls);
				}
				JSONObject user = s.user(r.body.optString("uid"));
				JSONObject basic = user == null ? null : user.optJSONObject("static");
				pls.put(new JSONObject().put("id", String.valueOf(ContentCommands.nextId++))
						.put("dtId", String.valueOf(post.get("id"))).put("uid", r.body.optString("uid"))
						.put("replayContext", r.body.optString("content"))
						.put("name", basic == null ? "" : basic.optString("name", basic.optString("nickname"))));
				post.put("commenNum", pls.length());
				return BackendServer.ok().put("msg", "评论成功");
			}
		});
	}

	/** A post as a TalkItem (getDetail's "info", and the rows of the feed's "list" that PublishTalkRequest reads). */
	static JSONObject item(JSONObject post) throws Exception {
		String images = post.optString("imgurls");
		JSONArray pls = post.optJSONArray("pls");
		return new JSONObject().put("id", post.opt("id")).put("uid", post.optString("uid"))
				.put("content", post.optString("context")).put("nickname", post.optString("name"))
				.put("head", post.optString("head")).put("time", post.optString("lastUpdateTime"))
				.put("imageSmall", images).put("imageBig", images).put("likeCount", post.optInt("likedNum"))
				.put("liked", post.optBoolean("liked")).put("commentCount", pls == null ? 0 : pls.length());
	}
}
