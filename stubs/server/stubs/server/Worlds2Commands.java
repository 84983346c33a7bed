package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paid games and the master/apprentice pairs of the backend stand-in, in the shapes their request
 * classes parse:
 * - the hydrangea ball (HydrangeaOperation): gift.ballGift lists the seeded worlds_balls with the balance and the
 *   user's vipLevel (by which HydrangeaDialog shows a VIP the discounted price); mobileBall.send (and gift.sendBall)
 *   takes the price shown (WorldsCommands.price; priceUnit 2 diamonds, 1 beans) and throws it to a
 *   random other user, kept in worlds_ball_throws, which mobileBall.list reads for both ends; both ends get the ball as a
 *   chat line (push 50, its body as BallDialog reads it; the thrower's, from the receiver, Notifier keeps as his own; not kept
 *   for one who is away, as the offline list skips it);
 * - rock-paper-scissors (GuessRequest, GuessRequestNew): mobileMorra.handler takes the stake of the cost code
 *   (worlds_morra_costs; costType 1 beans, 2 diamonds); a random bet (type 4) plays the oldest open bet of
 *   another user with the same code or waits itself (answered 832), a bet on someone (1) waits for their accept (3) or
 *   refusal (2), the other end told of each (猜拳 message 33: morraMessage); the winner takes both stakes, a draw gives them back; mobileMorra.list gives the player's
 *   info (1, 5), the costs (2), the record (3) and the players ranked by their wins (4), each with his level (morraLevel); hand.getUrl gives a seeded hand (worlds_hands);
 * - master and apprentice (MasterOperation): mobileTeacher.info gives result -1 (no master: the masters of
 *   worlds_masters to choose), 0 (an apprentice: the master, his tasks (worlds_master_tasks, each counted in its
 *   table from him to the master) and the progress, the share of them taken) or his level (a master, masterLevel);
 *   mobileTeacher.handler type 1 (ask a master) and 2 (ask an apprentice) pay the chosen gift
 *   (worlds_master_gifts) and wait, 3/5 accept, 4/6 refuse, 7 (the master's 出师: pays teacherApproveCost in beans)
 *   and 10 (the apprentice's 出师, at progress 100) move the apprentice to worlds_teacher_outs and make him a
 *   master, 8 (逐出师门) and 9 (the apprentice leaves) end the pair, each telling the other end (师徒 message 13,
 *   7, 8 or 9), 11 takes a reached task (code: its taskId),
 *   12 lists the gifts (other types: 501); mobileTeacher.list type 4 (rank), 5 (apprentices; state 2 those who
 *   left by 出师), 7 (a master's level page: his level, head, graduates, 师德值 and apprentices), 6/3 (masters/apprentices to recommend), 2 (an apprentice's tasks and progress, for his master).
 * Too little balance answers 601 (beans) or 600 (diamonds), as BaseActivity.showAccountDialog reads them.
 */
class Worlds2Commands {

	static final int NO_BEAN = 601; // 魔豆余额不足
	static final int NO_JEWEL = 600; // 钻石余额不足
	static final int REFUSED = 602;
	static final int NO_MATCH = 832; // 没有匹配到邂逅，等待别人来邂逅你
	static final int PAGE = 15;

	private static final Random RANDOM = new Random();

	static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return answer(r.cmd, r.body, s);
			}
		};
		for (String cmd : new String[] { "gift.ballGift", "gift.sendBall", "mobileBall.send", "mobileBall.list",
				"mobileMorra.list", "mobileMorra.handler", "hand.getUrl", "mobileTeacher.info", "mobileTeacher.list",
				"mobileTeacher.handler" }) {
			BackendServer.register(cmd, h);
		}
	}

	static JSONObject answer(String cmd, JSONObject b, BackendState s) throws Exception {
		if (cmd.equals("gift.ballGift")) {
			JSONArray balls = new JSONArray(s.table("worlds_balls").toString());
			for (int i = 0; i < balls.length(); i++) {
				balls.getJSONObject(i).put("vipLevel", WorldsCommands.vipLevel(b.optString("uid"), s));
			}
			return WorldsCommands.withBalance(BackendServer.ok().put("result", balls.toString())
					.put("giftCodeFree", 0).put("giftCodeNum", 0).put("giftFreeNext", 0), b.optString("uid"), s);
		} else if (cmd.equals("mobileBall.list")) {
			return ballList(b, s);
		} else if (cmd.startsWith("mobileBall.") || cmd.equals("gift.sendBall")) {
			return throwBall(cmd, b, s);
		} else if (cmd.equals("hand.getUrl")) {
			JSONObject hand = s.find("worlds_hands", "parentCode", b.optString("parentCode"));
			return hand == null ? BackendServer.error(501).put("msg", "手型不存在") : BackendServer.ok()
					.put("result", hand.optString("url")).put("parentCode", hand.optInt("parentCode"))
					.put("picUrls", hand.optString("picUrls"));
		} else if (cmd.equals("mobileMorra.list")) {
			return morraList(b, s);
		} else if (cmd.equals("mobileMorra.handler")) {
			return morra(b, s);
		} else if (cmd.equals("mobileTeacher.info")) {
			return teacherInfo(b.optString("uid"), s);
		} else if (cmd.equals("mobileTeacher.list")) {
			return teacherList(b, s);
		}
		return teacher(b, s);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The user's "static" with its uid (a copy) and vipLevel, as the parsers of user rows read it. */
	static JSONObject userRow(String uid, BackendState s) throws Exception {
		JSONObject user = s.user(uid);
		JSONObject basic = user == null ? null : user.optJSONObject("static");
		JSONObject row = basic == null ? new JSONObject() : new JSONObject(basic.toString());
		return row.put("uid", uid).put("name", WorldsCommands.name(uid, s)).put("vipLevel", WorldsCommands.vipLevel(uid, s));
	}

	/** Takes the amount from the account (diamonds or beans); null when paid, else the refusal. */
	static JSONObject pay(JSONObject account, int amount, boolean jewel) throws Exception {
		String key = jewel ? "jewel" : "bean";
		if (account == null || account.optInt(key) < amount) {
			return BackendServer.error(jewel ? NO_JEWEL : NO_BEAN).put("msg", jewel ? "钻石余额不足" : "魔豆余额不足");
		}
		account.put(key, account.optInt(key) - amount);
		return null;
	}

	static void refund(String uid, int amount, boolean jewel, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(uid, s);
		if (a != null) {
			String key = jewel ? "jewel" : "bean";
			a.put(key, a.optInt(key) + amount);
		}
	}

	// ---------------------------------------------------------------- hydrangea ball

	static JSONObject throwBall(String cmd, JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("fromUid", b.optString("uid"));
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
		}
		JSONObject ball = s.find("worlds_balls", "giftCode", b.optString("giftCode"));
		if (ball == null) {
			return BackendServer.error(REFUSED).put("msg", "绣球不存在");
		}
		List<String> others = new ArrayList<String>();
		JSONArray users = s.table("users");
		for (int i = 0; i < users.length(); i++) {
			String other = users.getJSONObject(i).optString("uid");
			if (!other.equals(uid) && users.getJSONObject(i).has("static")) {
				others.add(other);
			}
		}
		if (others.isEmpty()) {
			return BackendServer.error(REFUSED).put("msg", "暂时没匹配到有缘人");
		}
		JSONObject from = ChannelCommands.account(uid, s);
		JSONObject refused = pay(from, WorldsCommands.price(ball, WorldsCommands.vipLevel(uid, s)), ball.optInt("priceUnit") == 2);
		if (refused != null) {
			return refused;
		}
		String tid = others.get(RANDOM.nextInt(others.size()));
		JSONObject to = ChannelCommands.account(tid, s);
		to.put("glamour", to.optInt("glamour") + ball.optInt("mobileGlamour"));
		s.table("worlds_ball_throws").put(new JSONObject().put("uid", uid).put("tid", tid)
				.put("giftCode", ball.optInt("giftCode")).put("ballName", ball.optString("name")).put("time", now()));
		String body = new JSONObject().put("fromUid", uid).put("fromName", WorldsCommands.name(uid, s)).put("name", ball.optString("name"))
				.put("icon", ball.optString("icon")).put("price", WorldsCommands.price(ball, WorldsCommands.vipLevel(uid, s)))
				.put("costType", ball.optInt("priceUnit")).put("glamour", ball.optInt("mobileGlamour")).put("marryValue", ball.optInt("mobileMarry"))
				.put("backBeans", ball.optInt("mobileCoin")).put("detail", ball.optString("detail")).toString();
		PushRelay.send(tid, "50", WorldsCommands.message("ball-" + uid + "-" + System.nanoTime(), uid, body, now(), s), false);
		PushRelay.send(uid, "50", WorldsCommands.message("ball-" + tid + "-" + System.nanoTime(), tid, body, now(), s), false);
		JSONObject user = userRow(tid, s);
		return BackendServer.ok().put("result", "绣球已抛出").put("user", user).put("city", user.optString("city"))
				.put("diamond", from.optInt("jewel")).put("bean", from.optInt("bean"));
	}

	/** The balls the user threw or caught, newest first, each with the other end's user data. */
	static JSONObject ballList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
		}
		JSONArray thrown = s.table("worlds_ball_throws");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = thrown.length() - 1; i >= 0; i--) {
			JSONObject t = thrown.getJSONObject(i);
			if (t.optString("uid").equals(uid) || t.optString("tid").equals(uid)) {
				String other = t.optString("uid").equals(uid) ? t.optString("tid") : t.optString("uid");
				JSONObject u = userRow(other, s);
				mine.add(new JSONObject(t.toString()).put("name", u.optString("name")).put("head", u.optString("head"))
						.put("age", u.optInt("age")).put("gender", u.optInt("gender")));
			}
		}
		return BackendServer.ok().put("result", page(mine, b.optInt("page", 1)).toString());
	}

	static JSONArray page(List<JSONObject> rows, int page) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, page - 1) * PAGE; i < rows.size() && out.length() < PAGE; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	// ---------------------------------------------------------------- rock-paper-scissors

	static JSONObject morraList(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int type = b.optInt("type");
		if (type == 2) {
			return BackendServer.ok().put("result", s.table("worlds_morra_costs"));
		} else if (type == 4) {
			// 竞猜排行: the players of played rounds by their wins (then fewer losses), each with "N胜/N平/N负"
			// (temp) and his level (value), and the caller's place (ranking), record and "level~wins/next wins"
			java.util.Map<String, int[]> counts = new java.util.LinkedHashMap<String, int[]>();
			JSONArray played = s.table("worlds_morras");
			for (int i = 0; i < played.length(); i++) {
				JSONObject m = played.getJSONObject(i);
				if (m.optInt("state") > 0 && m.optString("tid").length() > 0) {
					for (String player : new String[] { m.optString("uid"), m.optString("tid") }) {
						if (!counts.containsKey(player)) {
							counts.put(player, new int[3]);
						}
						// state: 3 the bet's maker won, 2 a draw, 1 the maker lost
						boolean maker = player.equals(m.optString("uid"));
						counts.get(player)[m.optInt("state") == 2 ? 1 : (m.optInt("state") == 3) == maker ? 0 : 2]++;
					}
				}
			}
			final java.util.Map<String, int[]> by = counts;
			List<String> players = new ArrayList<String>(counts.keySet());
			java.util.Collections.sort(players, new java.util.Comparator<String>() {
				@Override
				public int compare(String x, String y) {
					int wins = by.get(y)[0] - by.get(x)[0];
					return wins != 0 ? wins : by.get(x)[2] - by.get(y)[2];
				}
			});
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String player : players) {
				int[] c = counts.get(player);
				rows.add(userRow(player, s).put("temp", c[0] + "胜/" + c[1] + "平/" + c[2] + "负").put("value", morraLevel(c[0])));
			}
			int place = players.indexOf(uid);
			JSONObject own = place < 0 ? null : rows.get(place);
			return BackendServer.ok().put("result", page(rows, b.optInt("pageNum", 1)))
					.put("ranking", own == null ? "" : String.valueOf(place + 1))
					.put("morraResult", own == null ? "" : own.optString("temp")).put("morraLevel", own == null ? ""
							: own.optInt("value") + "~" + counts.get(uid)[0] + "/" + 5 * own.optInt("value"));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		int win = 0, tie = 0, lose = 0;
		JSONArray all = s.table("worlds_morras");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject m = all.getJSONObject(i);
			if (m.optString("uid").equals(uid) || m.optString("tid").equals(uid)) {
				rows.add(seenBy(m, uid, s));
				int state = m.optInt("state");
				if (state > 0) {
					// state: 3 the bet's maker won, 2 a draw, 1 the maker lost.
					boolean maker = m.optString("uid").equals(uid);
					if (state == 2) {
						tie++;
					} else if ((state == 3) == maker) {
						win++;
					} else {
						lose++;
					}
				}
			}
		}
		if (type == 3) {
			return BackendServer.ok().put("result", page(rows, b.optInt("pageNum", 1)));
		}
		JSONObject info = new JSONObject().put("win", win).put("tie", tie).put("lose", lose).put("handImage", "")
				.put("title", "");
		return BackendServer.ok().put("morraInfo", info).put("morraTitle", "").put("hand", "")
				.put("morraCost", s.table("worlds_morra_costs")).put("morraLevelProgress", "")
				.put("morras", page(rows, 1).toString());
	}

	/** The morra level rule: Lv.1, and one level more for every 5 wins (the next level at 5 × level wins). */
	static int morraLevel(int wins) {
		return 1 + wins / 5;
	}

	/** A bet as the user sees it: name/head/age/gender are those of the other player. */
	static JSONObject seenBy(JSONObject m, String uid, BackendState s) throws Exception {
		JSONObject row = new JSONObject(m.toString());
		String other = m.optString("uid").equals(uid) ? m.optString("tid") : m.optString("uid");
		if (other.length() > 0) {
			JSONObject u = userRow(other, s);
			row.put("name", u.optString("name")).put("head", u.optString("head")).put("age", u.optInt("age"))
					.put("gender", u.optInt("gender"));
		}
		return row;
	}

	static JSONObject morra(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
		}
		int type = b.optInt("type");
		if (type == 1 || type == 4) {
			JSONObject cost = s.find("worlds_morra_costs", "code", b.optString("code"));
			if (cost == null || !b.optString("body").matches("[123];[123];[123];?")) {
				return BackendServer.error(REFUSED).put("msg", "请先选择出拳");
			}
			String tid = type == 1 ? b.optString("tid") : "";
			if (type == 1 && (s.user(tid) == null || tid.equals(uid))) {
				return BackendServer.error(REFUSED).put("msg", "对方不存在");
			}
			JSONObject open = null;
			JSONArray all = s.table("worlds_morras");
			for (int i = 0; type == 4 && open == null && i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.optInt("state") == 0 && m.optInt("type") == 1 && m.optString("tid").length() == 0
						&& !m.optString("uid").equals(uid) && m.optInt("code") == cost.optInt("code")) {
					open = m;
				}
			}
			JSONObject refused = pay(ChannelCommands.account(uid, s), cost.optInt("cost"), cost.optInt("costType") == 2);
			if (refused != null) {
				return refused;
			}
			if (open != null) {
				morraMessage(uid, open.optString("uid"), 4, play(open.put("tid", uid), b.optString("body"), s), s);
				return BackendServer.ok().put("result", seenBy(open, uid, s));
			}
			JSONObject m = new JSONObject().put("id", all.length() + 1).put("uid", uid).put("tid", tid)
					.put("code", cost.optInt("code")).put("cost", cost.optInt("cost")).put("costType", cost.optInt("costType"))
					.put("body", b.optString("body")).put("state", 0).put("type", type == 4 ? 1 : 2).put("time", now());
			all.put(m);
			if (type == 1) {
				morraMessage(uid, tid, 1, m, s);
			}
			return type == 4 ? BackendServer.error(NO_MATCH) : BackendServer.ok().put("result", seenBy(m, uid, s));
		}
		JSONObject m = s.find("worlds_morras", "id", b.optString("id"));
		if (m == null) {
			return BackendServer.error(REFUSED).put("msg", "猜拳不存在");
		}
		boolean jewel = m.optInt("costType") == 2;
		if (type == 5) {
			return BackendServer.ok().put("result", seenBy(m.put("view", 1), uid, s));
		} else if (m.optInt("state") != 0) {
			return BackendServer.error(834).put("morraState", m.optInt("state"));
		} else if (type == 6 && m.optString("uid").equals(uid)) {
			refund(uid, m.optInt("cost"), jewel, s);
			return BackendServer.ok().put("result", seenBy(m.put("state", -3), uid, s));
		} else if (type == 2 && m.optString("tid").equals(uid)) {
			refund(m.optString("uid"), m.optInt("cost"), jewel, s);
			morraMessage(uid, m.optString("uid"), 2, m.put("state", -1), s);
			return BackendServer.ok();
		} else if (type == 3 && m.optString("tid").equals(uid)) {
			JSONObject refused = pay(ChannelCommands.account(uid, s), m.optInt("cost"), jewel);
			if (refused == null) {
				morraMessage(uid, m.optString("uid"), 3, play(m, b.optString("body"), s), s);
			}
			return refused != null ? refused : BackendServer.ok().put("result", seenBy(m, uid, s));
		}
		return BackendServer.error(REFUSED).put("msg", "不能操作这个猜拳");
	}

	/**
	 * The 猜拳 message of uid to the other end tid of the bet (Notifier type 33, body "code@#id" as MessageTipUtil reads
	 * it: 1 a challenge, 2 refused, 3 accepted, 4 his open bet played), so that he learns of it.
	 */
	static void morraMessage(String uid, String tid, int code, JSONObject m, BackendState s) throws Exception {
		PushRelay.push(tid, "33", WorldsCommands.message(uid + "-" + System.currentTimeMillis(), uid,
				code + "@#" + m.optInt("id"), now(), s));
	}

	/**
	 * Plays the bet's three rounds against the answer (1 rock, 2 scissors, 3 paper): more rounds won wins;
	 * the winner gets both stakes, a draw gives each their own back.
	 */
	static JSONObject play(JSONObject m, String answer, BackendState s) throws Exception {
		String[] a = m.optString("body").split(";");
		String[] t = answer.split(";");
		int score = 0;
		for (int i = 0; i < 3; i++) {
			int x = Integer.parseInt(a[i]);
			int y = Integer.parseInt(t[i]);
			if (x != y) {
				score += (x % 3 + 1 == y) ? 1 : -1;
			}
		}
		int state = score > 0 ? 3 : score == 0 ? 2 : 1;
		boolean jewel = m.optInt("costType") == 2;
		int cost = m.optInt("cost");
		if (state == 2) {
			refund(m.optString("uid"), cost, jewel, s);
			refund(m.optString("tid"), cost, jewel, s);
		} else {
			refund(state == 3 ? m.optString("uid") : m.optString("tid"), 2 * cost, jewel, s);
		}
		return m.put("tBody", answer).put("state", state).put("winValue", state == 2 ? 0 : cost).put("time", now());
	}

	// ---------------------------------------------------------------- master and apprentice

	static JSONObject masterRow(String uid, BackendState s) {
		return s.find("worlds_masters", "uid", uid);
	}

	static JSONObject teacherOf(String uid, BackendState s) {
		return s.find("worlds_teachers", "studentUid", uid);
	}

	static JSONObject teacherInfo(String uid, BackendState s) throws Exception {
		JSONObject t = teacherOf(uid, s);
		if (t != null) {
			return BackendServer.ok().put("result", 0).put("teacherUid", t.optString("teacherUid"))
					.put("teacherName", WorldsCommands.name(t.optString("teacherUid"), s))
					.put("progress", progress(t, s)).put("teacherQuit", 0).put("teacherQuitCostType", 1).put("taskInfos", tasks(t, s));
		}
		JSONObject master = masterRow(uid, s);
		if (master != null) {
			// studentCan: the places left of the master's studentMax (5 unless his row says otherwise)
			return BackendServer.ok().put("result", masterLevel(uid, s)[0]).put("studentNum", master.optInt("studentNum") + master.optInt("studentOut"))
					.put("studentOut", master.optInt("studentOut"))
					.put("studentCan", Math.max(0, master.optInt("studentMax", 5) - master.optInt("studentNum")))
					.put("recommendInfo", new JSONArray()).put("showInfos", new JSONArray());
		}
		JSONArray shows = new JSONArray();
		JSONArray pairs = s.table("worlds_teachers");
		for (int i = pairs.length() - 1; i >= 0 && shows.length() < 5; i--) {
			JSONObject p = pairs.getJSONObject(i);
			shows.put(new JSONObject().put("body", WorldsCommands.name(p.optString("studentUid"), s) + " 拜 "
					+ WorldsCommands.name(p.optString("teacherUid"), s)).put("time", p.optString("time")));
		}
		return BackendServer.ok().put("result", -1).put("recommendInfo", candidates(uid, true, s))
				.put("showInfos", shows).put("taskInfos", new JSONArray());
	}

	/**
	 * The apprentice's tasks (worlds_master_tasks): each counts the rows of its table ("count") from him (field
	 * "from") to his master (field "to"), up to its taskProgressLimit; taskState 2 once taken by type 11, else 1
	 * when reached.
	 */
	static JSONArray tasks(JSONObject t, BackendState s) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray seeds = s.table("worlds_master_tasks");
		for (int i = 0; i < seeds.length(); i++) {
			JSONObject task = seeds.getJSONObject(i);
			JSONArray rows = s.table(task.optString("count"));
			int count = 0;
			for (int j = 0; j < rows.length(); j++) {
				if (rows.getJSONObject(j).optString(task.optString("from")).equals(t.optString("studentUid"))
						&& rows.getJSONObject(j).optString(task.optString("to")).equals(t.optString("teacherUid"))) {
					count++;
				}
			}
			int limit = task.optInt("taskProgressLimit");
			out.put(new JSONObject().put("taskId", task.optInt("taskId")).put("taskName", task.optString("taskName"))
					.put("taskDes", task.optString("taskDes")).put("taskProgressLimit", limit)
					.put("taskProgressCurrent", Math.min(count, limit))
					.put("taskState", t.optBoolean("done" + task.optInt("taskId")) ? 2 : count >= limit ? 1 : 0));
		}
		return out;
	}

	/**
	 * The master's level rule: Lv.1, and one level more each time he has 2 graduates (出师) per level and 5
	 * 师德值 per level, one for each task his apprentices took (those who graduated too): {level, graduates,
	 * graduates for the next level, 师德值, 师德值 for the next level}.
	 */
	static int[] masterLevel(String master, BackendState s) throws Exception {
		int outs = 0, value = 0;
		for (String table : new String[] { "worlds_teachers", "worlds_teacher_outs" }) {
			JSONArray pairs = s.table(table);
			for (int i = 0; i < pairs.length(); i++) {
				JSONObject t = pairs.getJSONObject(i);
				if (t.optString("teacherUid").equals(master)) {
					outs += table.equals("worlds_teacher_outs") ? 1 : 0;
					for (int j = 0; j < s.table("worlds_master_tasks").length(); j++) {
						value += t.optBoolean("done" + s.table("worlds_master_tasks").getJSONObject(j).optInt("taskId")) ? 1 : 0;
					}
				}
			}
		}
		int level = 1;
		while (outs >= 2 * level && value >= 5 * level) {
			level++;
		}
		return new int[] { level, outs, 2 * level, value, 5 * level };
	}

	/** Whether master may take student as apprentice (拜师 and 收徒 ask it): a master, and a user without one. */
	static boolean mayTeach(String master, String student, BackendState s) throws Exception {
		return masterRow(master, s) != null && s.user(student) != null && teacherOf(student, s) == null;
	}

	/** The 师徒 message of uid to tid (Notifier type 30, body "type" or "type@#words"). */
	static void masterMessage(String uid, String tid, String body, BackendState s) throws Exception {
		PushRelay.push(tid, "30", new JSONObject().put("id", uid + "-" + System.currentTimeMillis()).put("from", uid)
				.put("fromUserName", WorldsCommands.name(uid, s)).put("image", userRow(uid, s).optString("head"))
				.put("body", body).put("sendTime", now()));
	}

	/** The share of the apprentice's tasks taken, in percent. */
	static int progress(JSONObject t, BackendState s) throws Exception {
		JSONArray tasks = tasks(t, s);
		int done = 0;
		for (int i = 0; i < tasks.length(); i++) {
			done += tasks.getJSONObject(i).optInt("taskState") == 2 ? 1 : 0;
		}
		return done * 100 / Math.max(1, tasks.length());
	}

	/** Masters (or users free to become apprentices) other than the user. */
	static JSONArray candidates(String uid, boolean masters, BackendState s) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray rows = s.table(masters ? "worlds_masters" : "users");
		for (int i = 0; i < rows.length(); i++) {
			String other = rows.getJSONObject(i).optString("uid");
			if (!other.equals(uid) && (masters || (masterRow(other, s) == null && teacherOf(other, s) == null))) {
				out.put(userRow(other, s).put("studentNum", masters ? rows.getJSONObject(i).optInt("studentNum") : 0));
			}
		}
		return out;
	}

	static JSONObject teacherList(JSONObject b, BackendState s) throws Exception {
		int type = b.optInt("type", 4);
		if (type == 4) {
			// the masters by their apprentices, most first, all on page 1 (MasterOperation sends "page",
			// RequestTask "pageIndex")
			JSONArray list = b.optInt("page", b.optInt("pageIndex", 1)) <= 1 ? candidates("", true, s) : new JSONArray();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < list.length(); i++) {
				rows.add(list.getJSONObject(i));
			}
			java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.optInt("studentNum") - x.optInt("studentNum");
				}
			});
			return BackendServer.ok().put("list", new JSONArray(rows).toString());
		} else if (type == 5 || type == 7) {
			String master = b.optString("tid").length() > 0 && !b.optString("tid").equals("0") ? b.optString("tid")
					: b.optString("uid");
			JSONArray out = new JSONArray();
			JSONArray pairs = s.table(b.optInt("state") == 2 ? "worlds_teacher_outs" : "worlds_teachers");
			for (int i = 0; i < pairs.length(); i++) {
				if (pairs.getJSONObject(i).optString("teacherUid").equals(master)) {
					out.put(userRow(pairs.getJSONObject(i).optString("studentUid"), s));
				}
			}
			if (type == 7) {
				// the master's level page (MasterLevelActivity): his level (masterLevel, as mobileTeacher.info's
				// result), his head, his graduates and 师德值 with what the next level needs and, on page 1, his
				// apprentices
				int[] level = masterLevel(master, s);
				return BackendServer.ok().put("teacherLevel", masterRow(master, s) == null ? 0 : level[0])
						.put("teacherHead", userRow(master, s).optString("head")).put("studentOutNow", level[1])
						.put("studentOutNext", level[2]).put("teacherValeNow", level[3]).put("teacherValeNext", level[4])
						.put("students", b.optInt("page", 1) <= 1 ? out : new JSONArray());
			}
			return BackendServer.ok().put("result", out.toString());
		} else if (type == 6 || type == 3) {
			return BackendServer.ok().put("result", candidates(b.optString("uid"), type == 6, s).toString());
		} else if (type == 2) {
			// the master's view of his apprentice tid (MasterApprenticePracticeActivity): his tasks and progress;
			// at a finishRatio of 100 the master's 出师 for him is free
			JSONObject t = teacherOf(b.optString("tid"), s);
			if (t != null && t.optString("teacherUid").equals(b.optString("uid"))) {
				int progress = progress(t, s);
				return BackendServer.ok().put("progress", progress).put("finishRatio", progress)
						.put("result", tasks(t, s).toString());
			}
		}
		return BackendServer.ok().put("result", "[]");
	}

	static JSONObject teacher(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		String tid = b.optString("tid");
		if (!s.checkSession(uid, b.optString("loginKey"))) {
			return BackendServer.error(WorldsCommands.ILLEGAL_USER);
		}
		int type = b.optInt("type");
		JSONArray asks = s.table("worlds_teacher_asks");
		if (type == 12) {
			return WorldsCommands.withBalance(BackendServer.ok().put("result", s.table("worlds_master_gifts")), uid, s);
		} else if (type == 1 || type == 2) {
			String master = type == 1 ? tid : uid;
			String student = type == 1 ? uid : tid;
			if (!mayTeach(master, student, s)) {
				return BackendServer.error(REFUSED).put("msg", type == 1 ? "对方不能收你为徒" : "对方不能拜你为师");
			}
			JSONObject gift = s.find("worlds_master_gifts", "code", b.optString("code"));
			if (gift != null) {
				JSONObject refused = pay(ChannelCommands.account(uid, s), gift.optInt("cost"), gift.optInt("costType") == 2);
				if (refused != null) {
					return refused;
				}
			}
			asks.put(new JSONObject().put("uid", uid).put("tid", tid).put("type", type).put("body", b.optString("body"))
					.put("code", b.optInt("code")).put("time", now()));
			// the chosen gift rides as the message's third part, as MasterMsgAdapter reads it
			masterMessage(uid, tid, type + "@#" + b.optString("body") + (gift == null ? "" : "@#" + new JSONObject()
					.put("icon", gift.optString("icon")).put("name", gift.optString("name")).put("price", gift.optInt("cost"))
					.put("costType", gift.optInt("costType")).put("glamour", gift.optInt("glamour")).put("backBeans", gift.optInt("backBeans"))), s);
			return BackendServer.ok();
		} else if (type >= 3 && type <= 6) {
			// the answer to the asker tid: 3/4 the master's yes/no to 拜师, 5/6 the apprentice's to 收徒
			for (int i = 0; i < asks.length(); i++) {
				JSONObject ask = asks.getJSONObject(i);
				if (ask.optString("uid").equals(tid) && ask.optString("tid").equals(uid)) {
					asks.remove(i);
					if (type == 3 || type == 5) {
						String master = ask.optInt("type") == 1 ? uid : tid;
						String student = ask.optInt("type") == 1 ? tid : uid;
						if (teacherOf(student, s) != null) {
							return BackendServer.error(REFUSED).put("msg", "对方已有师父");
						}
						s.table("worlds_teachers").put(new JSONObject().put("teacherUid", master).put("studentUid", student)
								.put("time", now()));
						JSONObject m = masterRow(master, s);
						m.put("studentNum", m.optInt("studentNum") + 1);
					}
					masterMessage(uid, tid, String.valueOf(type), s);
					return BackendServer.ok();
				}
			}
			return BackendServer.error(REFUSED).put("msg", "申请已失效");
		} else if (type == 11) {
			// the apprentice takes a reached task (code: its taskId)
			JSONObject t = teacherOf(uid, s);
			JSONArray tasks = t == null ? new JSONArray() : tasks(t, s);
			for (int i = 0; i < tasks.length(); i++) {
				if (tasks.getJSONObject(i).optInt("taskId") == b.optInt("code")
						&& tasks.getJSONObject(i).optInt("taskState") > 0) {
					t.put("done" + b.optInt("code"), true);
					return BackendServer.ok();
				}
			}
			return BackendServer.error(REFUSED).put("msg", "任务还没完成");
		} else if (type >= 7 && type <= 10) {
			// 7 (出师) and 8 (逐出师门) come from the master about the apprentice tid, 9 (leave) and 10 (出师 at
			// 100%) from the apprentice
			JSONObject t = teacherOf(type >= 9 ? uid : tid, s);
			if (type < 9 && t != null && !t.optString("teacherUid").equals(uid)) {
				t = null;
			}
			JSONObject refused = type == 7 && t != null
					? pay(ChannelCommands.account(uid, s), b.optInt("teacherApproveCost"), false)
					: type == 10 && t != null && progress(t, s) < 100
							? BackendServer.error(REFUSED).put("msg", "出师进度达到100%才可出师") : null;
			if (refused != null) {
				return refused;
			}
			JSONArray pairs = s.table("worlds_teachers");
			for (int i = 0; t != null && i < pairs.length(); i++) {
				if (pairs.getJSONObject(i) == t) {
					pairs.remove(i);
					JSONObject m = masterRow(t.optString("teacherUid"), s);
					m.put("studentNum", Math.max(0, m.optInt("studentNum") - 1));
					if (type == 7 || type == 10) {
						s.table("worlds_teacher_outs").put(t.put("time", now()));
						m.put("studentOut", m.optInt("studentOut") + 1);
						// the graduate becomes a master (2113 and push 13 set his teacherLevel to 1)
						if (masterRow(t.optString("studentUid"), s) == null) {
							s.table("worlds_masters").put(new JSONObject().put("uid", t.optString("studentUid"))
									.put("studentNum", 0));
						}
					}
				}
			}
			if (t != null) {
				// the other end's 师徒 message: 13 (你已成功出师), 7 (你已被逐出师门), 8 (已叛师), 9 (已出师)
				masterMessage(uid, type < 9 ? tid : t.optString("teacherUid"), String.valueOf(new int[] { 13, 7, 8, 9 }[type - 7]), s);
			}
			return t == null ? BackendServer.error(REFUSED).put("msg", type >= 9 ? "你还没有师父" : "对方不是你的徒弟")
					: BackendServer.ok();
		}
		return BackendServer.error(501);
	}
}
