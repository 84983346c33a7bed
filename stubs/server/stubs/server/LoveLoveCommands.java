package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The love-love (恋恋/猜猜) commands of the backend stand-in, answered as HttpRequestTask/ApiRequestTask and the
 * screens of activity/lovelove parse them. State: "guesses" rows {id, uid, imageUrl, originalImageUrl, question,
 * answers ("~$^"-joined options), rightAnswer, createTime}, "guess_answers" {lid, uid, answer, status}
 * (status "1" right, "-1" wrong, "2" asked to see the picture), "guess_comments" {id, lid, uid, name, head,
 * content, atMsg, replyAtMsg, time}; seeded "guess_questions" {question, answers} (the question library) and
 * "guess_maps" {url} (stickers); reports {uid, lid, tid, type, time} and shares {uid, time} are kept in "guess_reports"
 * and "guess_shares". A guess answers in the shapes of GuessInfo (lists), QuestionEntity (one
 * question to answer) and LoveDetail (detail): the author's name/head/gender/age/vip under each bean's keys and
 * this user's status and answer.
 */
class LoveLoveCommands {

	static final int PAGE = 15;
	static int nextId = 7000;

	static void register() {
		BackendServer.Handler list = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return guessList(r.body, s);
			}
		};
		BackendServer.register("guessNew.guessList", list);
		BackendServer.register("guess.listGuess", list);
		BackendServer.Handler add = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return addGuess(r.body, s);
			}
		};
		BackendServer.register("guessNew.addGuess", add);
		BackendServer.register("guess.addGuess", add);
		BackendServer.Handler answer = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return addAnswer(r.body, s);
			}
		};
		BackendServer.register("guessNew.addAnswer", answer);
		BackendServer.register("guess.addAnswer", answer);
		BackendServer.Handler del = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
					return fail(1, "请重新登录");
				}
				JSONObject g = s.find("guesses", "id", b.optString("lid", b.optString("")));
				if (g == null || !g.optString("uid").equals(b.optString("uid"))) {
					return fail(2, "该问题已删除");
				}
				remove(s.table("guesses"), g);
				return BackendServer.ok().put("msg", "删除成功");
			}
		};
		BackendServer.register("guessNew.guessDel", del);
		BackendServer.register("guess.delGuess", del);
		BackendServer.register("guessNew.comment", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return comment(r.body, s);
			}
		});
		BackendServer.register("guessNew.guessRequest", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				JSONObject a = answerOf(s, b.optString("id"), b.optString("uid"));
				if (s.find("guesses", "id", b.optString("id")) == null) {
					return fail(2, "该问题已删除");
				}
				if (a == null) {
					a = new JSONObject().put("lid", b.optString("id")).put("uid", b.optString("uid")).put("answer", "");
					s.table("guess_answers").put(a);
				}
				a.put("status", "2");
				return BackendServer.ok().put("msg", "请求已发送");
			}
		});
		BackendServer.register("guessNew.guessReport", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return report(r.body, s);
			}
		});
		BackendServer.register("guessNew.guessMaps", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("list", s.table("guess_maps"));
			}
		});
		BackendServer.register("guess.share", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				if (!s.checkSession(b.optString("uid"), b.optString("loginKey"))) {
					return fail(1, "请重新登录");
				}
				JSONArray shares = s.table("guess_shares");
				shares.put(new JSONObject().put("uid", b.optString("uid")).put("time", System.currentTimeMillis()));
				int mine = 0;
				for (int i = 0; i < shares.length(); i++) {
					mine += shares.getJSONObject(i).optString("uid").equals(b.optString("uid")) ? 1 : 0;
				}
				return BackendServer.ok().put("msg", "分享成功，你已分享" + mine + "次");
			}
		});
	}

	/** A report of a guess, or (type "2") of a comment (its id as lid, its author tid, the type): kept once per user and id. */
	static JSONObject report(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return fail(1, "请重新登录");
		}
		JSONObject g = s.find("2".equals(b.optString("type")) ? "guess_comments" : "guesses", "id", b.optString("id"));
		if (g == null) {
			return fail(2, "该问题已删除");
		}
		JSONArray reports = s.table("guess_reports");
		for (int i = 0; i < reports.length(); i++) {
			JSONObject r = reports.getJSONObject(i);
			if (r.optString("uid").equals(uid) && r.optString("lid").equals(g.optString("id"))) {
				return fail(3, "你已经举报过了");
			}
		}
		reports.put(new JSONObject().put("uid", uid).put("lid", g.optString("id")).put("tid", b.optString("tid"))
				.put("type", b.optString("type")).put("time", System.currentTimeMillis()));
		return BackendServer.ok().put("msg", "举报成功");
	}

	static JSONObject fail(int result, String msg) throws Exception {
		return BackendServer.error(result).put("msg", msg);
	}

	/** The list forms: detail (opt "detail"), one question (guessId), answered by uid (opt "answer"), by a user
	 * (otherUid), followed users' (attention), the newest (cursor), else the question library. */
	static JSONObject guessList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (b.has("kind") || ("detail".equals(b.optString("opt")) && !b.has("lid"))) {
			return oldList(b, s);
		}
		if ("detail".equals(b.optString("opt"))) {
			JSONObject g = s.find("guesses", "id", b.optString("lid"));
			if (g == null) {
				return fail(2, "该问题已删除");
			}
			JSONArray comments = new JSONArray();
			JSONArray all = s.table("guess_comments");
			for (int i = 0; i < all.length() && comments.length() < PAGE; i++) {
				if (all.getJSONObject(i).optString("lid").equals(g.optString("id"))) {
					comments.put(all.getJSONObject(i));
				}
			}
			return BackendServer.ok().put("info", view(g, uid, s)).put("other_msg", comments);
		}
		if (b.has("guessId")) {
			JSONObject g = s.find("guesses", "id", b.optString("guessId"));
			return g == null ? fail(2, "该问题已删除") : BackendServer.ok().put("info", view(g, uid, s));
		}
		JSONArray out = new JSONArray();
		if (b.has("cursor") || b.has("lastId") || "answer".equals(b.optString("opt"))) {
			String cursor = b.optString("cursor", b.optString("lastId", "0"));
			boolean started = "0".equals(cursor);
			JSONArray all = s.table("guesses");
			for (int i = all.length() - 1; i >= 0 && out.length() < PAGE; i--) {
				JSONObject g = all.getJSONObject(i);
				if (!started) {
					started = g.optString("id").equals(cursor);
					continue;
				}
				if (b.has("otherUid") && !g.optString("uid").equals(b.optString("otherUid"))) {
					continue;
				}
				if (b.has("attention") && !PeopleCommands.list(uid, 2, s).contains(g.optString("uid"))) {
					continue;
				}
				if ("answer".equals(b.optString("opt")) && answerOf(s, g.optString("id"), uid) == null) {
					continue;
				}
				out.put(view(g, uid, s));
			}
			return BackendServer.ok().put("list", out);
		}
		return BackendServer.ok().put("list", s.table("guess_questions"));
	}

	/** The old screens' forms: the question (kind "question"), the answers (kind "result"/"answer", each as
	 * {question: name, answers: answer}), or the whole detail (opt "detail", the id under the key ""). */
	static JSONObject oldList(JSONObject b, BackendState s) throws Exception {
		JSONObject g = s.find("guesses", "id", b.optString("guessId", b.optString("")));
		if (g == null) {
			return fail(2, "该问题已删除");
		}
		JSONArray answers = new JSONArray();
		JSONArray all = s.table("guess_answers");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.optString("lid").equals(g.optString("id"))) {
				JSONObject user = s.user(a.optString("uid"));
				String name = user == null ? "" : user.getJSONObject("static").optString("name");
				answers.put(new JSONObject().put("question", name).put("answers", a.optString("answer"))
						.put("name", name).put("answer", a.optString("answer")));
			}
		}
		if ("question".equals(b.optString("kind"))) {
			return BackendServer.ok().put("list", new JSONArray().put(new JSONObject().put("question", g.optString("question"))
					.put("answers", g.optString("answers"))));
		}
		if (b.has("kind")) {
			return BackendServer.ok().put("list", answers);
		}
		JSONObject info = new JSONObject().put("time", g.optString("createTime")).put("answerCount", answers.length())
				.put("imageUrl", g.optString("imageUrl")).put("bigImageUrl", g.optString("originalImageUrl"))
				.put("questions", new JSONArray().put(new JSONObject().put("question", g.optString("question"))
						.put("answer", g.optString("rightAnswer"))))
				.put("answers", "0".equals(b.optString("pageEndId", "0")) ? answers : new JSONArray()).put("pageEndId", "1");
		return BackendServer.ok().put("info", info);
	}

	/** A guess as the screens read it, for the user uid. */
	static JSONObject view(JSONObject g, String uid, BackendState s) throws Exception {
		JSONObject v = new JSONObject(g.toString());
		JSONObject user = s.user(g.optString("uid"));
		JSONObject basic = user == null ? new JSONObject() : user.optJSONObject("static");
		JSONObject dynamic = user == null ? null : user.optJSONObject("dynamic");
		int vip = dynamic == null ? 0 : dynamic.optInt("vipLevel");
		v.put("nickName", basic.optString("name")).put("nickname", basic.optString("name"))
				.put("headUrl", basic.optString("head")).put("avatarUrl", basic.optString("head"))
				.put("gender", basic.optInt("gender")).put("age", basic.optInt("age"))
				.put("vipType", vip).put("vipLevel", vip).put("image", g.optString("imageUrl"));
		JSONObject a = answerOf(s, g.optString("id"), uid);
		v.put("status", a == null ? "0" : a.optString("status")).put("myAnswer", a == null ? "" : a.optString("answer"));
		int comments = 0;
		JSONArray all = s.table("guess_comments");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("lid").equals(g.optString("id"))) {
				comments++;
			}
		}
		return v.put("commentCount", comments);
	}

	static JSONObject answerOf(BackendState s, String lid, String uid) throws Exception {
		JSONArray all = s.table("guess_answers");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.optString("lid").equals(lid) && a.optString("uid").equals(uid)) {
				return a;
			}
		}
		return null;
	}

	/** A new guess: the question, the right answer among the options ("~$^"), the two pictures ("a;b"). */
	static JSONObject addGuess(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return fail(1, "请重新登录");
		}
		String question = b.optString("question").trim();
		String options = b.optString("answerSelable", b.optString("answersSelable"));
		String right = b.optString("answer").trim();
		if (question.length() == 0) {
			return fail(3, "问题不得为空");
		}
		if (right.length() == 0 || !java.util.Arrays.asList(options.split("\\~\\$\\^")).contains(right)) {
			return fail(4, "设置正确答案");
		}
		String[] images = b.optString("imgurls", b.optString("imgurl")).split(";");
		JSONObject g = new JSONObject().put("id", String.valueOf(nextId++)).put("uid", uid).put("question", question)
				.put("answers", options).put("rightAnswer", right).put("imageUrl", images[0])
				.put("originalImageUrl", images.length > 1 ? images[1] : images[0])
				.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		s.table("guesses").put(g);
		return BackendServer.ok().put("msg", "发布成功").put("other_msg", g.getString("id"));
	}

	/** An answer: one per user and guess, not to one's own; right when it is the guess's right answer. */
	static JSONObject addAnswer(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return fail(1, "请重新登录");
		}
		JSONObject g = s.find("guesses", "id", b.optString("lid"));
		if (g == null) {
			return fail(2, "该问题已删除");
		}
		String answer = b.optString("answer").trim();
		if (answer.length() == 0) {
			return fail(5, "请选择答案");
		}
		if (g.optString("uid").equals(uid)) {
			return fail(6, "不能回答自己的问题");
		}
		if (answerOf(s, g.optString("id"), uid) != null) {
			return fail(7, "你已经回答过了");
		}
		boolean right = answer.equals(g.optString("rightAnswer"));
		s.table("guess_answers").put(new JSONObject().put("lid", g.optString("id")).put("uid", uid).put("answer", answer)
				.put("status", right ? "1" : "-1"));
		return BackendServer.ok().put("msg", right ? "回答正确" : "回答错误");
	}

	/** Comments of a guess: opt add (answers the new id), list (after pageEndId), del (the guess's or the comment's author). */
	static JSONObject comment(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String opt = b.optString("opt");
		JSONObject g = s.find("guesses", "id", b.optString("lid"));
		if (g == null) {
			return fail(2, "该问题已删除");
		}
		JSONArray all = s.table("guess_comments");
		if ("list".equals(opt)) {
			JSONArray out = new JSONArray();
			boolean started = "0".equals(b.optString("pageEndId", "0"));
			for (int i = 0; i < all.length() && out.length() < PAGE; i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optString("lid").equals(g.optString("id"))) {
					if (started) {
						out.put(c);
					}
					started = started || c.optString("id").equals(b.optString("pageEndId"));
				}
			}
			return BackendServer.ok().put("list", out);
		}
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return fail(1, "请重新登录");
		}
		if ("add".equals(opt)) {
			String content = b.optString("context").trim();
			if (content.length() == 0) {
				return fail(8, "评论不能为空");
			}
			JSONObject user = s.user(uid);
			JSONObject basic = user == null ? new JSONObject() : user.optJSONObject("static");
			int id = nextId++;
			all.put(new JSONObject().put("id", String.valueOf(id)).put("lid", g.optString("id")).put("uid", uid)
					.put("name", basic.optString("name")).put("head", basic.optString("head")).put("content", content)
					.put("atMsg", b.optString("atMsg")).put("replyAtMsg", b.optString("reyAtMsg")).put("time", "刚刚"));
			return BackendServer.ok().put("id", id).put("msg", "发布成功");
		}
		if ("del".equals(opt)) {
			JSONObject c = s.find("guess_comments", "id", b.optString("id"));
			if (c == null || !(uid.equals(c.optString("uid")) || uid.equals(g.optString("uid")))) {
				return fail(9, "不能删除");
			}
			remove(all, c);
			return BackendServer.ok().put("msg", "已成功删除");
		}
		return BackendServer.error(501);
	}

	static void remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.opt(i) == row) {
				table.remove(i);
				return;
			}
		}
	}
}
