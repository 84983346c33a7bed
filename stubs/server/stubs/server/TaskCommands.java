package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The daily sign-in and task commands of the backend stand-in, in the shapes MainPageOperation (1204
 * task.getCheckinList, 1205 task.doCheckinReward), GetSignIn (mobile.getSignIn) and TaskRequest (2001
 * task.getTaskList, 2002 task.getTaskDetail, 2023 task.getTaskReward) parse.
 *
 * Sign-in: a user's row in "task_checkins" {uid, days (days claimed), date (last claim)}; the award of the n-th
 * claim is the n-th of the seeded "task_checkin_awards" (in turn), its beans go to the accounts row; a second
 * claim the same day is refused (701, 你今天已签到), and mobile.getSignIn answers the same refusal once signed.
 *
 * Tasks: the seeded "task_groups" {id, name, description, imageUrl, daily} hold the seeded "tasks" {id, group,
 * name, description, award, bean, total, counts}. A task's progress is counted from the state by its "counts":
 * checkin (signed in), post (the user's posts in "dongtai"), topic (topics the user is a member of); a daily
 * group counts today only and its rewards are taken once a day, the others once. Claims are kept in
 * "task_claims" {uid, taskId or groupId, date}. A task's state as TaskListAdapter reads it: 3 in progress, 0 to
 * take, 1 taken. A group with a "bean" award of its own is paid it (2023 with type 0 and the group's id) once all
 * its tasks are done. 2001 answers the first daily group under "info" and the other groups under "list".
 */
class TaskCommands {

	static final int ILLEGAL = 501; // 非法操作
	static final int SIGNED_TODAY = 701; // 你今天已签到

	static void register() {
		BackendServer.register("task.getCheckinList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL);
				}
				JSONObject c = checkin(uid, s);
				return BackendServer.ok().put("checkinList", s.table("task_checkin_awards").toString())
						.put("days", c.optInt("days")).put("flag", !today().equals(c.optString("date")));
			}
		});
		BackendServer.register("task.doCheckinReward", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL);
				}
				JSONObject c = checkin(uid, s);
				if (today().equals(c.optString("date"))) {
					return BackendServer.error(SIGNED_TODAY);
				}
				JSONArray awards = s.table("task_checkin_awards");
				int n = Math.max(awards.length(), 1);
				JSONObject award = awards.length() > 0 ? awards.getJSONObject(c.optInt("days") % n) : new JSONObject();
				JSONObject next = awards.length() > 0 ? awards.getJSONObject((c.optInt("days") + 1) % n) : new JSONObject();
				addBeans(uid, award.optInt("bean"), s);
				c.put("days", c.optInt("days") + 1).put("date", today());
				return BackendServer.ok().put("today", award.optString("name")).put("tomorrow", next.optString("name"));
			}
		});
		BackendServer.register("mobile.getSignIn", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject user = s.user(r.body.optString("uid"));
				if (user == null) {
					return BackendServer.error(ILLEGAL);
				}
				if (today().equals(checkin(user.getString("uid"), s).optString("date"))) {
					return BackendServer.error(SIGNED_TODAY);
				}
				JSONObject info = user.optJSONObject("static") == null ? new JSONObject() : user.optJSONObject("static");
				return BackendServer.ok().put("result", new JSONObject(info.toString()).put("uid", user.getString("uid")).toString());
			}
		});
		BackendServer.register("task.getTaskList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				if (!s.checkSession(uid, r.body.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL);
				}
				JSONObject answer = BackendServer.ok();
				JSONArray groups = s.table("task_groups"), list = new JSONArray();
				for (int i = 0; i < groups.length(); i++) {
					JSONObject group = group(groups.getJSONObject(i), uid, s);
					if (groups.getJSONObject(i).optBoolean("daily") && !answer.has("info")) {
						answer.put("info", group);
					} else {
						list.put(group);
					}
				}
				return answer.put("list", list);
			}
		});
		BackendServer.register("task.getTaskDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject group = s.find("task_groups", "id", r.body.optString("id"));
				if (!s.checkSession(uid, r.body.optString("loginKey")) || group == null) {
					return BackendServer.error(ILLEGAL);
				}
				JSONArray tasks = s.table("tasks"), list = new JSONArray();
				for (int i = 0; i < tasks.length(); i++) {
					if (tasks.getJSONObject(i).optString("group").equals(group.optString("id"))) {
						list.put(task(tasks.getJSONObject(i), group, uid, s));
					}
				}
				return BackendServer.ok().put("info", group(group, uid, s)).put("list", list);
			}
		});
		BackendServer.register("task.getTaskReward", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				boolean whole = r.body.optInt("type") == 0; // the group's own award (TaskAdvancedActivity's head)
				JSONObject task = whole ? null : s.find("tasks", "id", r.body.optString("id"));
				JSONObject group = whole ? s.find("task_groups", "id", r.body.optString("id"))
						: task == null ? null : s.find("task_groups", "id", task.optString("group"));
				if (!s.checkSession(uid, r.body.optString("loginKey")) || group == null) {
					return BackendServer.error(ILLEGAL);
				}
				JSONObject paid = whole ? group : task;
				int state = (whole ? group(group, uid, s) : task(task, group, uid, s)).optInt("state");
				if (state != 0) {
					return BackendServer.error(ILLEGAL).put("msg", state == 3 ? "任务还没有完成" : "奖励已经领取过了");
				}
				addBeans(uid, paid.optInt("bean"), s);
				s.table("task_claims").put(new JSONObject().put("uid", uid).put(whole ? "groupId" : "taskId", paid.optString("id"))
						.put("date", today()));
				return BackendServer.ok().put("msg", "领取成功，获得" + paid.optString("award"));
			}
		});
	}

	/**
	 * A group as QuestionAdapter: its tasks finished of all, state 2 (TaskAdvancedActivity's 已完成) once its award
	 * is taken (a group without one: once all its tasks' rewards are), else 0 when all its tasks are done, else 3.
	 */
	static JSONObject group(JSONObject group, String uid, BackendState s) throws Exception {
		JSONArray tasks = s.table("tasks");
		int total = 0, finished = 0, taken = 0;
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.getJSONObject(i).optString("group").equals(group.optString("id"))) {
				int state = task(tasks.getJSONObject(i), group, uid, s).optInt("state");
				total++;
				finished += state == 3 ? 0 : 1;
				taken += state == 1 ? 1 : 0;
			}
		}
		boolean claimed = claimed("groupId", group, uid, group, s) || !group.has("bean") && total > 0 && taken == total;
		return new JSONObject(group.toString()).put("finishedCount", finished).put("totalCount", total)
				.put("state", claimed ? 2 : total > 0 && finished == total ? 0 : 3);
	}

	/** A task as QuestionAdapter, with the user's progress and state (3 in progress, 0 to take, 1 taken). */
	static JSONObject task(JSONObject task, JSONObject group, String uid, BackendState s) throws Exception {
		boolean daily = group.optBoolean("daily");
		int done = Math.min(count(task.optString("counts"), uid, daily, s), task.optInt("total", 1));
		return new JSONObject(task.toString()).put("finishedCount", done).put("totalCount", task.optInt("total", 1))
				.put("state", claimed("taskId", task, uid, group, s) ? 1 : done >= task.optInt("total", 1) ? 0 : 3);
	}

	/** Whether the user took the award of the task or group (key taskId or groupId); a daily group's today only. */
	static boolean claimed(String key, JSONObject taken, String uid, JSONObject group, BackendState s) throws Exception {
		boolean claimed = false;
		JSONArray claims = s.table("task_claims");
		for (int i = 0; i < claims.length(); i++) {
			JSONObject c = claims.getJSONObject(i);
			claimed |= c.optString("uid").equals(uid) && c.optString(key).equals(taken.optString("id"))
					&& (!group.optBoolean("daily") || today().equals(c.optString("date")));
		}
		return claimed;
	}

	/** What the user did that a task counts (today only for a daily task). */
	static int count(String counts, String uid, boolean daily, BackendState s) throws Exception {
		int n = 0;
		if (counts.equals("checkin")) {
			String date = checkin(uid, s).optString("date");
			n = date.length() > 0 && (!daily || today().equals(date)) ? 1 : 0;
		} else if (counts.equals("post")) {
			JSONArray posts = s.table("dongtai");
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = posts.getJSONObject(i);
				n += post.optString("uid").equals(uid) && (!daily || post.optString("lastUpdateTime").startsWith(today())) ? 1 : 0;
			}
		} else if (counts.equals("topic")) {
			JSONArray topics = s.table("topics");
			for (int i = 0; i < topics.length(); i++) {
				JSONArray members = topics.getJSONObject(i).optJSONArray("members");
				n += members != null && members.toString().contains("\"" + uid + "\"") ? 1 : 0;
			}
		}
		return n;
	}

	/** The sign-in row of a user ({uid, days, date}), made on first use. */
	static JSONObject checkin(String uid, BackendState s) throws Exception {
		JSONObject c = s.find("task_checkins", "uid", uid);
		if (c == null) {
			c = new JSONObject().put("uid", uid).put("days", 0).put("date", "");
			s.table("task_checkins").put(c);
		}
		return c;
	}

	static void addBeans(String uid, int beans, BackendState s) throws Exception {
		JSONObject a = ChannelCommands.account(uid, s);
		a.put("bean", a.optInt("bean") + beans);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
